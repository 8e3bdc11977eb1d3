package com.drarirex.notifiiconnecttv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.drarirex.notifiiconnecttv.utils.NotifiiPreferences;

/**
 * Base of the app's screens: gives subclasses the preferences before their own onCreate code runs.
 */
public class Notifii_BaseActivity extends Activity {
    protected NotifiiPreferences notifiiPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifiiPreferences = new NotifiiPreferences(this);
    }

    public void showCustomToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
