/*
 * Draws the player's chapter menu over the inherited tree and selection fields, using its own
 * single-title rows in which child titles are indented by four spaces. Tapping a playable row
 * posts a sticky EvsCourseDirItemClick. Both that event and EvsCourseDirItemClickPlay reach this
 * adapter's subscribers, which store the position and redraw the list, so the highlighted row
 * follows whichever event came last.
 */
package com.learn.sxzjpx.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The player's chapter menu over the directory's tree, with its own rows; the playing row
 * (clickGroup/clickChild) is blue. Registered on Evs by the player fragment.
 */
public class MenuPopupwindowAdapter extends CourseDirectoryAdapter {

    public MenuPopupwindowAdapter(CourseBean courseBean, ScormBean scormBean) {
        super(courseBean, scormBean);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ScormBean bean = scormBean.childList.get(groupPosition);
        // A group is playable only when it has no children, and it is passed child -1 so that it
        // matches a selection whose clickChild is -1.
        return row(groupPosition, -1, bean.childList.isEmpty(), bean.title, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(groupPosition, childPosition, true, "    " + ((ScormBean) getChild(groupPosition, childPosition)).title, convertView, parent);
    }

    private View row(final int group, final int child, boolean playable, String title, View v, ViewGroup parent) {
        if (v == null) v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_menu, parent, false);
        TextView tv = v.findViewById(R.id.tv_menu_title);
        tv.setText(title);
        // Only an exact pair matches; e.g. after (2, 0) is selected, the first child of group 2
        // turns blue but group 2's own row stays white.
        tv.setTextColor(group == clickGroup && child == clickChild ? MyApplication.getColorResid(R.color.light_blue) : Color.WHITE);
        // The listener is reset on every bind, so a recycled view never keeps the target of its
        // previous row; null leaves taps on groups with children to the list.
        v.setOnClickListener(!playable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Evs.a.postSticky(new IEventBus.EvsCourseDirItemClick(group, child, true));
            }
        });
        return v;
    }

    /**
     * Because the subscription is sticky, the last posted event is also delivered when the adapter
     * registers, so a newly opened menu highlights the current item at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvsClickItem(IEventBus.EvsCourseDirItemClick info) {
        setClickPosition(info.group, info.child);
        notifyDataSetChanged();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvsClickItemPlay(IEventBus.EvsCourseDirItemClickPlay info) {
        setClickPosition(info.group, info.child);
        notifyDataSetChanged();
    }
}
