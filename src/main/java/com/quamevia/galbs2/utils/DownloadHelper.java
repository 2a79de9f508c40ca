/*
 * Downloads a file through the system DownloadManager into the public Downloads directory, then
 * installs it with AppState.installApk once the download-complete broadcast shows it succeeded.
 * startDownload records the download id and the local path. The receiver and installDownloadedApk
 * read them later. register() must run before the download finishes, or the completion is never
 * seen, and unregister() releases the receiver. On Android 8.0 and above, the install waits until
 * the app may install packages; otherwise the unknown-sources settings screen opens. A failed
 * download is removed.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quamevia.galbs2.R;

import java.io.File;

public class DownloadHelper {
    /**
     *  file path
     */
    String filePath;

    private DownloadManager downloadManager;
    /**
     * Download id to check status
     */
    private long downloadId;
    private Activity activity;

    /**
     *
     * @param activity Curent Activity.
     */
    public DownloadHelper(Activity activity) {
        // The manager is fetched once; the activity is kept for registering the receiver, reading
        // resources and starting intents.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.activity = activity;
    }
    /**
     *  Broadcast receiver for download only
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // The id from the broadcast is only logged: any completed download triggers a status check
        // of the stored downloadId, not of the one named in the intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            checkDownloadStatus();

        }
    };


    /**
     * Looks up only the row for downloadId. If no row matches, for example after remove(),
     * moveToFirst is false and nothing happens apart from closing the cursor.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //筛选下载任务，传入任务ID，可变参数
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // PAUSED and PENDING have no break, so each falls through and logs the labels
                // below it until RUNNING's break; none of these states takes any action.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    Log.v("down", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // On API 26+ installing needs canRequestPackageInstalls; without it the
                    // per-app unknown-sources settings screen opens with request code 3 and no
                    // install happens here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //8.0以上需要允许安装未知来源应用，否则跳转到设置页面
                        if (activity.getPackageManager().canRequestPackageInstalls()) {
                            AppState.installApk(filePath, activity);
                            Log.v("down", "下载完成");
                        }else {
                            Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
                            activity.startActivityForResult(intent, 3);
                        }
                    }
                    else {
                        AppState.installApk(filePath, activity);
                    }
                    break;
                // remove() drops the download entry and its partial file, so a later query for
                // this id finds no row.
                case DownloadManager.STATUS_FAILED:
                    Log.v("down", "STATUS_FAILED");
                    //清除已下载的内容
                    downloadManager.remove(downloadId);
                    break;
                default:
                    break;
            }
        }
        c.close();
    }


    /**
     *  register receiver to download manager.
     */
    public void register() {
        // Listens only for ACTION_DOWNLOAD_COMPLETE, so running or paused states are seen only if
        // a completion broadcast prompts a query.
        activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * start download the file.
     * @param url  file url
     * @param fileName  file name.
     */
    public void startDownload(String url, String fileName) {
        //创建下载任务
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Mobile and Wi-Fi are both allowed, but the next call forbids transfers while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        //移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(false);
        //设置文件类型，可以再MimeTypeMap里面看到相应的类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        //在通知栏中显示，默认就是显示的
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // Keeps only the part after the last '/': "dir/app.apk" becomes "app.apk", and a name
        // without '/' gives lastIndexOf -1, so substring starts at 0 and the whole name is kept.
        fileName = fileName.substring(fileName.lastIndexOf("/")+1,fileName.length());
        //创建目录
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Ensures the Downloads directory exists before it is used as the destination.
        if (!downloadsDirectory.exists() || !downloadsDirectory.isDirectory()) {
            downloadsDirectory.mkdirs();
        }
        //设置下载后文件存放的位置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(activity.getResources().getString(R.string.app_name));
        // The new id replaces any earlier one, so only the most recent download is tracked.
        downloadId = downloadManager.enqueue(request);
        //设置本地保存的绝对路径
        filePath = downloadsDirectory.getAbsolutePath() + File.separator + fileName;
    }

    /**
     *  unregister broadcast receiver of download manager.
     */
    public void unregister() {
        // The receiver must have been registered by register(); unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(downloadReceiver);
    }

    public void installDownloadedApk() {
        // Installs only after startDownload has set a path; otherwise the call does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            AppState.installApk(filePath, activity);
            Log.v("down", "下载完成");
        }
    }
}
