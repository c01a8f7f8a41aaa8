package com.cyvevel.oww.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import unnamed.InstallResultTask;

/**
 * Receives the status of an install session committed by the official or the store install
 * flow; the intent carries token, job, bytes and file besides the installer's status extras.
 */
public final class StoreInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a status are not installer results.
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            return;
        }
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return;
        }
        String token = intent.getStringExtra("token");
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        // Recording may flush the outbox over the network, so it runs off the main thread.
        new Thread(new InstallResultTask(context.getApplicationContext(), token == null ? "" : token,
                intent.getLongExtra("job", 0L), status, intent,
                message == null ? "系统安装返回状态 " + status : message, goAsync())).start();
    }
}
