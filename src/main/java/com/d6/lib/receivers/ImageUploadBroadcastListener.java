/*
 * Callbacks reporting success or failure of an image upload.
 */
package com.d6.lib.receivers;

public interface ImageUploadBroadcastListener {
    public void onSuccess();
    public void onFailed();
}
