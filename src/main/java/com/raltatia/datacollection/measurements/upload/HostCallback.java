/*
 * Receives the DNS lookup of the upload host and writes the resolved IP and host name into the
 * owning UploadTask's result; on error those fields are left as they were.
 */
package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.fields.DnsResolver;

final class HostCallback implements DnsResolver.Callback {
    final UploadTask task;

    HostCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(String ip, String host) {
        this.task.result.uploadIp = ip;
        this.task.result.uploadHost = host;
    }

    @Override
    public final void onError() {
    }
}
