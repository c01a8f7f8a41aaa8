/*
 * Runs one step of a store download-and-install flow for StoreInstallActivity, and the step is
 * chosen by an integer action code. Actions 0, 1 and 2 do blocking network, file and
 * PackageInstaller work. They hand their results to the UI by posting new tasks with codes 3
 * through 8 to the activity's mainHandler. Action 5 can queue action 0 on the activity's worker.
 * All state is shared through the activity's fields and accessors: the meta JSON, the target file,
 * job id, token and flags. Checked exceptions from any branch are rethrown without wrapping.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.oww.store.StoreInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Each instance is a single-use Runnable, and the work it does depends only on the action it was
 * built with.
 */
public final class StoreInstallTask implements Runnable
{
    /**
     * Action codes 0 to 7 have their own branches. Any other value, including the 8 posted after a
     * 409, shows the cancelled screen.
     */
    public final int action;

    public final StoreInstallActivity activity;

    public StoreInstallTask(StoreInstallActivity activity, int action)
    {
        this.action=action;
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        try
        {
            switch(this.action)
            {
                case 0:
                {
                    // Records a "downloaded" status with the file size from meta and an empty
                    // message, then flushes the outbox so the queued status is sent.
                    SyncProtection.startupSync.recordStatus(this.activity, this.activity.token, this.activity.jobId, "downloaded", this.activity.getMeta().getLong("file_size"), "");
                    SyncProtection.startupSync.flushOutbox(this.activity);
                }
                break;

                case 1:
                {
                    StoreInstallActivity activity=this.activity;
                    try
                    {
                        // Pending outbox entries are flushed before the claim, so earlier status
                        // reports go out first.
                        SyncProtection.startupSync.flushOutbox(activity);
                        JSONObject response=StoreApiClient.callStoreApi(activity.getApi(), "claim", new JSONObject().put("token", activity.token).put("job_id", activity.jobId), null, 4);
                        JSONObject job=response.optJSONObject("job");
                        if(job==null) throw new IOException("任务已结束");
                        // A job whose id differs from jobId means the server's queue has moved on,
                        // so the flow stops instead of installing the wrong app.
                        if(job.getLong("id")!=activity.jobId) throw new IllegalArgumentException("任务顺序已变化，请返回重试");
                        activity.setMeta(response.getJSONObject("app"));
                        activity.autoInstall=job.optBoolean("auto_install", true);
                        File directory=new File(activity.getFilesDir(), "verified-store");
                        directory.mkdirs();
                        // The file name is the sha256 from meta, so a job that is claimed again
                        // resolves to the same file. This is what lets the "verified" and
                        // "downloaded" paths reuse it without downloading.
                        activity.setTarget(new File(directory, activity.getMeta().getString("sha256")+".apk"));
                        final String serverStatus=job.getString("status");
                        // Posted before the status branch so the title and preparing text show on
                        // every path.
                        activity.mainHandler.post(new StoreInstallTask(activity, 3));
                        // With "installing" the server already has an install under way, so the
                        // task only waits for the system result and does not download again.
                        if("installing".equals(serverStatus))
                        {
                            activity.setInstallRequested(true);
                            activity.mainHandler.post(new StoreInstallTask(activity, 4));
                        }
                        else
                        {
                            // Example: status "downloaded" requires the local file and verifies it
                            // again. Status "pending" downloads from the response's url instead.
                            if(Arrays.asList("verified", "downloaded").contains(serverStatus))
                            {
                                if(!activity.getTarget().isFile()) throw new IllegalArgumentException("本地安装包已丢失，请返回重新发起下载");
                                ApkInstaller.verifyApk(activity, activity.getTarget(), activity.getMeta());
                            }
                            else
                            {
                                activity.downloadApk(response.getString("url"));
                            }
                            // "verified" is reported only after a fresh download. Jobs that were
                            // already verified or downloaded are not reported again.
                            if(!Arrays.asList("verified", "downloaded").contains(serverStatus))
                            {
                                activity.getApi().reportJobStatus(activity.jobId, activity.getMeta().getLong("file_size"), activity.token, "verified", "");
                            }
                            activity.setDownloaded(true);
                            activity.setBackBlocked(false);
                            activity.mainHandler.post(new StoreInstallTask(activity, 5));
                        }
                    }
                    catch(ApiException error)
                    {
                        // A 409 ends the job: the flags are reset and the target file is deleted.
                        // Then code 8 is posted, which reaches the default cancelled screen. A
                        // failed delete is ignored.
                        if(error.code==409)
                        {
                            activity.setFinished(true);
                            activity.setBackBlocked(false);
                            activity.setDownloaded(false);
                            try
                            {
                                File target=activity.target;
                                if(target!=null) target.delete();
                            }
                            catch(Throwable ignored)
                            {

                            }
                            activity.mainHandler.post(new StoreInstallTask(activity, 8));
                        }
                        else
                        {
                            activity.reportFailure(error.getMessage()!=null ? error.getMessage() : "下载或校验失败");
                        }
                    }
                    catch(Exception error)
                    {
                        activity.reportFailure(error.getMessage()!=null ? error.getMessage() : "下载或校验失败");
                    }
                }
                break;

                case 2:
                {
                    StoreInstallActivity activity=this.activity;
                    // -1 marks that no session exists yet, so the catch abandons only a session
                    // that createSession actually returned.
                    int session=-1;
                    try
                    {
                        // The target is verified again just before it is streamed into the
                        // installer, so the installed bytes are the checked ones.
                        ApkInstaller.verifyApk(activity, activity.getTarget(), activity.getMeta());
                        activity.getApi().reportJobStatus(activity.jobId, activity.getMeta().getLong("file_size"), activity.token, "installing", "");
                        PackageInstaller installer=activity.getPackageManager().getPackageInstaller();
                        PackageInstaller.SessionParams params=new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setAppPackageName(activity.getMeta().getString("package_name"));
                        params.setSize(activity.getTarget().length());
                        session=installer.createSession(params);
                        // The extras let StoreInstallReceiver tie the install result to this
                        // token, job, size and file.
                        Intent callback=new Intent(activity, StoreInstallReceiver.class)
                                .putExtra("token", activity.token)
                                .putExtra("job", activity.jobId)
                                .putExtra("bytes", activity.getTarget().length())
                                .putExtra("file", activity.getTarget().getName());
                        // commit() writes synchronously, so the token, job, session and cleared
                        // result are stored before the session is committed.
                        activity.getSharedPreferences("store-install", Context.MODE_PRIVATE)
                                .edit()
                                .putString("token", activity.token)
                                .putLong("job", activity.jobId)
                                .putString("result", "")
                                .putInt("session", session)
                                .commit();
                        // Using the session id as the request code keeps one PendingIntent per
                        // session. The installer needs it to be mutable so it can add its status
                        // extras.
                        PendingIntent intent=PendingIntent.getBroadcast(activity, session, callback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        try(PackageInstaller.Session open=installer.openSession(session))
                        {
                            // The whole target is written as one "base.apk" entry, and its
                            // declared length matches the file.
                            try(OutputStream output=open.openWrite("base.apk", 0, activity.getTarget().length()))
                            {
                                try(FileInputStream input=new FileInputStream(activity.getTarget()))
                                {
                                    ApkInstaller.copyStream(input, output, 65536);
                                }
                                // fsync forces the written bytes to storage before the stream
                                // closes and the session commits.
                                open.fsync(output);
                            }
                            // The session only accepts a commit once every written stream is closed.
                            open.commit(intent.getIntentSender());
                        }
                        // After the commit, action 6 runs restoreResult on the main thread.
                        activity.mainHandler.post(new StoreInstallTask(activity, 6));
                    }
                    catch(Exception error)
                    {
                        // A session that failed part-way is abandoned. Any error from abandoning
                        // it is swallowed so that the original failure is the one reported.
                        if(session>=0)
                        {
                            try
                            {
                                activity.getPackageManager().getPackageInstaller().abandonSession(session);
                            }
                            catch(Throwable ignored)
                            {

                            }
                        }
                        activity.reportFailure(error.getMessage()!=null ? error.getMessage() : "无法发起系统安装");
                    }
                }
                break;

                case 3:
                {
                    activity.getDetail().setText(activity.getMeta().getString("title"));
                    activity.getStatus().setText("安装包准备中…");
                    activity.getButton().setText("准备下载…");
                }
                break;

                case 4:
                {
                    activity.getStatus().setText("请在手表确认安装");
                    activity.getButton().setText("等待系统结果");
                    // After the labels change, restoreResult runs for a job the server already
                    // marks as installing.
                    activity.restoreResult();
                }
                break;

                case 5:
                {
                    activity.getStatus().setText("完整校验通过");
                    activity.getBar().setProgress(100);
                    // With autoInstall the install starts at once. Otherwise the user must tap,
                    // and the "downloaded" status is reported on the worker through action 0.
                    if(activity.autoInstall) activity.tryInstall();
                    else
                    {
                        activity.getStatus().setText("下载完成");
                        activity.getButton().setText("点击开始安装");
                        activity.worker.execute(new StoreInstallTask(activity, 0));
                    }
                }
                break;

                case 6:
                {
                    StoreInstallActivity activity=this.activity;
                    activity.restoreResult();
                }
                break;

                // Action 7 does the same thing as action 6.
                case 7:
                {
                    StoreInstallActivity activity=this.activity;
                    activity.restoreResult();
                }
                break;

                default:
                {
                    activity.getStatus().setText("任务已取消");
                    activity.getDetail().setText("下载已停止，临时文件已清理");
                    activity.getButton().setText("返回");
                    // The cancelled screen stops holding the screen on.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
        catch(Throwable error)
        {
            // JSON accessors throw checked exceptions; they are passed on unchanged.
            throw sneakyThrow(error);
        }
    }

    /**
     * Because of erasure the cast to T is unchecked, so any Throwable is rethrown as is. The
     * RuntimeException return type lets callers write "throw sneakyThrow(error)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T
    {
        throw (T) error;
    }
}
