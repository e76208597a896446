/*
 * Shows a two-level course tree as an expandable list. The top-level entries of
 * scormBean.childList are the groups, and each group's own childList supplies its children. Group
 * and child rows share one layout and one CourseDirectoryAdapterHolder, which is created once per
 * inflated view and kept in that view's tag so recycled views reuse it. The selected row lives in
 * clickGroup/clickChild and is changed through setClickPosition. mNumber is counted only once, in
 * the constructor, so later changes to the tree do not update it.
 */
package com.learn.sxzjpx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;

/**
 * The course directory: groups are scormBean.childList, children their childList.
 */
public class CourseDirectoryAdapter extends BaseExpandableListAdapter {
    public CourseBean courseBean;
    public ScormBean scormBean;
    /**
     * A value of -1 in both means no row is selected, since no real group or child position is
     * negative.
     */
    public int clickGroup = -1, clickChild = -1;
    /**
     * Downloadable items: childless groups plus all children.
     */
    public int mNumber;

    public CourseDirectoryAdapter(CourseBean courseBean, ScormBean scormBean) {
        this.courseBean = courseBean;
        this.scormBean = scormBean;
        for (ScormBean group : scormBean.childList) {
            // A group with no children counts as one item itself; e.g. groups with 3, 0 and 2
            // children give 3 + 1 + 2 = 6.
            mNumber += group.childList.size() > 0 ? group.childList.size() : 1;
        }
    }

    public void setClickPosition(int group, int child) {
        clickGroup = group;
        clickChild = child;
    }

    @Override
    public int getGroupCount() {
        return scormBean.childList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return scormBean.childList.get(groupPosition).childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return scormBean.childList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return scormBean.childList.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift whenever the tree changes, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CourseDirectoryAdapterHolder holder = holder(convertView, parent);
        holder.updateGroup(groupPosition);
        return holder.mView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CourseDirectoryAdapterHolder holder = holder(convertView, parent);
        holder.updateChild(groupPosition, childPosition);
        holder.onEvsIsCourseCheck(Evs.a.getStickyEvent(IEventBus.EvsIsCourseCheck.class));// updateChild hid the download area
        return holder.mView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private CourseDirectoryAdapterHolder holder(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the list to add the view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_directory, parent, false);
            convertView.setTag(new CourseDirectoryAdapterHolder(convertView, this));
        }
        // Recycled views are expected to be ones inflated above, so their tag carries the holder.
        return (CourseDirectoryAdapterHolder) convertView.getTag();
    }
}
