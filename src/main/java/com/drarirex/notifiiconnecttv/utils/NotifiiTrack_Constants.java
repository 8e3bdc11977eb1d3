/*
 * Groups app-wide constants: preference keys, request codes, endpoint URLs built from one base
 * address, and timer intervals in milliseconds. Classes nested in an interface are implicitly
 * public and static, so callers reach them as, for example,
 * NotifiiTrack_Constants.ServiceUrls.LOGIN_URL.
 */
package com.drarirex.notifiiconnecttv.utils;

import android.os.Environment;

public interface NotifiiTrack_Constants {
    /**
     * Evaluated once, when the interface is initialized, as the external storage path converted to
     * text.
     */
    public static String APP_FOLDER = ""+ Environment.getExternalStorageDirectory();

    class PREFKeys {
        public static final String IS_LOGGED_IN = "is_logged_in";
        /**
         * Saved preference entries are looked up by these exact strings, so changing one loses
         * access to any value already stored under it.
         */
        public static final String SESSION_ID = "seesion_id";
        public static final String AUTHENTICATION_TOKEN = "authentication_token";
        public static final String PREFS_LOGIN_JSON_DATA = "loginData";
        public static final String REMEMBER_MY_CREDENTIALS = "remember_my_credentials";
        public static final String PREFS_ACCOUNT_ID = "accountId";
        public static final String PREFS_ACCOUNT_API_KEY = "apiKey";
        public static final String CHECK_MAILROOM_OR_PACKAGES = "checking";
        public static final String CHECKING_RELOAD_BUTTON_HAS_CLICKED_OR_NOT = "checkingReloadBtnStatus";

    }
    public class WebServiceRequestCodes {
        public static final int LOGIN_REQUEST_CODE = 2;
        public static int REFRESH_REQUEST_CODE = 3;
        public static int LOGOUT_REQUEST_CODE = 4;
    }

    class ServiceUrls {
        public static final String LOGIN_URL = BaseApi.BASE_URL + "/account-authentication.php";
        public static final String LOGOUT_URL = BaseApi.BASE_URL + "/logout-tv.php";
        public static final String REFRESH_URL = BaseApi.BASE_URL + "/refresh-tv-configurations.php";
    }

    class BaseApi {
        /**
         * Read once at class initialization: the system property notifii.base_url overrides the
         * built-in default. Each ServiceUrls entry then appends its path to whichever value was
         * chosen.
         */
        public static final String BASE_URL = System.getProperty("notifii.base_url", "https://api.mailroom-service.example/connect-tv");
    }

    class TimerConstants {

        private static int ONE_SEC = 1000;
        private static int ONE_MINUTE = ONE_SEC * 60;

        public static final int GRID_FIRST_DELAY_IN_SECS = ONE_SEC * 1;
        /**
         * In milliseconds: 1000 × 20 = 20000, which is 20 seconds. SERVICE_IN_SECS below is 60000
         * × 15 = 900000, which is 15 minutes.
         */
        public static final int GRID_PERIOD_IN_SECS = ONE_SEC *20;
        public static final int SERVICE_IN_SECS = ONE_MINUTE *15;
    }
}
