/*
 * Shows the current pupil's positions for today on a Baidu map. onCreateView reads theme icons and
 * colors and binds views. onActivityCreated reuses or adds the map fragment, posts a query from
 * local midnight to now, and shows either the map or a closed notice according to the saved
 * switch; onStart then builds the info-window view. A successful reply is sorted, drawn as markers
 * that carry their Track in an extras bundle, joined by a line, and its first point is opened.
 * showTrack opens an info window with a position pointer and, five seconds later, if the map is
 * still shown, swaps it for a copy without the pointer; tapping a marker or the window repeats
 * this.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TwoFieldPacket;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CoordinateConverter;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.StringUtils;
import com.quamevia.galbs2.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class TrackTodayFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener,
		InfoWindow.OnInfoWindowClickListener {
	
	/**
	 * Notice shown in place of the map when the track switch is off; bound by ButterKnife in
	 * onCreateView.
	 */
	@Bind(R.id.track_off_tv) TextView trackClosed; 
	
	/**
	 * Layout inflated in setupInfoView and turned into bitmaps for the info windows; positionView
	 * is its pointer child and is toggled before each bitmap is taken.
	 */
	private View infoView;
	private View positionView;
	
	/**
	 * visibleInfoWindow includes the pointer and hiddenInfoWindow does not; both are rebuilt for
	 * every point that is shown.
	 */
	private InfoWindow visibleInfoWindow;
	private InfoWindow hiddenInfoWindow;
	
	private BaiduMap baiduMap;
	
	private int lineColor;
	private int pointIconResId;
	private TextView timeText;
	private TextView locationText;
	
	BitmapDescriptor trackPointIcon;
	
	private ImageView headPhoto;
	
	private DisplayImageOptions displayOptions;
	
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment, and refreshRunnable runs there.
	 */
	Handler handler = new Handler(); 
	
	// 地图展示View
	private SupportMapFragment mapFragment;
	private FragmentManager fragmentManager;
	
	/**
	 * The point opened after a successful query: the first track once the list is sorted.
	 */
	private Track currentTrack;
	private boolean trackSwitchOn;
	
	List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	// 获取共享储存空间内容
	SharedPreferences preferences = GalbsApplication.getPreferences();
	
	BitmapDescriptor headIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_mark_head);
	
	/**
	 * Buffer for the latest query result; cleared and refilled on each successful reply, then
	 * sorted in place.
	 */
	List<Track> tracks = new ArrayList<Track>(10);
	
	private int defaultLogoResId;
	
    /**
     * 首选项控制对象
     */
	private AppPreferences settings = AppPreferences.getInstance();
	
	 // 图像加载器
    ImageLoader imageLoader = ImageLoader.getInstance();
    
	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	/**
	 * Builds a new SimpleDateFormat with Locale.CHINA on every call, so no formatter instance is
	 * shared.
	 */
	private String formatTime(Date date) {
		return new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5  HH:mm:ss", Locale.CHINA).format(date);
	}

	/**
	 * Runs five seconds after showTrack or an info-window click. It acts only while the map
	 * fragment exists and is not hidden and a pointer-less window has been built: it reloads the
	 * head photo and replaces the open window with that window. Any exception thrown inside is
	 * caught and ignored.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 判断地图控件是否存在
				if(mapFragment != null && !mapFragment.isHidden()
						&& baiduMap != null && hiddenInfoWindow != null) {
					imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhoto, displayOptions);
					baiduMap.showInfoWindow(hiddenInfoWindow);
				}
			} catch (Exception e) {
				// 捕获可能出现异常
			}
		}
	};

	private void setupInfoView() {
		// Needs mapFragment, which onActivityCreated sets before onStart calls this; the marker
		// listener is attached only when the map is already available.
		baiduMap = mapFragment.getBaiduMap();
		if(baiduMap != null) {
			baiduMap.setOnMarkerClickListener(this);
		}
		// 获取信息视图
		infoView = View.inflate(context, R.layout.map_mark_position_info, null);
		// 设置View布局参数
		infoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置显示时间TextView
		timeText = (TextView) infoView.findViewById(R.id.map_mark_position_time);
		// 设置显示位置名称TextView
		locationText = (TextView) infoView.findViewById(R.id.map_mark_position_text);
		
		// The head photo view belongs to infoView, so a loaded photo appears in any info-window
		// bitmap taken after it has loaded.
		headPhoto = (ImageView) infoView.findViewById(R.id.map_mark_head_photo);
		 
		// 显示头像
		imageLoader.displayImage(pupilDao.getCurrPupil().getHdUrl(), headPhoto, displayOptions);
		
		// 头像指针图像
		positionView = infoView.findViewById(R.id.map_mark_position);
	}
	
	/**
	 * 加载自定义样式属性
	 */
	private void loadStyleAttributes(Context context) {
		// The attributes are read by position (0 default logo, 1 point icon, 2 line color), each
		// with a built-in fallback.
		TypedArray array = context.obtainStyledAttributes(
				new int[] {R.attr.app_default_logo_picture,
						R.attr.today_trace_position_point_icon,
						R.attr.today_trace_draw_line_color});
		
		defaultLogoResId = array.getResourceId(0, R.drawable.ic_launcher);
		pointIconResId = array.getResourceId(1, R.drawable.track_point_red);
		lineColor = array.getColor(2, context.getResources().getColor(R.color.map_fences_stroke));
		
		array.recycle();
		
		// Options shared by every head-photo load: the default logo is shown while loading and for
		// an empty URL, and results are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnLoading(defaultLogoResId)
		.showImageForEmptyUri(defaultLogoResId)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		// Marker bitmap used for every track point; it is recycled in onDestroy.
		trackPointIcon = BitmapDescriptorFactory.fromResource(pointIconResId);
	}
	
	/***
	 * 设置当前显示轨迹信息
	 */
	private void showTrack(Track track) {
		LatLng latlng;
		// Location type 1 is converted with fromGps and every other type goes through convert, the
		// same rule showTracks uses, so the window lands on its marker.
		int locationType = track.getLocationType();
		// 处理坐标
		if(1 == locationType) {
			// 直接进行坐标转换
			latlng = CoordinateConverter.fromGps(track.getLat(), track.getLon());
		} else {
			latlng = CoordinateConverter.convert(new LatLng(track.getLat(), track.getLon())); 
		}	
		
		
		// 更新显示地图定位
		MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder()
				.target(latlng)
				.zoom(baiduMap.getMapStatus().zoom)
				.build());
		
		baiduMap.setMapStatus(status); 
		
		// 格式化更新时间
		String time = formatTime(track.getCreateTime());
		
		// fromView takes a bitmap of infoView at each call, so making positionView visible before
		// the first window and gone before the second gives one image with the pointer and one
		// without; both windows use the same -47 offset.
		positionView.setVisibility(View.VISIBLE);
		
		// 更新时间显示
		timeText.setText(StringUtils.formatForDisplay(time));
		// 更新位置显示
		locationText.setText(track.getLocation());
		
		// 创建信息展示界面
		visibleInfoWindow =
				new InfoWindow(BitmapDescriptorFactory.fromView(infoView), latlng, - 47, TrackTodayFragment.this);
		
		positionView.setVisibility(View.GONE);
		
		hiddenInfoWindow =
				new InfoWindow(BitmapDescriptorFactory.fromView(infoView), latlng, - 47, TrackTodayFragment.this);
		// 显示界面
		baiduMap.showInfoWindow(visibleInfoWindow);
		
		// After five seconds refreshRunnable replaces the window with the pointer-less one; each
		// call posts another run without removing runs already pending.
		handler.postDelayed(refreshRunnable, 5000L);
	}
	
	/**
	 * 在地图上显示轨迹
	 */
	private void showTracks(List<Track> tracks) {
		// 设置轨迹图标
		MarkerOptions options = new MarkerOptions()
		.icon(trackPointIcon)
		.draggable(false);
		
		// A polyline is drawn only for 2 to 9999 points; a single point gets just its marker.
		int totalCount = tracks.size();
		
		LatLng latlng;
		List<LatLng> points = new ArrayList<LatLng>(totalCount);
		for(Track t : tracks) {
			// 处理坐标
			if(1 == t.getLocationType()) {
				// 直接进行坐标转换
				latlng = CoordinateConverter.fromGps(t.getLat(), t.getLon());
			} else {
				latlng = CoordinateConverter.convert(new LatLng(t.getLat(), t.getLon()));
			}
			
			// 添加轨迹点
			points.add(latlng);
			
			options.position(latlng);
			// 存储extraInfo信息，
			Bundle bundle = new Bundle();
			bundle.putSerializable("galbs.view.activity.TRACK_POINT_BUNDLE", t);
			options.extraInfo(bundle);
			
			baiduMap.addOverlay(options);
			// 存储到集合中
			overlays.add(options);
		}
		
		// 多于1个点时才绘制轨迹线
		if(totalCount > 1 && totalCount < 10000) {
			// 绘制轨迹线
			OverlayOptions polylineOptions = new PolylineOptions()
									.width(15)
									.color(lineColor)
									.points(points);
			baiduMap.addOverlay(polylineOptions);
		}
		
		
		// The only caller passes a non-empty list, so the first point after sorting becomes
		// currentTrack and opens the info window.
		currentTrack = tracks.get(0);
		showTrack(currentTrack);
	}
	
	/**
	 * 查询当天的轨迹信息
	 */
	private void requestTodayTrack() {
		
		// Builds a location TRACK_QUERY request covering today from local midnight up to now.
		ServiceRequest serviceRequest = new ServiceRequest(context, RequestCode.ModuleType.LOCATION, RequestCode.CommandType.TRACK_QUERY);
		
		Time time = new Time();
		time.setToNow();
		
		// The end time is captured before the fields are reset. For example, at 14:30:05 the range
		// runs from 00:00:00 to 14:30:05 on the same day.
		String endTime = DateFormats.DATE_TIME.format(new Date(time.toMillis(false)));
		// 设置为00:00:00
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		
		// toMillis(false) recomputes the time from the changed fields, so this gives midnight of
		// the current day.
		String startTime = StringUtils.formatForRequest(DateFormats.DATE_TIME.format(new Date(time.toMillis(false))));
		
		endTime = StringUtils.formatForRequest(endTime);
		
		TwoFieldPacket packet = new TwoFieldPacket(startTime, endTime, serviceRequest);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable throwable) {
				ErrorReporter.report(context, "TrackTodayFragment", ErrorReporter.NETWORK_FAILURE);
			} 
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// An empty body is ignored and no message is shown.
				if(!TextUtils.isEmpty(response)) {
					try {
						TrackFindResp responseJson = JsonParser.fromJson(response, TrackFindResp.class);
						int state = responseJson.getState();
						
						// State 1 replaces the buffer with the new points. Other states are passed
						// to ErrorReporter with their state code, and an exception thrown while
						// parsing or drawing shows the data-abnormal toast.
						if(state == 1) {
							// 清洗缓存数据
							tracks.clear();
							// 添加当前轨迹点
							tracks.addAll(responseJson.getDatas());
							if(!tracks.isEmpty()) {
								// 对数组进行排序
								Collections.sort(tracks);
								// 在地图上展示轨迹点
								showTracks(tracks);
							} else {
								ToastUtils.show(context, context.getString(R.string.get_track_empty), Toast.LENGTH_LONG);
							}
						} else {
							ErrorReporter.report(context, "TrackTodayFragment", state);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.show(context, context.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
					}
				}
			}
		};
			
		// The packet's serialized bytes are posted as the raw body to url_position, and the
		// handler above receives the reply.
		byte[] params = packet.getWriter().toByteArray();
		// 向服务端发送请求数据，并等待返回结果
		ByteArrayEntity entity = new ByteArrayEntity(params);
		
		HttpHelper.post(context, context.getString(R.string.url_position),
				entity, null, responseHandler);
	}
	
	public void setMapVisible(boolean visible) {
		// Does nothing until onActivityCreated has set fragmentManager. When visible is true the
		// map is shown and the closed notice hidden; otherwise the reverse.
		if(fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(visible) {
				transaction.show(mapFragment);
				trackClosed.setVisibility(View.GONE);
			} else {
				transaction.hide(mapFragment);
				trackClosed.setVisibility(View.VISIBLE);
			}
			// 事务提交
			transaction.commit();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取FragmentManager
		fragmentManager = getFragmentManager();
		// 设置地图缩放等级和方向
		MapStatus status = new MapStatus.Builder().overlook(-20f).zoom(15).build();
		// 创建地图展示, unless the recreated activity has brought its map fragment back
		mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag("map_track_today");
		// After recreation the map fragment is found by its tag and reused; it is added under that
		// tag only when it is not already added, so a restored fragment is not added twice.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(status).compassEnabled(true).zoomControlsEnabled(true));
		}
		
		// 打开关闭地图
		trackSwitchOn = settings.isTrackSwitchOn();
		
		// 添加地图展示Fragment到Activity
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!mapFragment.isAdded()) {
			transaction.add(R.id.track_today_fragment, mapFragment, "map_track_today")
			.commit();
		}
		// 获取轨迹信息
		requestTodayTrack();
		// 设置轨迹展示Fragment
		setMapVisible(trackSwitchOn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		View root = inflater.inflate(R.layout.track_today_fragment, container, false);
		// 加载样式属性
		loadStyleAttributes(getActivity());
		// 注入方式获取控件
		ButterKnife.bind(this, root);
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		// The marker bitmaps are released when the fragment is destroyed.
		if(headIcon != null) {
			headIcon.recycle();
		}
		if(trackPointIcon != null) {
			trackPointIcon.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	public void onInfoWindowClick() {
		// Tapping the window reopens the version with the pointer and schedules the switch back
		// five seconds later.
		baiduMap.showInfoWindow(visibleInfoWindow);
		
		handler.postDelayed(refreshRunnable, 5000L);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		// Reads the Track that showTracks stored under the same key and opens it; returning true
		// marks the tap as handled.
		Track current = (Track) bundle.getSerializable("galbs.view.activity.TRACK_POINT_BUNDLE");
		showTrack(current);
		return true;
	}
	
	@Override
	public void onStart() {
		// The info view is rebuilt on every start, after onActivityCreated has created the map
		// fragment it reads.
		super.onStart();
		// 设置用户信息展示View
		setupInfoView();
	}
}
