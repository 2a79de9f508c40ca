/*
 * Shows one day's recorded positions on a map. onCreate adds the map fragment and asks for today's
 * track, and each previous/next click moves the shared Calendar by one day and asks again.
 * requestTrack clears the map and posts a query covering the whole day. On state 1 with points, it
 * hands a copy of them to TrackSimplifier, whose listener calls showTracks. showTracks converts
 * each point to map coordinates, drops a marker on each, joins them with a line when there are at
 * least two, and centres on the first point at the current zoom.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TwoFieldPacket;
import com.quamevia.galbs2.utils.CoordinateConverter;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.utils.TrackSimplifier;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Track check (the TRACE menu item while tracking is off): one day's track, thinned by
 * TrackSimplifier, on Baidu's map; the day is changed a day at a time.
 */
public class TrackCheckActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /** Points closer than this to the line through their neighbours are left out. */
    private static final double THRESHOLD_METERS = 50;

    /**
     * The day being shown. It starts at the current moment and onClick only ever moves it by whole
     * days; only its formatted date is ever sent or shown, so the time of day never matters.
     */
    private final Calendar day = Calendar.getInstance();
    /**
     * Locale.US keeps the formatted digits ASCII in the request and label whatever language the
     * phone is set to.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SupportMapFragment mapFragment;
    /**
     * One icon instance, created once with the activity and reused by every point marker on every
     * day.
     */
    private BitmapDescriptor pointIcon = BitmapDescriptorFactory.fromResource(R.drawable.track_point_red);
    private TextView dayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_check_activity);
        setTitleRes(R.string.track_check);
        dayText = (TextView) findViewById(R.id.track_check_day);
        findViewById(R.id.track_check_previous).setOnClickListener(this);
        findViewById(R.id.track_check_next).setOnClickListener(this);

        // Zoom 15 is only the starting level; showTracks keeps whatever zoom the map has when it
        // recentres.
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions()
                .mapStatus(new MapStatus.Builder().zoom(15).build()));
        getSupportFragmentManager().beginTransaction().add(R.id.track_check_map, mapFragment).commit();
        requestTrack();
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the next button counts as previous; only these two buttons
        // are registered here, so each click moves exactly one day, and Calendar carries across
        // month and year ends.
        day.add(Calendar.DAY_OF_MONTH, v.getId() == R.id.track_check_next ? 1 : -1);
        requestTrack();
    }

    private void requestTrack() {
        // The same string labels the screen and bounds the query.
        String date = dayFormat.format(day.getTime());
        dayText.setText(date);
        // The old markers and line are cleared before the request, so a failed request or an empty
        // day leaves an empty map rather than the previous day's track.
        mapFragment.getBaiduMap().clear();

        ServiceRequest header = new ServiceRequest(this, RequestCode.ModuleType.LOCATION,
                RequestCode.CommandType.TRACK_QUERY);
        // The two fields are the start and end of the day as date-time strings, so the query spans
        // 00:00:00 through 23:59:59 of that date.
        TwoFieldPacket packet = new TwoFieldPacket(date + " 00:00:00", date + " 23:59:59", header);
        HttpHelper.post(this, getString(R.string.url_position),
                new ByteArrayEntity(packet.getWriter().toByteArray()), null, new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        ErrorReporter.report(TrackCheckActivity.this, "TrackCheckActivity", ErrorReporter.NETWORK_FAILURE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // An empty body ends here with no toast and no error report.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        TrackFindResp resp = JsonParser.fromJson(response, TrackFindResp.class);
                        // Any state other than 1 is reported with the server's own code; no
                        // drawing happens.
                        if (resp.getState() != 1) {
                            ErrorReporter.report(TrackCheckActivity.this, "TrackCheckActivity", resp.getState());
                        } else if (resp.getDatas() == null || resp.getDatas().isEmpty()) {
                            ToastUtils.show(TrackCheckActivity.this, getString(R.string.get_track_empty),
                                    Toast.LENGTH_LONG);
                        } else {
                            // The points are copied into a new ArrayList for the simplifier; the
                            // result comes back through the listener rather than as a return
                            // value.
                            new TrackSimplifier(new ArrayList<Track>(resp.getDatas()), THRESHOLD_METERS)
                                    .simplifyAsync(new TrackSimplifier.SimplifyListener() {
                                        @Override
                                        public void onResult(List<Track> tracks) {
                                            showTracks(tracks);
                                        }
                                    });
                        }
                    }
                });
    }

    private void showTracks(List<Track> tracks) {
        // The result arrives asynchronously and may come after the user has left the screen, in
        // which case nothing is drawn.
        if (isFinishing()) {
            return;
        }
        BaiduMap map = mapFragment.getBaiduMap();
        List<LatLng> points = new ArrayList<LatLng>(tracks.size());
        for (Track t : tracks) {
            // Location type 1 goes through fromGps; every other type is wrapped in a LatLng and
            // goes through convert, so each point is converted before it is placed.
            LatLng latLng = 1 == t.getLocationType()
                    ? CoordinateConverter.fromGps(t.getLat(), t.getLon())
                    : CoordinateConverter.convert(new LatLng(t.getLat(), t.getLon()));
            points.add(latLng);
            map.addOverlay(new MarkerOptions().icon(pointIcon).position(latLng));
        }
        // A polyline needs two points; a day with a single point shows just its marker.
        if (points.size() > 1) {
            map.addOverlay(new PolylineOptions().width(10)
                    .color(getResources().getColor(R.color.map_fences_stroke)).points(points));
        }
        // Centres on the first point in list order and reuses the map's current zoom, so stepping
        // through days keeps the zoom the user chose.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(points.get(0)).zoom(map.getMapStatus().zoom).build()));
    }
}
