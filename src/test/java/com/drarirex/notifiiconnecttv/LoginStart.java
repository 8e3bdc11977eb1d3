/*
 * Drives the login screen end to end under Robolectric on a simulated TV display and prints what a
 * user would see at each stage. start launches the screen, saves a picture of it, fills the fields
 * and replays key presses taken from system properties, and can cut the network. It then clicks
 * Login and waits while the progress dialog is up, then reports the message dialog, the toast and
 * any started screen. When a screen was started, it prints the saved preferences and launches the
 * login screen again to show what it restores.
 */
package com.drarirex.notifiiconnecttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarirex.notifiiconnecttv.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: does the TV's part under Robolectric. Launches the app as the launcher does, types
 * -Daccount and -Dkey, presses -Dkeys (DPAD_DOWN,...), with -Doffline=true turns the network off,
 * presses Login and prints what the screen shows. Not a test: the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LoginStart {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs create, start and resume from the same intent the launcher sends. It then prints the
     * version, both fields, the remember-me state and the entry name of the focused view, or none
     * when nothing has focus.
     */
    private Activity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        View focused = activity.getWindow().getDecorView().findFocus();
        System.out.println("Screen: " + text(activity, R.id.version) + " | account id [" + text(activity, R.id.etAccountId)
                + "] | API key [" + text(activity, R.id.etAccountApiKey) + "] | remember me "
                + ((CheckBox) activity.findViewById(R.id.remember_credentials_checkbox)).isChecked() + " | focus "
                + (focused == null ? "none" : context.getResources().getResourceEntryName(focused.getId())));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size matches the configured 960 by 540
        // dp screen; NATIVE graphics mode is what lets draw render real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/login-screen.png");

        // Typed text leaves the cursor at its end.
        ((EditText) activity.findViewById(R.id.etAccountId)).append(System.getProperty("account", ""));
        ((EditText) activity.findViewById(R.id.etAccountApiKey)).append(System.getProperty("key", ""));
        // An absent keys property splits into one empty string, and DPAD_DOWN,,DPAD_DOWN has an
        // empty middle entry; both are skipped, while DPAD_DOWN becomes KEYCODE_DPAD_DOWN.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.isEmpty()) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + key)));
                View focused = screen.findFocus();
                System.out.println("Pressed " + key + ": focus "
                        + (focused == null ? "none" : context.getResources().getResourceEntryName(focused.getId())));
            }
        }
        // True only when the offline property is the text true, ignoring case; the disconnected
        // network is set before the click so the login attempt sees it.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.DISCONNECTED));
        }

        activity.findViewById(R.id.loginBt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polls for up to 30 seconds, idling the main looper so work posted there, such as the
        // login result, can run; a click that shows no progress dialog skips the wait.
        long deadline = System.currentTimeMillis() + 30000;
        while (dialog instanceof ProgressDialog && dialog.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read again, because the result may have put a message dialog in place of the progress
        // dialog.
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.messageTv)).getText());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getShortClassName() + " (login screen finishing: "
                    + activity.isFinishing() + ")");
            // Mode 0 is MODE_PRIVATE and the name matches NotifiiPreferences, so this prints
            // exactly what login stored.
            System.out.println("Saved: " + context.getSharedPreferences("notifii_preferences", 0).getAll());
            System.out.println("Opened again:");
            launch();
        }
    }
}
