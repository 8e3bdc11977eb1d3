/*
 * Runs the sign-in screen of a TV app, where the user moves between fields with a remote's D-pad
 * instead of touch. onCreate builds the views, sizes the panels from the screen, and refills the
 * account id and API key from preferences only when the remember flag is stored as true.
 * onClickLogin checks the input and passes it to doLoginService, which posts it as JSON. The
 * result comes back through onSuccess or onFailure. On success the credentials, session data and
 * flags are saved and AnnouncementsActivity replaces this screen. onKeyDown moves focus and the
 * highlight backgrounds through a fixed up/down order: account id, API key, remember checkbox,
 * login button.
 */
package com.drarirex.notifiiconnecttv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarirex.notifiiconnecttv.R;
import com.drarirex.notifiiconnecttv.network.Notifii_NetworkCallback;
import com.drarirex.notifiiconnecttv.network.Notifii_Ok_Http_RestClient;
import com.drarirex.notifiiconnecttv.utils.NotifiiTrackUtils;
import com.drarirex.notifiiconnecttv.utils.NotifiiTrack_Constants;

import org.json.JSONObject;

/**
 * Login screen Activity to login tv. It will check API Key and Account id and
 * return success if it match else return error.
 */
public class LoginActivity extends Notifii_BaseActivity implements NotifiiTrack_Constants, Notifii_NetworkCallback {
    private EditText accountIdEt, accountApiKey;
    private ImageView loginBt, logoImage;
    private LinearLayout parentLayout, rememberMyCredLayout, accountDetailsLayout;
    private TextView versionTV;
    private int length;
    /**
     * Read only in onSuccess, to choose the stored REMEMBER_MY_CREDENTIALS value; onCreate always
     * leaves it checked.
     */
    private CheckBox rememberMyCredentialsCB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountIdEt = findViewById(R.id.etAccountId);
        accountApiKey = findViewById(R.id.etAccountApiKey);
        loginBt = findViewById(R.id.loginBt);
        parentLayout = findViewById(R.id.parentLayout);
        rememberMyCredLayout = findViewById(R.id.remember_my_cred_layout);
        rememberMyCredentialsCB = findViewById(R.id.remember_credentials_checkbox);
        accountDetailsLayout = findViewById(R.id.account_details_layout);
        logoImage = findViewById(R.id.logo_image);
        versionTV = findViewById(R.id.version);
        PackageInfo pInfo = null;
        // If the lookup throws, the exception is only printed and pInfo stays null when
        // versionName is read below.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {

