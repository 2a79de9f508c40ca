/*
 * Fills the product page from the current pupil held by PupilInfoDaoImpl. It shows the product
 * name, and it adds a 'valid until' line only when the pupil has an end time.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;

/**
 * 产品和服务属性: the current watch's product and how long its service is valid.
 */
public class ProductAttributeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_product_attribute, container, false);
		// The pupil is read once each time the view is created, so the page shows the pupil who
		// was current at inflation; with no current pupil, both fields keep the layout's own text.
		PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		if (pupil != null) {
			((TextView) v.findViewById(R.id.product_name)).setText(pupil.getProductName());
			if (!TextUtils.isEmpty(pupil.getEndValidTime())) {
				((TextView) v.findViewById(R.id.product_valid_time)).setText(
						getString(R.string.product_valid_until, pupil.getEndValidTime()));
			}
		}
		return v;
	}
}
