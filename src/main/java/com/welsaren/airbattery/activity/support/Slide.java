/*
 * A fragment that shows one layout resource chosen when it is created. newInstance stores the id
 * in the argument bundle, onCreate reads it back, and onCreateView inflates it.
 */
package com.welsaren.airbattery.activity.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Slide extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private int layoutResId;

    public static Slide newInstance(int layoutResId) {
        Slide slide = new Slide();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        // The id goes through the arguments rather than a field, because the fragment framework
        // keeps arguments when it recreates a fragment.
        slide.setArguments(args);
        return slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments or no key, layoutResId keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * Lets callers tell which slide this is by comparing layout resource ids.
     */
    public boolean layoutEquals(int id) {
        return layoutResId == id;
    }
}