            e.printStackTrace();
        }
        String version = pInfo.versionName;
        versionTV.setText("Version " + version);

        // getting screen dimensions
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Both sizes come from the full display. On a 1920x1080 screen the account panel is 768 px
        // wide with wrapped height, and the logo is 768x216 px.
        accountDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.4f), LinearLayout.LayoutParams.WRAP_CONTENT));
        logoImage.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.4f), (int) (height * 0.2f)));

        // Saved values refill the fields only when the flag exists and is true. A missing flag and
        // a false flag both clear the fields, even if an id and key are still stored.
        if (notifiiPreferences.hasKey(PREFKeys.REMEMBER_MY_CREDENTIALS)) {
            boolean val = notifiiPreferences.getBoolean(PREFKeys.REMEMBER_MY_CREDENTIALS);
            //Set credentials if user checked remember my cred.
            if (val) {
                if (notifiiPreferences.hasKey(PREFKeys.PREFS_ACCOUNT_API_KEY)) {
                    accountApiKey.setText(notifiiPreferences.get(PREFKeys.PREFS_ACCOUNT_API_KEY));
                }
                if (notifiiPreferences.hasKey(PREFKeys.PREFS_ACCOUNT_ID)) {
                    accountIdEt.setText(notifiiPreferences.get(PREFKeys.PREFS_ACCOUNT_ID));
                }
            } else {
                accountApiKey.setText("");
                accountIdEt.setText("");
            }
        } else {
            //if no key then set empty both the edittextfield
            accountApiKey.setText("");
            accountIdEt.setText("");
        }

        //If user clicked on Enter after entering api key
        accountApiKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //On pressing enter button, hide keyboard and move focus to the remember me checkbox
                    NotifiiTrackUtils.hideKeyboard(LoginActivity.this);
                    // The checkbox has no focus background of its own, so the highlight colour on
                    // its parent layout shows that it is selected. Both text fields are reset to
                    // the plain background.
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredentialsCB.requestFocus();
                    rememberMyCredentialsCB.setFocusable(true);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.highlight));
                    handled = true;
                }
                return handled;
            }
        });

        //if user clicked on enter after filling accounid field also above the apikey field
        accountIdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //hide keyboard and move focus from account id field to apikey field
                    NotifiiTrackUtils.hideKeyboard(LoginActivity.this);
                    // The account id field is made non-focusable so focus cannot return to it
                    // right away. The D-pad handlers in onKeyDown call setFocusable(true) again
                    // before moving focus back here.
                    accountIdEt.setFocusable(false);
                    accountIdEt.clearFocus();
                    accountApiKey.setFocusable(true);
                    accountApiKey.requestFocus();
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                    handled = true;
                }
                return handled;
            }
        });

        //when user clicked on login button
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });

        //set default font of every View into the Activity
        NotifiiTrackUtils.doApplyFont(getAssets(), parentLayout);
        // Set after the prefill, so the checkbox starts checked every time the screen is created,
        // whatever value is stored.
        rememberMyCredentialsCB.setChecked(true);
    }


    /**
     * Posts account_id, tv_api_key and device_udid as JSON when a connection is available. The
     * result arrives in onSuccess or onFailure under LOGIN_REQUEST_CODE.
     */
    private void doLoginService(final String accountId, final String apiKey) {
        if (NotifiiTrackUtils.isConnectionAvailable(LoginActivity.this)) {
            NotifiiTrackUtils.showProgressDialog(LoginActivity.this);
            // When ANDROID_ID is null, the literal text "LoginActivity" is sent as device_udid
            // instead.
            String androidDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidDeviceId == null) {
                androidDeviceId = "LoginActivity";
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account_id", accountId);
                jsonObject.put("tv_api_key", apiKey);
                jsonObject.put("device_udid", androidDeviceId);


                String url = ServiceUrls.LOGIN_URL;
                new Notifii_Ok_Http_RestClient(this, LoginActivity.this);
                // Passing this as the callback sends the response to onSuccess or onFailure below
                // with LOGIN_REQUEST_CODE. The progress dialog shown above is hidden there and
                // nowhere else in this class.
                Notifii_Ok_Http_RestClient.performHttpPostRequest(LoginActivity.this, WebServiceRequestCodes.LOGIN_REQUEST_CODE, url, jsonObject, this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made. Both dialog buttons only dismiss it, so the user
            // has to press login again to try once more.
            final Dialog dialog = NotifiiTrackUtils.showDialog(this, getString(R.string.internet_connection), true);
            TextView retry = dialog.findViewById(R.id.okTv);
            TextView cancel = dialog.findViewById(R.id.cancelTv);
            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


    }


    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * account id, empty key, then a key whose trimmed length is not exactly 8. For example, "
     * abcd1234 " trims to 8 characters and passes, while "abc" gets the length error.
     */
    public void onClickLogin() {
        // Trimmed values are sent to the server. onSuccess later saves the raw field text, which
        // may still hold surrounding spaces.
        String accountId = accountIdEt.getText().toString().trim();
        String apiKey = accountApiKey.getText().toString().trim();
        if (accountId.length() < 1) {
            showCustomToast(getString(R.string.error_account_id));
            return;
        }
        if (apiKey.length() < 1) {
            showCustomToast(getString(R.string.error_api_key));
            return;
        }
        if (apiKey.trim().length() != 8) {
            showCustomToast(getString(R.string.error_valid_char_api_key));
            return;
        } else {
            doLoginService(accountId, apiKey);
        }


    }

    /**
     * Takes over the remote keys so focus follows a fixed order. Each branch also resets the field
     * backgrounds, so only the focused item looks highlighted. Focusability is switched on before
     * each requestFocus, because an earlier editor action may have made the account id field
     * non-focusable.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                handled = true;
                // Back is passed to onBackPressed first; the background reset below still runs on
                // the views afterwards.
                onBackPressed();
                accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                break;
            // Down steps from account id to API key, from API key to checkbox, and from checkbox
            // to login button. When nothing in that chain has focus, including the login button
            // itself, focus goes to the login button.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handled = true;
                if (accountApiKey.isFocused()) {
                    //set focus to Remember me check box
                    rememberMyCredentialsCB.setFocusable(true);
                    rememberMyCredentialsCB.requestFocus();
                    rememberMyCredentialsCB.setFocusableInTouchMode(true);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.highlight));
                } else if (accountIdEt.isFocused()) {
                    //set focus to Apikey
                    accountApiKey.setFocusable(true);
                    accountApiKey.requestFocus();
                    accountApiKey.setFocusableInTouchMode(true);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                } else if (rememberMyCredentialsCB.isFocused()) {
                    //set focus to Login button
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                    loginBt.setFocusableInTouchMode(true);
                    loginBt.setFocusable(true);
                    loginBt.requestFocus();
                } else {
                    //otherwise keep focus on the Login button
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                    loginBt.setFocusable(true);
                    loginBt.setFocusableInTouchMode(true);
                    loginBt.requestFocus();

                }

                break;
            // Up is the reverse: login button to checkbox, checkbox to API key, API key to account
            // id. Any other focus state goes to the account id field.
            case KeyEvent.KEYCODE_DPAD_UP:
                handled = true;
                if (loginBt.isFocused()) {
                    //set focus to check box when on login button
                    rememberMyCredentialsCB.setFocusable(true);
                    rememberMyCredentialsCB.requestFocus();
                    rememberMyCredentialsCB.setFocusableInTouchMode(true);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.highlight));
                } else if (rememberMyCredentialsCB.isFocused()) {
                    //at checkbox set focus to apikey
                    accountApiKey.setFocusable(true);
                    accountApiKey.requestFocus();
                    accountApiKey.setFocusableInTouchMode(true);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                } else if (accountApiKey.isFocused()) {
                    //set focus to accountid editText
                    accountIdEt.setFocusable(true);
                    accountIdEt.requestFocus();
                    accountIdEt.setFocusableInTouchMode(true);
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                } else {
                    accountIdEt.setFocusable(true);
                    accountIdEt.setFocusableInTouchMode(true);
                    accountIdEt.requestFocus();
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                }
                break;
            // Left is consumed with no action, so default focus search never moves focus sideways.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = true;
                break;
            // Both fields request focus in turn. The API key asks last, so it ends up focused, and
            // neither field background is changed here.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                accountIdEt.setFocusable(true);
                accountIdEt.requestFocus();
                accountIdEt.setFocusableInTouchMode(true);
                accountApiKey.setFocusable(true);
                accountApiKey.requestFocus();
                accountApiKey.setFocusableInTouchMode(true);
                rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                break;
            // Centre and A only keep or move focus and set backgrounds. From anywhere other than
            // the checkbox or login button, focus goes to the account id field.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                handled = true;
                if (rememberMyCredentialsCB.isFocused()) {
                    //keep focus and highlight on the checkbox
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredentialsCB.setFocusable(true);
                    rememberMyCredentialsCB.requestFocus();
                    rememberMyCredentialsCB.setFocusableInTouchMode(true);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.highlight));
                } else if (loginBt.isFocused()) {
                    loginBt.setFocusable(true);
                    loginBt.setFocusableInTouchMode(true);
                    loginBt.requestFocus();
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    rememberMyCredLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.trans));
                } else {
                    accountApiKey.setBackgroundResource(R.drawable.bg_edittext_corner_color);
                    accountIdEt.setBackgroundResource(R.drawable.bg_edittext_corner_focused_color);
                    accountIdEt.setFocusableInTouchMode(true);
                    accountIdEt.setFocusable(true);
                    accountIdEt.requestFocus();
                }
                break;
            default:
                break;
        }
        // Only keys no case marked as handled reach the superclass, so every D-pad key and Back
        // skip the default handling.
        return handled || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSuccess(int requestCode, String response) {

        // LOGIN_REQUEST_CODE must match the code passed to performHttpPostRequest in doLoginService.
        // Responses with any other code are ignored here.
        if (requestCode == WebServiceRequestCodes.LOGIN_REQUEST_CODE) {
            NotifiiTrackUtils.hideProgressDialog();
            try {
                JSONObject responseObject = new JSONObject(response);
                // getString throws when api_status is missing, and that leads to the generic toast
                // in the catch block. The status is compared without regard to case.
                String status = responseObject.getString("api_status");
                if (status.equalsIgnoreCase("success")) {
                    // The id and key are saved whether or not the checkbox is ticked. The checkbox
                    // only sets the flag that onCreate reads to decide whether to refill the
                    // fields.
                    notifiiPreferences.save(PREFKeys.PREFS_ACCOUNT_ID, accountIdEt.getText().toString());
                    notifiiPreferences.save(PREFKeys.PREFS_ACCOUNT_API_KEY, accountApiKey.getText().toString());
                    // Saved as false at every successful login, and IS_LOGGED_IN as true,
                    // alongside the full response JSON.
                    notifiiPreferences.save(PREFKeys.CHECK_MAILROOM_OR_PACKAGES, false);
                    notifiiPreferences.save(PREFKeys.IS_LOGGED_IN, true);
                    notifiiPreferences.save(PREFKeys.PREFS_LOGIN_JSON_DATA, response);
                    if (rememberMyCredentialsCB.isChecked()) {
                        notifiiPreferences.save(PREFKeys.REMEMBER_MY_CREDENTIALS, true);
                    } else {
                        notifiiPreferences.save(PREFKeys.REMEMBER_MY_CREDENTIALS, false);
                    }
                    // optString stores an empty string when the field is absent. Anything reading
                    // these values must use the same PREFKeys.
                    notifiiPreferences.save(PREFKeys.SESSION_ID, responseObject.optString("tv_session_id"));
                    notifiiPreferences.save(PREFKeys.AUTHENTICATION_TOKEN, responseObject.optString("authentication_token"));
                    Intent i = new Intent(this, AnnouncementsActivity.class);
                    // Clearing the task removes this screen from the back stack, so Back from the
                    // announcements screen cannot return to login.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();

                } else if (status.equalsIgnoreCase("error")) {
                    String errorMessage = responseObject.optString("api_message");
                    NotifiiTrackUtils.showErrorDialog(LoginActivity.this, errorMessage);
                } else if (status.equalsIgnoreCase("not_found")) {
                    String errorMessage = responseObject.optString("api_message");
                    NotifiiTrackUtils.showErrorDialog(LoginActivity.this, errorMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showCustomToast("Something went wrong.");
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String reasonPhrase) {
        // reasonPhrase is never shown. The user sees only the generic toast, and the entered
        // fields stay as they are for another try.
        if (requestCode == WebServiceRequestCodes.LOGIN_REQUEST_CODE) {
            NotifiiTrackUtils.hideProgressDialog();
            showCustomToast("Something went wrong.");
        }
    }

}
