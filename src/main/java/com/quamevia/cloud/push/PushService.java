/*
 * Polls the push server on a background thread and turns each queued push into a broadcast inside
 * this app. onCreate starts a HandlerThread named "push" with a Handler on its looper.
 * onStartCommand posts the poll runnable, which runs takePushes and then posts itself again after
 * POLL_INTERVAL. onDestroy removes the runnable and stops the thread. takePushes reads the stored
 * account, fetches a JSON array over HTTP and broadcasts each element to this package.
 */
package com.quamevia.cloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppPreferences;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The push listener, started with the action com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION
 * once the user has logged in. Every few seconds it takes the pushes the server queued for the
 * account logged in with (the watch's number) and broadcasts each to the app: action
 * "com.quamevia.action.base_" + the message type's index, the push's JSON in extra "detail".
 */
public class PushService extends Service {

    /**
     * Milliseconds from the end of one poll to the start of the next, so polls never overlap.
     */
    private static final long POLL_INTERVAL = 5000;

    private HandlerThread thread;
    private Handler poller;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Any exception, such as a network failure or a reply that is not JSON, is caught
            // here. Otherwise it would escape run, end the handler thread's loop, and the next
            // poll would never be posted.
            try {
                takePushes();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            poller.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        thread = new HandlerThread("push");
        thread.start();
        poller = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first means repeated starts keep a single poll chain instead of adding one more
        // chain each time.
        poller.removeCallbacks(poll);
        poller.post(poll);
        // START_STICKY asks the system to recreate the service, and so restart polling, if its
        // process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        poller.removeCallbacks(poll);
        // The callback is removed before the looper quits, so no queued poll runs on a dying
        // thread.
        thread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void takePushes() throws Exception {
        String account = AppPreferences.getInstance().getAccount();
        // With no account logged in nothing is fetched, but the runnable still schedules the next
        // try.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // The account is URL-encoded so characters such as + or & in it cannot break the query
        // string.
        URL url = new URL(getString(R.string.url_push) + "?account=" + URLEncoder.encode(account, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = connection.getInputStream();
            byte[] chunk = new byte[4096];
            // Copies the reply in 4 KB chunks until read reports end of stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                body.write(chunk, 0, n);
            }
        } finally {
            // Disconnecting in finally releases the connection even when reading throws.
            connection.disconnect();
        }
        // The whole reply must be a JSON array; anything else throws JSONException, which the poll
        // runnable catches.
        JSONArray pushes = new JSONArray(body.toString("UTF-8"));
        for (int i = 0; i < pushes.length(); i++) {
            // Every push is sent with the GA_LBS index 1, so the action is always
            // "com.quamevia.action.base_1". setPackage keeps the broadcast inside this app.
            Intent push = new Intent("com.quamevia.action.base_" + PushEntity.CloudMsgType.GA_LBS.getIndex());
            push.setPackage(getPackageName());
            push.putExtra("detail", pushes.getJSONObject(i).toString());
            sendBroadcast(push);
        }
    }
}
