package com.quamevia.galbs2.base;

import android.support.v4.app.Fragment;

/**
 * 所有fragment的基類
 */
public abstract class BaseFragment extends Fragment {
}
