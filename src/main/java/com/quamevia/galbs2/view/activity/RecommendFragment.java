/*
 * Builds a recommendation page whose kind travels in the fragment arguments. The view itself is
 * the fixed fragment_recommend layout.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevia.galbs2.R;

/**
 * 推荐: recommendations of one kind, given to newInstance.
 */
public class RecommendFragment extends Fragment {

	private static final String TYPE_KEY = "type";

	public static Fragment newInstance(int type) {
		RecommendFragment fragment = new RecommendFragment();
		Bundle args = new Bundle();
		// The kind is stored under TYPE_KEY in the arguments bundle, which the framework keeps
		// when it recreates the fragment.
		args.putInt(TYPE_KEY, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommend, container, false);
	}
}
