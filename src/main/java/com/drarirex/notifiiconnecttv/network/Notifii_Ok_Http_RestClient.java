/*
 * Sends JSON POST requests and plain GET requests with OkHttp and reports each outcome to a
 * Notifii_NetworkCallback under the caller's request code. The first constructor call creates a
 * single static OkHttpClient. getOkHttpClient derives per-request clients from it that trust the
 * certificates in a bundled BKS keystore, loaded by trustcert, and use 20-second timeouts. The two
 * POST methods run asynchronously and can add a User-Agent built from device and app version
 * details, while the GET method blocks the calling thread and uses the shared client as is. An
 * instance must be constructed before any static request method is called, because none of them
 * creates the shared client.
 */
package com.drarirex.notifiiconnecttv.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.drarirex.notifiiconnecttv.R;
import com.drarirex.notifiiconnecttv.utils.NotifiiTrackUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Notifii_Ok_Http_RestClient {
    /**
     * Only the first construction creates the shared client, and later instances reuse it. The
     * context and callback stored here belong to the instance, while the static request methods
     * take their own.
     */
    public Notifii_Ok_Http_RestClient(Context mContext, Notifii_NetworkCallback networkCallback) {
        this.context = mContext;
        this.networkCallback = networkCallback;
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
    }

    private static Notifii_Ok_Http_RestClient dmRestClient = null;

    /**
     * Reloads the keystore through trustcert on every call and returns a client built from the
     * shared one that trusts it, with 20 second read and write timeouts.
     */
    public static OkHttpClient getOkHttpClient(Context mContext) {
        // newBuilder shares the base client's connection pool and dispatcher, so each derived
        // client reuses connections instead of opening its own. Whatever trustcert returns, null
        // included, is passed straight to sslSocketFactory.
        return okHttpClient.newBuilder()
                .sslSocketFactory(trustcert(mContext))
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }

    private final Context context;

    private static OkHttpClient okHttpClient;
    private Notifii_NetworkCallback networkCallback;

    /**
     * Builds the request on the calling thread and then enqueues it. OkHttp invokes the Callback
     * on a worker thread, and both outcomes are posted back to act's UI thread, so the callback
     * may update views.
     */
    public static void performHttpPostRequest(final Activity act, final int requestCode, final String URL, JSONObject jsonObject, final Notifii_NetworkCallback networkCallback, boolean checkHeaders) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient okHttpClient = getOkHttpClient(act.getApplicationContext());
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = null;

        //If checkHeaders is true, a User-Agent header is added to the request
        if (checkHeaders) {
            okHttpClient.newBuilder()
                    .networkInterceptors().add(new UserAgentInterceptor("foo/bar"));

            boolean appVersionFound = false;
            String androidVersion = null;
            String appVersion = null;

            // androidVersion starts as null, so this branch always runs and takes the platform
            // release string, for example "11".
            if (androidVersion == null || androidVersion.isEmpty()) {
                try {
                    androidVersion = Build.VERSION.RELEASE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // appVersionFound is false, so the check short-circuits before
            // appVersion.isEmpty() runs while appVersion is still null.
            if (!appVersionFound || appVersion.isEmpty()) {
                try {
                    PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                    // Concatenating with "" turns a null versionName into the text "null". If the
                    // package lookup fails, appVersion stays null and also prints as "null" in the
                    // suffix below.
                    appVersion = "" + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            String manufacturerVersion = "";
            try {
                // Yields "Manufacturer=<maker>/DEVICE=<model>/Build " followed by whatever
                // NotifiiTrackUtils.getAndroidVersion() returns. If this throws, the prefix stays
                // empty and only the suffix is sent.
                manufacturerVersion = ("Manufacturer=" + Build.MANUFACTURER + "/DEVICE=" + Build.MODEL + "/Build " + NotifiiTrackUtils.getAndroidVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With release "11" and versionName "2.0", the suffix is "/Linux/U/Android= 11; APP=
            // 2.0;", appended directly to the device prefix.
            String userAgentSuffix = "/Linux/U/Android= " + androidVersion + ";" + " APP= " + appVersion+";";

            String userAgent = manufacturerVersion + userAgentSuffix;

            // header() sets the User-Agent explicitly, so OkHttp does not add its own default and
            // the server sees only this string.
            request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build())
                    .url(URL).post(body).header("User-Agent", userAgent).build();
        } else {
            request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build())
                    .url(URL).post(body).build();
        }

        Log.v("POST REQUEST " + requestCode, URL + jsonObject);

        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Some IOExceptions carry no message, so the log line is skipped when it
                        // is null. The callback below still receives e.getMessage(), which may be
                        // null.
                        if (e.getLocalizedMessage() != null) {
                            Log.v("POST RESPONSE " + requestCode, e.getLocalizedMessage());
                        }
                        if (act != null && networkCallback != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    networkCallback.onFailure(requestCode, e.getMessage());
                                }
                            });
                        } else {
                            Log.v("WARNING" + requestCode, "ACTIVITY DESTROYED");
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body can be read only once, so it is captured here as a string,
                        // which also closes the response. Every HTTP status, 4xx and 5xx included,
                        // reaches onSuccess; only transport errors reach onFailure.
                        final String responseDta = response.body().string();
                        Log.v("POST RESPONSE " + requestCode, responseDta);
                        if (act != null && networkCallback != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    networkCallback.onSuccess(requestCode, responseDta);
                                }
                            });
                        } else {
                            Log.v("WARNING" + requestCode, "ACTIVITY DESTROYED");
                        }
                    }

                });
    }


    /**
     * Builds requests the same way as performHttpPostRequest but accepts any Context, and its
     * User-Agent prefix starts at "DEVICE=" without the manufacturer. Callbacks here run directly
     * on OkHttp's worker thread, so a callback that updates views must switch threads itself.
     */
    public static void performHttpContextPostRequest(final Context act, final int requestCode, final String URL, JSONObject jsonObject, final Notifii_NetworkCallback networkCallback, boolean checkHeaders) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient okHttpClient = getOkHttpClient(act);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = null;

        //If checkHeaders is true, a User-Agent header is added to the request
        if (checkHeaders) {
            okHttpClient.newBuilder()
                    .networkInterceptors().add(new UserAgentInterceptor("foo/bar"));

            boolean appVersionFound = false;
            String androidVersion = null;
            String appVersion = null;

            if (androidVersion == null || androidVersion.isEmpty()) {
                try {
                    androidVersion = Build.VERSION.RELEASE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // As in the Activity variant, the package lookup always runs here, and
            // appVersion.isEmpty() is never evaluated.
            if (!appVersionFound || appVersion.isEmpty()) {
                try {
                    PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
                    appVersion = "" + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            String manufacturerVersion = "";
            try {
                manufacturerVersion = ("DEVICE=" + Build.MODEL + "/Build " + NotifiiTrackUtils.getAndroidVersion());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String userAgentSuffix = "/Linux/U/Android= " + androidVersion + ";" + " APP= " + appVersion+";";

            String userAgent = manufacturerVersion + userAgentSuffix;

            request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build())
                    .url(URL).post(body).header("User-Agent", userAgent).build();
        } else {
            request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build())
                    .url(URL).post(body).build();
        }

        Log.v("POST REQUEST " + requestCode, URL + jsonObject);

        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        if (e.getLocalizedMessage() != null) {
                            Log.v("POST RESPONSE " + requestCode, e.getLocalizedMessage());
                        }
                        if (networkCallback != null) {
                            networkCallback.onFailure(requestCode, e.getMessage());

                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // As in the Activity variant, every HTTP status is delivered as a success
                        // with its body, here on the worker thread.
                        final String responseDta = response.body().string();
                        Log.v("POST RESPONSE " + requestCode, responseDta);
                        if (networkCallback != null) {
                            networkCallback.onSuccess(requestCode, responseDta);

                        }
                    }

                });
    }


    /**
     * Runs synchronously with execute(), so it blocks the caller and must be called off Android's
     * main thread. It uses the shared client directly, without the keystore trust or the 20-second
     * timeouts of getOkHttpClient, and invokes the callback on the calling thread. Transport
     * errors propagate as IOException instead of reaching onFailure.
     */
    public static void performHttpGetRequest(final int requestCode, String URL, final Notifii_NetworkCallback networkCallback) throws IOException {
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(URL)
                .get()
                .build();
        Response response = okHttpClient.newCall(request).execute();
        Log.v("GET REQUEST " + requestCode, URL);
        if (response.isSuccessful()) {
            // string() reads and closes the body, so only the failure branch closes the response
            // explicitly.
            String responseDta = response.body().string();
            Log.v("POST RESPONSE " + requestCode, responseDta);
            networkCallback.onSuccess(requestCode, responseDta);
        } else {
            Log.v("POST RESPONSE " + requestCode, response.message());
            response.close();
            // message() is the HTTP reason phrase, which can be empty under HTTP/2, so onFailure
            // may receive an empty string.
            networkCallback.onFailure(requestCode, response.message());
        }
    }

    /**
     * Builds a TLS socket factory whose trust managers validate server certificates against the
     * entries in the raw keystore, with no client key managers and the default random source. Any
     * of the caught exceptions is printed and the method returns null; other runtime exceptions
     * propagate.
     */
    public static SSLSocketFactory trustcert(Context context) {
        SSLSocketFactory ssfFactory = null;
        try {
            KeyStore ksTrust = KeyStore.getInstance("BKS");
            // try-with-resources closes the resource stream even if load throws.
            try (InputStream instream = context.getResources().openRawResource(R.raw.my_keystore)) {
                // keystore password (storepass)
                ksTrust.load(instream, "123456".toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with the loaded keystore makes its entries the only trust anchors,
            // replacing the platform defaults rather than adding to them.
            tmf.init(ksTrust);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            ssfFactory = sslContext.getSocketFactory();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

}
