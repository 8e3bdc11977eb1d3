/*
 * Tests the login screen through its views: layout and font on launch, restoring remembered
 * credentials, form checks, the offline dialog, each kind of server answer, and focus moved by
 * remote-control keys. startServer starts one shared MockWebServer on first use, points the
 * notifii.base_url property at it, and drops requests left by earlier tests. open launches the
 * screen as the launcher does, and login fills both fields and clicks the button. finishRequest
 * waits for the progress dialog to close, after which each test checks the queued answer's effect
 * through preferences, dialogs, toasts and started screens.
 */
package com.drarirex.notifiiconnecttv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarirex.notifiiconnecttv.R;
import com.drarirex.notifiiconnecttv.utils.NotifiiPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    // ServiceUrls.LOGIN_URL is read once, so one server serves the whole class.
    private static MockWebServer server;
    private LoginActivity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.start();
            // The /connect-tv prefix shows up in the recorded request line, giving POST
            // /connect-tv/account-authentication.php.
            System.setProperty("notifii.base_url", server.url("/connect-tv").toString());
        }
        // Each poll waits 1 ms, so the loop stops at the first gap and leaves the queue empty for
        // checks such as the null takeRequest in formChecks.
        while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
            // drops requests an earlier test left unread
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    private LoginActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        return activity;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void login(String accountId, String apiKey) {
        ((EditText) view(R.id.etAccountId)).setText(accountId);
        ((EditText) view(R.id.etAccountApiKey)).setText(apiKey);
        view(R.id.loginBt).performClick();
    }

    /** Waits until the progress dialog that login showed is hidden again. */
    private void finishRequest() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Passing here shows that login put up the progress dialog inside performClick, before any
        // answer arrived.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeping gives the network thread time to get the answer, and idle runs anything it
        // posted to the main looper; after 10 seconds the loop gives up and the next assertion
        // fails.
        while (progress.isShowing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    private String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A visible non-progress dialog wins over a toast; with neither, the result is toast:
        // null, because ShadowToast reports null when no toast was shown.
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            return "dialog: " + ((TextView) dialog.findViewById(R.id.messageTv)).getText();
        }
        return "toast: " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherOpensLoginScreen() {
        open();
        assertEquals("Version 1.0", text(R.id.version));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The int cast truncates: a 960-pixel-wide screen gives 384 for both widths, and a
        // 540-pixel-high one gives 108 for the logo height.
        assertEquals((int) (metrics.widthPixels * 0.4f), view(R.id.account_details_layout).getLayoutParams().width);
        assertEquals((int) (metrics.widthPixels * 0.4f), view(R.id.logo_image).getLayoutParams().width);
        assertEquals((int) (metrics.heightPixels * 0.2f), view(R.id.logo_image).getLayoutParams().height);
        for (int id : new int[] {R.id.version, R.id.etAccountId, R.id.remember_credentials_checkbox}) {
            // ShadowLegacyTypeface records the asset path as the family name, which shows the
            // bundled font reached the version text, the field and the checkbox.
            ShadowLegacyTypeface font = Shadow.extract(((TextView) view(id)).getTypeface());
            assertEquals("fonts/DejaVuSans.ttf", font.getFontDescription().getFamilyName());
        }
        assertTrue(((CheckBox) view(R.id.remember_credentials_checkbox)).isChecked());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void savedCredentialsFillOnlyWhenRemembered() {
        NotifiiPreferences preferences = new NotifiiPreferences(RuntimeEnvironment.getApplication());
        preferences.save("accountId", "acct42");
        open();
        assertEquals("", text(R.id.etAccountId));
        preferences.save("remember_my_credentials", true);
        open();
        // With the flag set but no apiKey saved, the key field is empty, so joining with a space
        // gives acct42 followed by a trailing space.
        assertEquals("acct42 ", text(R.id.etAccountId) + " " + text(R.id.etAccountApiKey));
        preferences.save("apiKey", "abcd1234");
        open();
        assertEquals("acct42 abcd1234", text(R.id.etAccountId) + " " + text(R.id.etAccountApiKey));
    }

    @Test
    public void formChecksShowFirstFailureAndSendNothing() throws Exception {
        open();
        // Only the first failing check shows: an account id made of spaces counts as missing and
        // is reported before the empty key.
        login("   ", "");
        assertEquals(activity.getString(R.string.error_account_id), ShadowToast.getTextOfLatestToast());
        login("acct42", "  ");
        assertEquals(activity.getString(R.string.error_api_key), ShadowToast.getTextOfLatestToast());
        // abcd123 with a trailing space is refused with the valid-character message, while the
        // accepted-login test's padded abcd1234 passes; none of the three shows a progress dialog
        // or reaches the server.
        login("acct42", "abcd123 ");
        assertEquals(activity.getString(R.string.error_valid_char_api_key), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void offlineLoginShowsDismissableDialog() throws Exception {
        open();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected WIFI entry as the active network is what isConnectionAvailable reads as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Each pass opens a fresh message dialog; it has both buttons, and either one dismisses
        // it.
        for (int button : new int[] {R.id.okTv, R.id.cancelTv}) {
            login("acct42", "abcd1234");
            assertEquals("dialog: " + activity.getString(R.string.internet_connection), shownMessage());
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void acceptedLoginSavesPreferencesAndOpensAnnouncements() throws Exception {
        String answer = "{\"api_status\":\"success\",\"tv_session_id\":\"s1\",\"authentication_token\":\"t1\"}";
        server.enqueue(new MockResponse().setBody(answer));
        open();
        // The key is padded with spaces to show that it is sent trimmed but stored as typed.
        login("acct42", " abcd1234 ");
        finishRequest();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /connect-tv/account-authentication.php HTTP/1.1", request.getRequestLine());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("acct42", body.getString("account_id"));
        assertEquals("abcd1234", body.getString("tv_api_key"));
        assertTrue(body.getString("device_udid").length() > 0);
        String userAgent = request.getHeader("User-Agent");
        // The message argument prints the actual header when the check fails.
        assertTrue(userAgent, userAgent.startsWith("Manufacturer=") && userAgent.endsWith("; APP= 1.0;"));

        NotifiiPreferences preferences = new NotifiiPreferences(activity);
        assertEquals("acct42", preferences.get("accountId"));
        assertEquals(" abcd1234 ", preferences.get("apiKey"));
        // checking must be present and false, not just absent, since getBoolean returns false in
        // both cases.
        assertTrue(preferences.hasKey("checking") && !preferences.getBoolean("checking"));
        assertTrue(preferences.getBoolean("is_logged_in"));
        // The whole body is kept as text, and its tv_session_id and authentication_token values
        // are copied to their own keys, seesion_id among them.
        assertEquals(answer, preferences.get("loginData"));
        assertTrue(preferences.getBoolean("remember_my_credentials"));
        assertEquals("s1", preferences.get("seesion_id"));
        assertEquals("t1", preferences.get("authentication_token"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnouncementsActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags, so the announcements screen starts in a cleared task, and the
        // login screen also finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncheckedRememberMeIsSavedFalse() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"api_status\":\"success\"}"));
        open();
        ((CheckBox) view(R.id.remember_credentials_checkbox)).setChecked(false);
        login("acct42", "abcd1234");
        finishRequest();
        server.takeRequest();
        assertFalse(new NotifiiPreferences(activity).getBoolean("remember_my_credentials"));
    }

    @Test
    public void refusedOrBrokenAnswersShowTheirMessage() throws Exception {
        // Each row pairs a response body with the expected message: error and not_found show
        // api_message in a dialog, pending shows neither dialog nor toast, and a missing
        // api_status shows the generic toast.
        String[][] cases = {
                {"{\"api_status\":\"error\",\"api_message\":\"Wrong API key\"}", "dialog: Wrong API key"},
                {"{\"api_status\":\"not_found\",\"api_message\":\"No such account\"}", "dialog: No such account"},
                {"{\"api_status\":\"pending\"}", "toast: null"},
                {"{\"api_message\":\"no status\"}", "toast: Something went wrong."},
        };
        for (String[] answer : cases) {
            server.enqueue(new MockResponse().setBody(answer[0]));
            // Resetting makes toast: null mean no toast for this case, not a leftover from the
            // previous one.
            ShadowToast.reset();
            open();
            login("acct42", "abcd1234");
            finishRequest();
            server.takeRequest();
            // The response body is the failure message, so a mismatch names its case.
            assertEquals(answer[0], answer[1], shownMessage());
            assertFalse(activity.isFinishing());
            if (answer[1].startsWith("dialog")) {
                Dialog errorDialog = ShadowDialog.getLatestDialog();
                errorDialog.findViewById(R.id.okTv).performClick();
                assertFalse(errorDialog.isShowing());
            }
        }
    }

    @Test
    public void transportFailureShowsToast() throws Exception {
        // The server drops the connection before answering, so the request fails in transport and
        // a toast appears instead of a dialog.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        open();
        login("acct42", "abcd1234");
        finishRequest();
        assertEquals("toast: Something went wrong.", shownMessage());
    }

    private boolean press(int keyCode) {
        // Only key-down is sent; the return value tells whether the activity consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Which of the four stops has focus, with the fields' fill colours and the remember-me row's colour. */
    private String focusState() {
        int[] stops = {R.id.etAccountId, R.id.etAccountApiKey, R.id.remember_credentials_checkbox, R.id.loginBt};
        String focused = "none";
        for (int stop : stops) {
            if (view(stop).isFocused()) {
                focused = activity.getResources().getResourceEntryName(stop);
            }
        }
        // A field counts as lit when its GradientDrawable fill equals field_focused, and the row
        // counts as lit when it is a ColorDrawable equal to highlight.
        int focusedFill = activity.getColor(R.color.field_focused);
        int highlight = activity.getColor(R.color.highlight);
        Drawable row = view(R.id.remember_my_cred_layout).getBackground();
        return focused
                + (((GradientDrawable) view(R.id.etAccountId).getBackground()).getColor().getDefaultColor() == focusedFill ? " idLit" : "")
                + (((GradientDrawable) view(R.id.etAccountApiKey).getBackground()).getColor().getDefaultColor() == focusedFill ? " keyLit" : "")
                + (row instanceof ColorDrawable && ((ColorDrawable) row).getColor() == highlight ? " rowLit" : "");
    }

    @Test
    public void remoteControlMovesFocusAndHighlight() {
        open();
        assertEquals("etAccountId", focusState());
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("etAccountApiKey keyLit", focusState());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("remember_credentials_checkbox rowLit", focusState());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("loginBt", focusState());
        // DPAD_CENTER on the empty form leaves focus on the button.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("loginBt", focusState());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("remember_credentials_checkbox rowLit", focusState());
        // BUTTON_A on the checkbox leaves it checked, as it was at launch.
        press(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("remember_credentials_checkbox rowLit", focusState());
        assertTrue(((CheckBox) view(R.id.remember_credentials_checkbox)).isChecked());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("etAccountApiKey keyLit", focusState());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("etAccountId idLit", focusState());
        // DPAD_LEFT on the first field is consumed and focus stays put.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("etAccountId idLit", focusState());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // DPAD_RIGHT moves focus to the key field, yet the account field keeps its lit fill and
        // the key field stays unlit.
        assertEquals("etAccountApiKey idLit", focusState());
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardDoneMovesToNextStop() {
        open();
        ((EditText) view(R.id.etAccountId)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("etAccountApiKey keyLit", focusState());
        ((EditText) view(R.id.etAccountApiKey)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("remember_credentials_checkbox rowLit", focusState());
    }
}
