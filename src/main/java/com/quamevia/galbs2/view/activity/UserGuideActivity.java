/*
 * Shows a five-page introduction in a ViewPager and closes itself when the user starts dragging on
 * the last page. onCreate applies a no-title theme, sets the layout, inflates the pages, binds the
 * pager and attaches the listener. currentPage is updated on each page selection and tells the
 * drag check which page the user is on.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.view.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity{
	
	@SuppressWarnings("unused")
	private static final String TAG = GuideActivity.class.getSimpleName();
	
	private ViewPager viewPager; 
	private LayoutInflater inflater;
	
	// 将要分页显示的View装入数组中
	private List<View> pageViews = new ArrayList<View>();
	
	private int currentPage = 0;
	
	private final int guideMode = 1; 
	
	private void initPageViews() {
		inflater = LayoutInflater.from(this);
		
		// Pages are shown in the order they are added, pager01 first.
		pageViews.add(inflater.inflate(R.layout.pager01, null));
		pageViews.add(inflater.inflate(R.layout.pager02, null));
		pageViews.add(inflater.inflate(R.layout.pager03, null));
		pageViews.add(inflater.inflate(R.layout.pager04, null));
		pageViews.add(inflater.inflate(R.layout.pager05, null));
	}
	
	// 初始化UI
	private void findViews() {
		// 获取翻页控件
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}
	
	private void setupPager(){
		// 创建分页适配器
		GuidePagerAdapter adapter = new GuidePagerAdapter(pageViews);
		// 设置翻页适配器
		viewPager.setAdapter(adapter);
		// 指定默认页
		viewPager.setCurrentItem(0);
		// 设置翻页控件
		viewPager.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called before setContentView in onCreate, so the layout is inflated under whatever theme
	 * this applies.
	 */
	private void applyTitleStyle() {
        ((GalbsApplication) getApplication()).applyTheme(AppEnums.TitleMode.NoTitle, this);
	}
	
	// 定义监听器
	private void setupPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// 在最后一页拖动时，结束Activity
				if(state == 1 && currentPage == pageViews.size() - 1) {
					finish();	
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}

			@Override
			public void onPageSelected(int index) {
				// 获取当前页面
				currentPage = index;
			}
		});
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 处理应用主题
        applyTitleStyle();
		// 加载Layout
		setContentView(R.layout.activity_guide);
		// 准备分页显示
		initPageViews();
		// 获取页面控件
		findViews();
		// 创建分页适配器
		setupPager();
		// 设置分页监听
		setupPageListener();
	}
}
