/*
 * Builds the "My" screen from up to three fragments, each added to a fixed container in its own
 * transaction. The attribute fragment is always added. Without a current pupil record only a toast
 * follows; otherwise the pay fragment is added unless the pupil is both valid and authorized, and
 * the recommend fragment is always added. When the activity is recreated, setupFragments is
 * skipped, so the fragment fields stay null.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.ToastUtils;

import android.support.v4.app.FragmentManager;

/**
 * 我的
 */
@SuppressWarnings("unused")
public class MyGalbsActivity extends BaseSwipeBackActivity {

	private FragmentManager fragmentManager = null;
	private ProductAttributeFragment attributeFragment = null;
	private ProductPayFragment payFragment = null;
	private RecommendFragment recommendFragment = null;

	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private void setupFragments() {

		fragmentManager = getSupportFragmentManager();

		// 产品和服务属性Fragment
		attributeFragment = new ProductAttributeFragment();
		fragmentManager.beginTransaction().add(R.id.product_attribute_fragment, attributeFragment, "product_attribute")
				.commit();

		// 当前学生信息
		PupilInfo pupilInfo = pupilDao.getCurrPupil();

		if (pupilInfo == null) {

			// Only the toast is shown; no pay or recommend fragment is added.
			ToastUtils.show(this, R.string.database_exception_please_login_again,
					2000);
		} else {

			// Either flag other than 1 adds the pay fragment: validity 1 with authorization 0
			// still shows it, and only 1 with 1 hides it.
			if (pupilInfo.getBIsValidity() != 1 || pupilInfo.getAuthorization() != 1) {
				// 软件工具支付Fragment
				payFragment = new ProductPayFragment();
				fragmentManager.beginTransaction().add(R.id.product_pay_fragment, payFragment, "product_pay")
						.commit();
			}

			// 推荐Fragment
			recommendFragment = (RecommendFragment) RecommendFragment.newInstance(2);
			fragmentManager.beginTransaction().add(R.id.product_recommend_fragment, recommendFragment, "product_suoluo").commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_galbs);

		// A recreated screen has its fragments back already.
		if (savedInstanceState == null) {
			setupFragments();
		}
	}
}
