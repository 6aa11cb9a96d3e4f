/*
 * Stand-in for the payment SDK's base screen (a billing service that is not rebuilt here).
 * Each screen shows one line of text; back is left to the activity.
 */
package com.dorrevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseFragment extends Fragment {

    /**
     * The line this screen shows.
     */
    protected String getLine() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(getLine());
        return view;
    }

    /**
     * @return true when the screen handled back itself; false leaves it to the activity.
     */
    public boolean onBackPressed() {
        return false;
    }
}
