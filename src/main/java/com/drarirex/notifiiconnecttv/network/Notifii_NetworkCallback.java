/*
 * Receives the outcome of a request, tagged with the caller's request code.
 */
package com.drarirex.notifiiconnecttv.network;

public interface Notifii_NetworkCallback {
    public void onSuccess(int requestcode, String data);
    public void onFailure(int requestcode, String errormessage);
}
