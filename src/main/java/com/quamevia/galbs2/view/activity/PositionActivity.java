/*
 * Asks the server to locate the current pupil's device and shows the result on a Baidu map as an
 * info-window card with time, address, location source, battery and online state. onCreate loads
 * theme values, creates the handler, poll runnable and refresh animation, adds the map fragment,
 * and then calls requestPosition to post the location command. A poll-mode reply, or a sent SMS
 * followed by queryGuardians, sets a time window from the server clock and schedules queryTrack. A
 * push result delivered as a POLL_QUERY message through the static handler goes to
 * handlePushResult instead, and both paths end in showPosition. The spinning refresh animation
 * also serves as the busy flag: starting it sets isRefreshing, and ending it clears the flag and
 * cancels the pending timeout message.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TwoFieldPacket;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.LocationResp;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.CoordinateConverter;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.StringUtils;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * <p>子女位置查询Activity
 *
 */
@SuppressWarnings("deprecation")
public class PositionActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Two minutes (120 × 1000 ms), used as the delay of the DISCONNECT_GPRS_WARN timeout message
     * posted by requestPosition.
     */
    private final int timeoutMs = 120 * 1000;
    /**
     * Decoded when the activity is constructed and recycled in onDestroy.
     */
    BitmapDescriptor headIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_mark_head);

    /**
     * Counts empty track replies within one request. requestPosition resets it to zero, and
     * queryTrack stops polling once it reaches 6.
     */
    private int retryCount = 0;

    /**
     * Its listener sets and clears isRefreshing, so whether this animation is running is what
     * marks a request as in progress.
     */
    private Animation refreshAnimation = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
    private TextView timeText, locationText;
    ImageView onlineImage;
    TextView batteryVolText;
    /**
     * True only between onAnimationStart and onAnimationEnd of refreshAnimation. It blocks
     * repeated refresh clicks and stops a second timeout message from being posted.
     */
    private boolean isRefreshing = false;

    private LinearLayout photoLayout;
    private ImageView headImage, photoHeadImage;
    private DisplayImageOptions imageOptions;

    /**
     * The track last chosen for display; it is also saved through settings as the last known
     * position.
     */
    private Track currentTrack;
    /**
     * batteryLevel starts at 50 so the card has a value before any reply arrives. A reply
     * reporting 0 is replaced by the stored battery volume.
     */
    private int defaultLogoRes, refreshIconRes, batteryLevel = 50;

    private AppPreferences settings = AppPreferences.getInstance();

    /**
     * Bounds of the track query window, both formatted with DateFormats.DATE_TIME. They are
     * derived from server time: 30 s before it and 300 s after it.
     */
    private String startTime, endTime;

    /**
     * Read from the DAO in initState. Its phone selects the matching online entry, and its online
     * flag picks the online/offline icon.
     */
    private PupilInfo currentPupil;

    private LocationResp locationResp;

    /**
     * Static and public so that code outside this instance can post messages to the current
     * screen. initState replaces it on every creation, and the handler holds the activity only
     * weakly.
     */
    public static PositionHandler handler;

    /**
     * Runs queryTrack. It is posted 5 s after a poll-mode reply or a guardian reply, re-posted
     * every 30 s on empty results, and removed when a push result arrives.
     */
    private Runnable pollRunnable;

    /**
     * Static flag cleared at the start of each request and set when a POLL_QUERY message is
     * handled. While it is set, the timeout message shows no dialog.
     */
    public static boolean pushReceived = false;

    BatteryView batteryView;
    /**
     * Both views are inflated from the same layout in initMap.
     */
    View markerView, photoMarkerView;

    /**
     * Both windows are rebuilt at the new coordinates on every showPosition call, so they always
     * point at the latest fix.
     */
    private InfoWindow markerInfoWindow, photoInfoWindow;
    SupportMapFragment mapFragment;
    /**
     * Fetched in onStart rather than right after the fragment commit in initMap, because that
     * commit runs asynchronously.
     */
    private BaiduMap baiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.position_activity);

        loadThemeAttributes();

        // Order matters. loadThemeAttributes must run first because initState uses
        // refreshIconRes. initState must run before requestPosition, which needs handler and
        // refreshAnimation.
        initState();
        // Adds the map fragment whose BaiduMap onStart later fetches and showPosition draws on.
        initMap();
        requestPosition();
    }

    private void initState() {
        fences = new ArrayList<EleFence>();
        // Taken once per creation, so later changes to the DAO's current pupil do not affect this
        // screen.
        currentPupil = PupilInfoDaoImpl.getInstance().getCurrPupil();

        // Stored in the static field so pushes and delayed runnables reach this instance.
        handler = new PositionHandler(this);

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                queryTrack();
            }
        };

        // Uses the themed icon resolved by loadThemeAttributes; clicks on the button arrive in
        // onClick as headBar_operation.
        operationView.setBackgroundResource(refreshIconRes);
        operationView.setOnClickListener(this);

        refreshAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fresh_position);
        // Without this listener, isRefreshing would never change and the click guard in onClick
        // would not work.
        refreshAnimation.setAnimationListener(animationListener);
    }

    private void initMap() {
        markerView = View.inflate(this, R.layout.map_mark_local_position, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        photoMarkerView = View.inflate(this, R.layout.map_mark_local_position, null);
        // The compact card hides the map_mark_position part and keeps the head photo area.
        photoMarkerView.findViewById(R.id.map_mark_position).setVisibility(View.GONE);
        photoMarkerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        timeText = (TextView) markerView.findViewById(R.id.map_mark_position_time);
        locationText = (TextView) markerView.findViewById(R.id.map_mark_position_text);

        onlineImage = (ImageView) markerView.findViewById(R.id.map_mark_online_img);
        batteryVolText = (TextView) markerView.findViewById(R.id.map_mark_battery_vol);
        batteryView = (BatteryView) markerView.findViewById(R.id.image_battery_vol);
        // Draws the default level of 50 before any data arrives.
        setBatteryLevel(batteryLevel);

        photoLayout = (LinearLayout) photoMarkerView
                .findViewById(R.id.map_mark_layout_photo);
        // Tapping the compact card brings the full card back for 5 s (see onClick).
        photoLayout.setOnClickListener(this);

        headImage = (ImageView) markerView
                .findViewById(R.id.map_mark_head_photo);
        photoHeadImage = (ImageView) photoMarkerView
                .findViewById(R.id.map_mark_head_photo);

        // Initial camera: tilted by -20 and at zoom 15, the same zoom that showPosition uses when
        // it recentres.
        MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(15).build();
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(mapStatus)
                .compassEnabled(false).zoomControlsEnabled(false));
        // The map fragment lives in the position_new_fragment container under the tag
        // position_new.
        getSupportFragmentManager().beginTransaction().add(R.id.position_new_fragment, mapFragment, "position_new").commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        baiduMap = mapFragment.getBaiduMap();
    }

    /**
     * 获取定位信息
     */
    private void requestPosition() {

        // Reset before the guard, so every call, including one made while a request is running,
        // restarts the retry count.
        retryCount = 0;
        /**
         * 防止连续点击定位按钮造成handler发送多条消息
         */
        if (!isRefreshing) {

            // Cleared so that a push handled for an earlier request cannot suppress this request's
            // timeout dialog.
            pushReceived = false;
            // Starting the animation triggers onAnimationStart, which sets isRefreshing.
            operationView.startAnimation(refreshAnimation);
            // Any earlier timeout is removed before a new one is posted, so at most one
            // DISCONNECT_GPRS_WARN message is pending and it fires 120 s from now unless the
            // animation ends first.
            handler.removeMessages(PositionHandler.DISCONNECT_GPRS_WARN);
            handler.sendEmptyMessageDelayed(
                    PositionHandler.DISCONNECT_GPRS_WARN, timeoutMs);
        }
        // Location command with an empty message body, sent to url_position.
        ServiceRequest header = new ServiceRequest(this,
                RequestCode.ModuleType.LOCATION, RequestCode.CommandType.LOCATION);
        EmptyMessage content = new EmptyMessage(header);
        GAlHttp httpUtil = new GAlHttp(getString(R.string.url_position), content);
        // GAlHttp reports its SMS attempts through smsCallback. A sent SMS leads to
        // queryGuardians, which obtains the server time needed for polling.
        httpUtil.setOnSmsListener(smsCallback);
        // When the hardware config reports ssdw as 0, nothing is sent: a toast appears, and both
        // the animation and the timeout just posted are cancelled. A null config falls through to
        // posting.
        if (null != GalbsAllData.getHdConfig() && GalbsAllData.getHdConfig().ssdw == 0) {
            Toast.makeText(this, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
            operationView.clearAnimation();
            handler.removeMessages(PositionHandler.DISCONNECT_GPRS_WARN);
        } else {
            httpUtil.post(this, CommandBuilder.DW(), httpCallback);
        }
    }

    /**
     * On onSent the flow continues in queryGuardians; on failure the animation is stopped, which
     * also cancels the timeout.
     */
    private GAlHttp.SmsCallback smsCallback = new GAlHttp.SmsCallback() {

        @Override
        public void onSent() {
            queryGuardians();
        }

        @Override
        public void onFailure(Throwable error) {
            operationView.clearAnimation();
            ToastUtils.show(PositionActivity.this,
                    getString(R.string.send_sms_failure_please_permission),
                    Toast.LENGTH_LONG);
        }
    };


    /**
     * Handles the reply to the location command posted in requestPosition.
     */
    private GAlHttp.ResponseCallback httpCallback = new GAlHttp.ResponseCallback() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            // Clearing the animation here also removes the pending timeout through onAnimationEnd.
            ErrorReporter.report(PositionActivity.this, "PositionActivity", ErrorReporter.NETWORK_FAILURE);
            operationView.clearAnimation();
        }

        @Override
        public void onSuccess(String responseString) {
            // An empty body is ignored, leaving the animation and the pending timeout as they are.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }

            try {
                // Any exception here, including a parse or date error, ends in the catch block,
                // which shows the server_data_abnormal toast.
                locationResp = JsonParser.fromJson(responseString, LocationResp.class);
                int state = locationResp.getState();
                // State 1 means success; any other state is passed to ErrorReporter.
                if (state == 1) {
                    List<CommonResponse.OnlinePupil> onlineItems = locationResp.getOnlineItems();
                    // Only the entry whose phone equals the current pupil's phone is acted on.
                    // When no entry matches, nothing happens and the animation keeps running.
                    for (CommonResponse.OnlinePupil op : onlineItems) {
                        String phone = op.getPhone();
                        if (currentPupil.getPhone().equals(phone)) {
                            if (op.getOnline() == 1) {// 1则获取定位信息

                                int dataReceptionMode = locationResp
                                        .getDataReceMode();
                                // Only poll mode schedules queryTrack here. In any other mode the
                                // result is expected as a POLL_QUERY message on the handler.
                                if (LocationResp.LocationMode.LOCATION_MODE_POLL
                                        .getIndex() == dataReceptionMode) {
                                    currentPupil.setIsOnline(true);
                                    startTime = locationResp.getServerTime();
                                    // Example: a server time of 10:00:00 gives a window from
                                    // 09:59:30 to 10:05:00, and the first track query runs 5 s
                                    // later.
                                    long serverMillis = DateFormats.DATE_TIME.parse(startTime).getTime();

                                    startTime = DateFormats.DATE_TIME.format(new Date(serverMillis - 30000));

                                    endTime = DateFormats.DATE_TIME.format(new Date(serverMillis + 300000));
                                    handler.postDelayed(pollRunnable, 5000);
                                }
                            } else {
                                // Offline pupil: the dialog's button clears the animation and
                                // closes the dialogs; until it is tapped, the animation keeps
                                // running.
                                currentPupil.setIsOnline(false);
                                if (!isFinishing()) {
                                    DialogHelper.showMessageDialogCancelable(PositionActivity.this,
                                            getString(R.string.user_offline),
                                            getString(R.string.user_offline_please_try_later), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    operationView.clearAnimation();
                                                    DialogHelper.dismissAllDialogs();
                                                    DialogHelper.dismissProgressDialog();
                                                }
                                            }, false);
                                }
                            }
                        }
                    }
                } else {
                    operationView.clearAnimation();
                    ErrorReporter.report(PositionActivity.this, "PositionActivity", state);
                }
            } catch (Exception e) {
                e.printStackTrace();
                operationView.clearAnimation();
                ToastUtils.show(PositionActivity.this,
                        getString(R.string.server_data_abnormal),
                        Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * 查询轨迹信息
     */
    private void queryTrack() {

        // Track query over the startTime–endTime window built from server time.
        ServiceRequest header = new ServiceRequest(this,
                RequestCode.ModuleType.LOCATION, RequestCode.CommandType.TRACK_QUERY);
        TwoFieldPacket content = new TwoFieldPacket(startTime, endTime, header);
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ErrorReporter.report(PositionActivity.this, "PositionActivity", ErrorReporter.NETWORK_FAILURE);
                operationView.clearAnimation();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    TrackFindResp resp = JsonParser.fromJson(responseString, TrackFindResp.class);

                    int state = resp.getState();
                    if (state == 1) {
                        List<Track> posiList = resp.getDatas();
                        // Empty result: the count is raised and shown in the progress message.
                        // Counts 1 to 5 re-post the poll after 30 s; the sixth empty reply stops
                        // polling and reports failure, so at most six queries run per request.
                        if (posiList == null || posiList.isEmpty()) {
                            retryCount++;
                            DialogHelper
                                    .updateProgressMessage(String
                                            .format(getString(R.string.geting_n_times_position), retryCount));
                            if (retryCount < 6) {
                                handler.postDelayed(pollRunnable, 30000);
                            } else {
                                operationView.clearAnimation();
                                ToastUtils
                                        .show(PositionActivity.this,
                                                getString(R.string.get_position_failure),
                                                Toast.LENGTH_LONG);
                            }
                        } else {
                            operationView.clearAnimation();
                            // The list is sorted by Track's natural order and the first element is
                            // shown. handlePushResult instead takes the last element of an
                            // unsorted list.
                            Collections.sort(posiList);
                            currentTrack = posiList.get(0);
                            // Persisted as the last known position before the screens are
                            // notified.
                            settings.saveLastPosition(currentTrack).commit();
                            // If ActivityLocationTrack has a live static handler, it receives
                            // message 3 after the position is saved.
                            if (ActivityLocationTrack.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 3;
                                ActivityLocationTrack.handler.sendMessage(msg);
                            }
                            batteryLevel = resp.getBattery();
                            // A reported battery of 0 counts as missing. Example: with a reply of
                            // 0 and a stored value of 80, the card shows 80%.
                            if (batteryLevel == 0) {
                                batteryLevel = settings.getBatteryVolume();
                            }
                            settings.setBatteryVolume(batteryLevel).commit();
                            // If Main has a live static handler, it receives message 4 with the
                            // battery level in arg1.
                            if (Main.updateHandler != null) {
                                Message msg = Message.obtain();
                                msg.what = 4;
                                msg.arg1 = batteryLevel;
                                Main.updateHandler.sendMessage(msg);
                            }
                            // The -1 location type is ignored in poll mode, because showPosition
                            // then reads the type from the track.
                            showPosition(currentTrack, -1, LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex());
                        }
                    } else {
                        operationView.clearAnimation();
                        ErrorReporter.report(PositionActivity.this, "PositionActivity", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    operationView.clearAnimation();
                    ToastUtils.show(PositionActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                }
            }
        };
        // The body is serialized from the packet writer and posted to the same url_position
        // endpoint as the location command.
        byte[] data = content.getWriter().toByteArray();
        ByteArrayEntity en = new ByteArrayEntity(data);
        HttpHelper.post(this, getString(R.string.url_position), en, null,
                responseHandler);
    }

    /**
     * 显示定位位置
     *
     * @param track        轨迹信息
     * @param locationType 定位方式
     * @param locationMode 数据接收模式
     */
    private void showPosition(Track track, int locationType, int locationMode) {
        // Poll mode takes the source type from the track itself; push mode uses the type passed in
        // from the push response.
        int endType;
        if (LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex()
                == locationMode) {
            endType = track.getLocationType();
        } else {
            endType = locationType;
        }
        LatLng latLng = null;
        // 1 为 GPS 定位
        if (1 == endType) {
            // GPS fixes go through fromGps; every other source goes through convert before being
            // drawn on the map.
            latLng = CoordinateConverter.fromGps(track.getLat(),
                    track.getLon());
        } else {
            latLng = CoordinateConverter
                    .convert(new LatLng(track.getLat(), track.getLon()));
        }
        // Recentres on the fix at zoom 15 on every call, discarding any zoom the user has set.
        MapStatusUpdate newMapStatus = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().target(latLng).zoom(15)
                        .build());
        baiduMap.setMapStatus(newMapStatus);
        timeText.setText("  " + StringUtils.formatForDisplay(track.getFormatDate()));

        setLocationTypeIcon(endType);
        // The source name from AppEnums is appended directly after the address text.
        String locationMethod = AppEnums.LocationMode.fromCode(endType).toString();
        locationText.setText(track.getLocation() + locationMethod);
        batteryVolText.setText(batteryLevel + "%");
        setBatteryLevel(batteryLevel);

        // Reflects the online flag set by the last location reply, not live state.
        int onlineId = currentPupil.getIsOnline() ? R.drawable.ic_online : R.drawable.ic_offline;
        onlineImage.setImageResource(onlineId);

        // markerInfoWindow wraps markerView, the full card with time, address and battery.
        // photoInfoWindow wraps photoMarkerView, the compact card whose position text is hidden.
        markerInfoWindow = new InfoWindow(markerView, latLng, -47);
        photoInfoWindow = new InfoWindow(photoMarkerView, latLng, -47);
        // The full card shows first; showWindowRunnable switches to the compact card 5 s later.
        baiduMap.showInfoWindow(markerInfoWindow);

        // The runnable is posted again on every call without removing earlier posts.
        handler.postDelayed(showWindowRunnable, 5000);
    }

    /**
     * 显示定位数据来源
     *
     * @param locationType 定位模式
     */
    private void setLocationTypeIcon(int locationType) {
        // Both cards always get the same icon; source codes other than 1 and 2 fall back to the
        // lbs icon, like 0.
        if (locationType == 0) {//基站
            headImage.setImageResource(R.drawable.lbs);
            photoHeadImage.setImageResource(R.drawable.lbs);
        } else if (1 == locationType) {
            headImage.setImageResource(R.drawable.gps);
            photoHeadImage.setImageResource(R.drawable.gps);
        } else if (2 == locationType) {
            headImage.setImageResource(R.drawable.wifi);
            photoHeadImage.setImageResource(R.drawable.wifi);
        } else {
            headImage.setImageResource(R.drawable.lbs);
            photoHeadImage.setImageResource(R.drawable.lbs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_mark_layout_photo:
                // Restores the full card and restarts a single 5 s HIDE_WINDOW countdown, which
                // leads to showPhotoWindow.
                baiduMap.showInfoWindow(markerInfoWindow);
                handler.removeMessages(PositionHandler.HIDE_WINDOW);
                handler.sendEmptyMessageDelayed(PositionHandler.HIDE_WINDOW, 5000);
                break;
            case R.id.headBar_operation:
                // While the refresh animation runs, refresh clicks only show a toast.
                if (isRefreshing) {
                    ToastUtils
                            .show(this, getString(R.string.now_refreshing_position));
                    return;
                }
                requestPosition();
                break;
        }
    }

    private void loadThemeAttributes() {
        // The attribute order sets the indexes used below: 0 is the logo and 1 is the refresh
        // icon.
        TypedArray titleArray = obtainStyledAttributes(new int[]{
                R.attr.app_default_logo_picture,
                R.attr.trace_history_fresh_picture});

        defaultLogoRes = titleArray.getResourceId(0, R.drawable.ic_launcher);
        refreshIconRes = titleArray.getResourceId(1, R.drawable.weather_refersh);
        // The TypedArray must be recycled once both ids have been read.
        titleArray.recycle();

        // The themed logo is shown while an image loads and when its URI is empty; images are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(defaultLogoRes).showImageForEmptyUri(defaultLogoRes).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }


    /**
     * 定位刷新动画监听器
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isRefreshing = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isRefreshing = false;
            // Every path that clears the animation therefore also cancels the 120 s timeout
            // dialog.
            handler.removeMessages(PositionHandler.DISCONNECT_GPRS_WARN);
        }
    };

    private void setBatteryLevel(int batteryLevel) {
        // Null until initMap has inflated the marker card.
        if (batteryView != null) {
            batteryView.setLevel(batteryLevel);
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive. It overrides dispatchMessage, so posted runnables such as pollRunnable
     * arrive with what 0 and reach the default branch, which runs them through super.
     */
    public static final class PositionHandler extends Handler {

        public static final int HIDE_WINDOW = 7;
        public static final int POLL_QUERY = 1;
        public static final int DISCONNECT_GPRS_WARN = 2;
        WeakReference<PositionActivity> activityRef;

        public PositionHandler(PositionActivity activity) {
            activityRef = new WeakReference<PositionActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // If the activity has been collected, get() returns null and the resulting
                // exception is swallowed below, so the message is dropped.
                PositionActivity activity = activityRef.get();

                if (activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    case POLL_QUERY:
                        // The message object must be a LocationPushResp; any other type throws and
                        // is silently dropped by the catch.
                        pushReceived = true;
                        activity.handlePushResult((LocationPushResp) msg.obj);
                        break;

                    case DISCONNECT_GPRS_WARN:
                        // The timeout dialog appears only if no push result arrived within
                        // timeoutMs of the request and the request has not ended (clearing the
                        // refresh animation removes this message).
                        if (!pushReceived) {
                            activity.operationView.clearAnimation();
                            DialogHelper.showMessageDialog(activity,
                                    activity.getString(R.string.get_position),
                                    activity.getString(R.string.get_position_timeout),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogHelper.dismissAllDialogs();
                                        }
                                    });
                        }
                        break;
                    // Fired 5 s after the compact card is tapped; swaps the full card back to the
                    // compact one.
                    case HIDE_WINDOW:
                        activity.showPhotoWindow();
                        break;
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Shows the same timeout dialog as DISCONNECT_GPRS_WARN unless the activity is finishing. Its
     * button dismisses both the message dialogs and the progress dialog.
     */
    private CustomProgressDialog.CancelCallback timeoutCallback = new CustomProgressDialog.CancelCallback() {

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismissAllDialogs();
                DialogHelper.dismissProgressDialog();
            }
        };

        @Override
        public void onTimeout() {
            if (isFinishing()) {
                return;
            }
            DialogHelper.showMessageDialog(PositionActivity.this,
                    getString(R.string.get_position),
                    getString(R.string.get_position_timeout), cancelListener);
        }
    };

    /**
     * 处理推送回来的位置信息
     *
     * @param resp 推送的定位结果
     */
    private void handlePushResult(LocationPushResp resp) {
        // Cancels any pending poll so the push result is not overwritten by a later track query.
        handler.removeCallbacks(pollRunnable);
        // Clearing the animation also removes the pending timeout message.
        if (isRefreshing) {
            operationView.clearAnimation();
        }
        // Status 1 means success; any other status, or an empty list, ends in the failure toast.
        if (resp.getOpStatus() == 1) {
            List<Track> posiList = resp.getDatas();
            if (posiList == null || posiList.isEmpty()) {
                ToastUtils.show(this, getString(R.string.get_position_failure), Toast.LENGTH_LONG);
            } else {
                // Takes the last element of the pushed list as received, without sorting.
                currentTrack = posiList.get(posiList.size() - 1);
                settings.saveLastPosition(currentTrack).commit();
                if (ActivityLocationTrack.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    ActivityLocationTrack.handler.sendMessage(msg);
                }
                batteryLevel = resp.getBattery();
                if (batteryLevel == 0) {
                    batteryLevel = settings.getBatteryVolume();
                }
                settings.setBatteryVolume(batteryLevel).commit();
                if (Main.updateHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.arg1 = batteryLevel;
                    Main.updateHandler.sendMessage(msg);
                }
                // Push mode makes showPosition use the response's location type instead of the
                // track's.
                showPosition(currentTrack, resp.getLocationType(), LocationResp.LocationMode.LOCATION_MODE_PUSH.getIndex());
            }
        } else {
            ToastUtils.show(PositionActivity.this, getString(R.string.get_position_failure),
                    Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable and message on the handler, including polls, window swaps
        // and the timeout.
        headIcon.recycle();
        handler.removeCallbacksAndMessages(null);
        refreshAnimation = null;
        super.onDestroy();
    }

    List<EleFence> fences;

    /**
     * Unlike showPhotoWindow, this does not copy the head icon; both skip the swap when the map or
     * window is missing and swallow any exception.
     */
    private Runnable showWindowRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (baiduMap != null && photoInfoWindow != null) {
                    baiduMap.showInfoWindow(photoInfoWindow);
                }
            } catch (Exception ignore) {

            }
        }
    };

    private void showPhotoWindow() {
        try {
            if (baiduMap != null && photoInfoWindow != null) {
                // Copies the current source icon so the compact card matches the full card.
                photoHeadImage.setImageDrawable(headImage.getDrawable());
                baiduMap.showInfoWindow(photoInfoWindow);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Used after an SMS is sent. It requires Wi-Fi or mobile data, requests the guardian list, and
     * uses only the reply's server time to build the same polling window as the poll-mode path.
     */
    private void queryGuardians() {
        NetworkChecker checker = new NetworkChecker(context);
        if (!checker.isWifiConnected() && !checker.isMobileConnected()) {
            ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        }


        ServiceRequest header = new ServiceRequest(context,
                RequestCode.ModuleType.USER_MANAGER, RequestCode.CommandType.GUARDIAN_LIST_QUERY);
        // The guardian query is sent with an empty coded string as its body.
        CodedStringPacket content = new CodedStringPacket("", header);
        byte[] bytes = content.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Reports the failure only; the animation and timeout are left running.
                ErrorReporter.report(context, "PositionActivity", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    QueryGuardianResponseInfo queryResponse = JsonParser.fromJson(responseString, QueryGuardianResponseInfo.class);
                    startTime = queryResponse.getServerTime();
                    long serverTimeMillis = DateFormats.DATE_TIME.parse(startTime).getTime();
                    // Same arithmetic as the poll path: from server time minus 30 s to server time
                    // plus 300 s, with the first query after 5 s.
                    startTime = DateFormats.DATE_TIME.format(new Date(serverTimeMillis - 30000));
                    endTime = DateFormats.DATE_TIME.format(new Date(serverTimeMillis + 300000));
                    handler.postDelayed(pollRunnable, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                    operationView.clearAnimation();
                    ToastUtils.show(context, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
                }

            }

        };
        HttpHelper.post(context,
                context.getResources().getString(R.string.url_user_manager), entity,
                null, responseHandler);
    }
}
