/*
 * Shows downloaded course items grouped by course: each CourseBean in list is a group, and its
 * scormBeanList entries are the children, with a null list counting as none. Each child row gets a
 * DownloadViewRefresh, built from its course and item, which drives the size, status and progress
 * views. Every refresher made is tracked in refreshes so that recycler() can unregister them all,
 * and setData calls recycler() before swapping the list. In the activity's edit mode, rows show a
 * checkbox and a row click toggles its position key in checkBeanSet. Otherwise the status area
 * handles the download click.
 */
package com.learn.sxzjpx.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.DownloadCheckBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.ui.activity.DownloadManageActivity;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Download manager list: groups are courses, children their downloaded items.
 */
public class DownloadManageAdapter extends BaseExpandableListAdapter {
    private final DownloadManageActivity activity;
    public List<CourseBean> list;
    /**
     * Keys are positions, not items, so they only have meaning for the list currently shown.
     */
    public Set<DownloadCheckBean> checkBeanSet = new HashSet<>();
    /** Live refreshers of the child rows, unregistered by recycler(). */
    private final List<DownloadViewRefresh> refreshes = new ArrayList<>();

    public DownloadManageAdapter(Activity activity, List<CourseBean> list) {
        // The cast ties the adapter to DownloadManageActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (DownloadManageActivity) activity;
        this.list = list;
    }

    public void setData(ArrayList<CourseBean> dataList) {
        // Refreshers bound to the old list are unregistered before the swap, so none keeps
        // updating rows that now show other items.
        recycler();
        list = dataList;
        notifyDataSetChanged();
    }

    public void recycler() {
        for (DownloadViewRefresh refresh : refreshes) Evs.unreg(refresh);
        refreshes.clear();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ScormBean> beans = list.get(groupPosition).scormBeanList;
        // A course with no item list yet shows as an empty group instead of throwing.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).scormBeanList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_download_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_course_name)).setText(list.get(groupPosition).course_name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder h;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_download_child, parent, false);
            h = new ChildHolder(convertView);
        } else {
            h = (ChildHolder) convertView.getTag();
        }
        CourseBean course = list.get(groupPosition);
        ScormBean bean = course.scormBeanList.get(childPosition);
        // A fresh key is made on each bind; equality is by value, so checkBeanSet.contains matches
        // keys stored earlier for the same position.
        h.key = new DownloadCheckBean(groupPosition, childPosition);
        h.name.setText(bean.title);
        // Edit mode shows the checkbox and hides the status area; normal mode does the reverse.
        h.check.setVisibility(activity.isEdit ? View.VISIBLE : View.GONE);
        h.check.setChecked(checkBeanSet.contains(h.key));
        h.area.setVisibility(activity.isEdit ? View.GONE : View.VISIBLE);
        // A recycled row still holds the refresher of the item it showed before. Dropping it stops
        // that refresher from writing into these views for another item, and it keeps refreshes
        // from growing on every scroll.
        if (h.refresh != null) {
            Evs.unreg(h.refresh);
            refreshes.remove(h.refresh);
        }
        h.refresh = new DownloadViewRefresh(new DownloadInfoBuild(course, bean));
        refreshes.add(h.refresh);
        h.refresh.setUI(h.size, h.status, h.statusImage, h.background, h.progress);
        h.refresh.initDownloadStatus();
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildHolder implements View.OnClickListener {
        final CheckBox check;
        final TextView name, size, status;
        final View area;
        final ImageView statusImage, background;
        final RoundProgressBar progress;
        DownloadCheckBean key;
        DownloadViewRefresh refresh;

        ChildHolder(View v) {
            check = (CheckBox) v.findViewById(R.id.cb_check);
            name = (TextView) v.findViewById(R.id.tv_chapter_name);
            size = (TextView) v.findViewById(R.id.tv_download_size);
            status = (TextView) v.findViewById(R.id.tv_download_status);
            area = v.findViewById(R.id.rl_download_status);
            statusImage = (ImageView) v.findViewById(R.id.img_download_status);
            background = (ImageView) v.findViewById(R.id.img_download_backgroup);
            progress = (RoundProgressBar) v.findViewById(R.id.download_progress);
            check.setClickable(false);// the row toggles it
            check.setFocusable(false);
            // getChildView reads the holder back from this tag when the row is recycled.
            v.setTag(this);
            v.setOnClickListener(this);
            // Both the row and the status area route here, and onClick tells them apart by the
            // clicked view.
            area.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == area) {
                refresh.clickDownload();
            } else if (activity.isEdit) {
                // remove returns false when the key was absent, and then the key is added, so one
                // pass toggles it.
                if (!checkBeanSet.remove(key)) checkBeanSet.add(key);
                check.setChecked(checkBeanSet.contains(key));
                activity.isAllCheck();
            }
        }
    }
}
