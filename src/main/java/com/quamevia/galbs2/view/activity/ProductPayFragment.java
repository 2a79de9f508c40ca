package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevia.galbs2.R;

/**
 * 软件工具支付: shown while the watch's service is not paid or not authorized.
 */
public class ProductPayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_pay, container, false);
	}
}
