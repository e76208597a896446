/*
 * Supplies the two pages of the course detail pager: position 0 is a scrolling text page with the
 * course introduction, and position 1 is a DirectoryFragment. The introduction is read from the
 * CourseBean once, at construction. It reaches each new IntroFragment through its arguments bundle
 * under "text", and onCreateView reads it back from there.
 */
package com.learn.sxzjpx.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.ui.fragment.DirectoryFragment;

/**
 * The course detail pages: the introduction and the directory.
 */
public class DetailFragmentPageAdapter extends FragmentPagerAdapter {
    private final String introduction;

    public DetailFragmentPageAdapter(FragmentManager fm, CourseBean courseBean, ScormBean scormBean) {
        super(fm);
        introduction = courseBean.course_introduction;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 falls through to the introduction page; with getCount at 2,
        // that is only position 0.
        if (position == 1) return new DirectoryFragment();
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        // Passing the text through arguments lets the framework rebuild the fragment with the same
        // text after recreation.
        args.putString("text", introduction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "课程介绍" : "课程目录";
    }

    public static class IntroFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ScrollView scroll = new ScrollView(inflater.getContext());
            TextView tv = new TextView(inflater.getContext());
            // Converts 16dp to pixels; e.g. at density 2.0 the padding is 32 px on each side.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(getArguments().getString("text"));
            scroll.addView(tv);
            return scroll;
        }
    }
}
