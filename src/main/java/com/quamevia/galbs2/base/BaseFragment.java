/*
 * Base fragment that saves the Context it is attached to, so subclasses can use it.
 */
package com.quamevia.galbs2.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有fragment的基類
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
