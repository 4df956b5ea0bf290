/*
 * Starts native upload and download jobs identified by caller-chosen keys; both return immediately
 * without a result or status.
 */
package com.miriren.common.manager;

public class UpDownloadManager {

    public void upload(String uploadKey, String localFilePath){
        nativeUploadRequest(uploadKey, localFilePath);
    }
    public void download(String downloadKey, String remoteUrl, String localFilePath){
        nativeDownloadRequest(downloadKey, remoteUrl, localFilePath);
    }

    private native void nativeUploadRequest(String uploadKey, String localFilePath);
    private native void nativeDownloadRequest(String downloadKey, String remoteUrl, String localFilePath);
}
