/*
 * Lists downloaded course material in an expandable list, with one group per course and one child
 * per manifest item, switching between in-progress and finished downloads through a two-button
 * tab. loadData reads download records from DatabaseManage, matches each record to an item in the
 * course's parsed manifest with findScormbean, and hands the courses to the adapter. It reruns on
 * tab change, onStart, deletion and some download events. The shared maxNumber counter is set
 * during loading and lets isAllCheck decide whether every child is selected. An edit mode, toggled
 * by the right title text, swaps the bottom buttons from start-all/pause-all to select-all/delete
 * and locks the tabs and the list.
 */
package com.learn.sxzjpx.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.RequestParamsFactory;
import com.learn.sxzjpx.adapter.DownloadManageAdapter;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.DownloadCheckBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfo;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.ParseUtil;
import com.learn.sxzjpx.view.CustomDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownloadManageActivity extends BaseActivity {

    @BindView(R.id.radioGroup_tab)
    RadioGroup radioGroupTab;
    @BindView(R.id.radio_downloading)
    RadioButton radioDownloading;
    @BindView(R.id.radio_downloadfinish)
    RadioButton radioDownloadfinish;
    @BindView(R.id.expandList)
    ExpandableListView expandList;
    @BindView(R.id.tv_a)
    TextView tvA;
    @BindView(R.id.tv_b)
    TextView tvB;
    @BindView(R.id.pb_size)
    ProgressBar pbSize;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.layout_content)
    RelativeLayout layoutContent;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.layout_btn)
    LinearLayout layoutBtn;
    /**
     * The adapter owns checkBeanSet, the set of (group, child) index pairs selected in edit mode;
     * both indices refer to the list built by the latest loadData.
     */
    private DownloadManageAdapter downloadManageAdapter;
    /**
     * Set only by isAllCheck; it decides whether the select-all button clears the selection or
     * fills it.
     */
    public boolean isSelectedAll;
    public boolean isEdit;
    private DatabaseManage dbManage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manage;
    }

    @Override
    public void initViewData() {
        Evs.reg(this);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("编辑");
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.mipmap.nav_back);
        tv_navigation.setText("下载管理");
        dbManage = DatabaseManage.getInstance();
        // Switching tabs restyles the buttons first, then reloads with the other tab's records.
        radioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshUi();
                loadData();
            }
        });
        // Returning true consumes the tap, so group headers don't collapse or expand on click;
        // instead the course detail opens when selectedCourseBean allows it.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CourseBean courseBean = (CourseBean) downloadManageAdapter.getGroup(groupPosition);
                selectedCourseBean(courseBean, new OnCourseCallBack() {
                    @Override
                    public void onSelected(CourseBean courseBean) {
                        Intent it = new Intent(DownloadManageActivity.this, DetailActivity.class);
                        it.putExtra("course", courseBean);
                        startActivity(it);
                    }
                });
                return true;
            }
        });
        downloadManageAdapter = new DownloadManageAdapter(this, new ArrayList<CourseBean>());
        expandList.setAdapter(downloadManageAdapter);
        refreshUi();
        loadData();
    }

    /**
     * The adapter is set again after the new list so the view rebinds, and then every group is
     * expanded so all children show without a tap.
     */
    public void setData(ArrayList<CourseBean> dataList) {
        downloadManageAdapter.setData(dataList);
        expandList.setAdapter(downloadManageAdapter);
        for (int i = 0; i < downloadManageAdapter.getGroupCount(); i++) {
            expandList.expandGroup(i);
        }
    }

    /**
     * Runs the callback only when the database returns null or at most one course record for this
     * course_id; with two or more records the tap does nothing.
     */
    public void selectedCourseBean(CourseBean pCourseBean, OnCourseCallBack onCourseCallBack) {
        List<CourseBean> courseBeanList = dbManage.getCourseList(pCourseBean.course_id);
        if (courseBeanList != null) {
            if (courseBeanList.size() > 1) {
                return;
            }
        }
        if (onCourseCallBack != null) {
            onCourseCallBack.onSelected(pCourseBean);
        }
    }

    public interface OnCourseCallBack {
        void onSelected(CourseBean courseBean);
    }


    /**
     * Finds the manifest item whose identifierref is the suffix of targ_id after an underscore,
     * checking each top-level item before its direct children and going no deeper. For example,
     * targ_id "c7_r3" matches an item with identifierref "r3". Every match adds one to maxNumber,
     * so the counter tracks matched items across a load; a null result means no match and no
     * count. listBean and every childList must be non-null.
     */
    public ScormBean findScormbean(List<ScormBean> listBean, String targ_id) {
        for (int i = 0; i < listBean.size(); i++) {
            ScormBean bean = listBean.get(i);
            if (targ_id.endsWith("_" + bean.identifierref)) {
                maxNumber++;
                return bean;
            }
            for (int j = 0; j < bean.childList.size(); j++) {
                ScormBean _bean = bean.childList.get(j);
                if (targ_id.endsWith("_" + _bean.identifierref)) {
                    maxNumber++;
                    return _bean;
                }
            }
        }
        return null;
    }

    /**
     * The counter restarts here, so after a full load it equals the number of items added to the
     * courses' scormBeanList.
     */
    private void loadData() {
        maxNumber = 0;
        try {
            // The argument is true on the finished tab and false on the downloading tab; the
            // records come grouped by course number in insertion order.
            LinkedHashMap<String, ArrayList<DownloadInfo>> liFinish = dbManage.getDownloadFinish(!tabIsDownloading());
            ArrayList<CourseBean> dataList = new ArrayList<>();
            for (String course_no : liFinish.keySet()) {
                // A course whose record or manifest can't be read is left out; the others still show.
                try {
                    CourseBean courseBean = dbManage.getCourseNo(course_no);
                    ArrayList<DownloadInfo> liDownloadInfo = liFinish.get(course_no);
                    // The manifest is read from the path where the course's imsmanifest download
                    // is saved, so a course whose manifest file can't be parsed throws and is
                    // skipped.
                    ScormBean manifestList = new ParseUtil().parseCourseManifestList(RequestParamsFactory.downloadImsmanifest(courseBean).getSaveFilePath());

                    // Records without a matching manifest item are dropped; a course can still be
                    // listed with a null scormBeanList if none of its records match.
                    for (DownloadInfo downloadInfo : liDownloadInfo) {
                        ScormBean findbean = findScormbean(manifestList.childList, downloadInfo.targ_id);
                        if (findbean != null) {
                            if (courseBean.scormBeanList == null) {
                                courseBean.scormBeanList = new ArrayList<>();
                            }
                            courseBean.scormBeanList.add(findbean);
                        }
                    }
                    dataList.add(courseBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setData(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_a, R.id.tv_right, R.id.tv_b, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                // Entering or leaving edit mode drops any selection.
                isEdit = !isEdit;
                downloadManageAdapter.checkBeanSet.clear();
                refreshUi();
                break;
            case R.id.tv_a:
                if (isEdit) {
                    // isSelectedAll reflects the last refreshUi, so a second tap undoes a full
                    // selection. Filling adds a DownloadCheckBean for every child index the
                    // adapter reports.
                    if (isSelectedAll) {
                        downloadManageAdapter.checkBeanSet.clear();
                    } else {
                        for (int i = 0; i < downloadManageAdapter.getGroupCount(); i++) {
                            for (int j = 0; j < downloadManageAdapter.getChildrenCount(i); j++) {
                                downloadManageAdapter.checkBeanSet.add(new DownloadCheckBean(i, j));
                            }
                        }
                    }
                    downloadManageAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode this button starts all listed downloads.
                    startAll();
                }
                // Recomputes isSelectedAll and the button label from the new selection size.
                refreshUi();
                break;
            case R.id.tv_b:
                // Deletion asks for confirmation, and with nothing selected a prompt asks the user
                // to pick courses first; outside edit mode the button pauses all downloads through
                // the service binder.
                if (isEdit) {
                    if (downloadManageAdapter.checkBeanSet.size() > 0) {
                        CustomDialog dialog = new CustomDialog.Builder(this)
                                .setTitle("提示").setMessage("确定删除已选下载?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 设置确定按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteCheck();
                                        refreshUi();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() { // 设置取消按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        CustomDialog dialog = new CustomDialog.Builder(this)
                                .setTitle("提示").setMessage("请选择需要删除的课程")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  // 设置确定按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() { // 设置取消按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else
                    MyApplication.getDownloadServiceBinder().pauseAll();
                break;

        }
    }

    /**
     * For each selected pair, pauses that download, deletes its folder and removes its database
     * record, all keyed by the targ id DownloadInfoBuild derives from the course and item. The
     * list is reloaded only after the loop, so the indices keep pointing at the same rows while
     * deleting.
     */
    void deleteCheck() {
        for (DownloadCheckBean checkBean : downloadManageAdapter.checkBeanSet) {
            CourseBean courseBean = (CourseBean) downloadManageAdapter.getGroup(checkBean.groupIndex);
            ScormBean scormBean = courseBean.scormBeanList.get(checkBean.childIndex);
            DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseBean, scormBean);
            MyApplication.getDownloadServiceBinder().pause(downloadInfoBuild.getTargId());
            ManageFile.deleteFile(new File(downloadInfoBuild.getScormDir()));
            dbManage.deleteDownloadScorm(downloadInfoBuild.getTargId());
        }
        downloadManageAdapter.checkBeanSet.clear();
        loadData();
    }

    /**
     * Builds a DownloadInfoBuild for every listed item and asks DownloadViewRefresh to start it.
     */
    void startAll() {
        if (downloadManageAdapter.list != null) {
            for (CourseBean courseBean : downloadManageAdapter.list) {
                // A course none of whose downloads matched its manifest has no list.
                if (courseBean.scormBeanList == null) continue;
                for (ScormBean scormBean : courseBean.scormBeanList) {
                    DownloadInfoBuild downloadInfoBuild = new DownloadInfoBuild(courseBean, scormBean);
                    DownloadViewRefresh downloadViewRefresh = new DownloadViewRefresh(downloadInfoBuild);
                    downloadViewRefresh.requestStartDownload();
                }
            }
        }
    }


    /**
     * On the downloading tab the storage bar is hidden and the buttons stay visible. On the
     * finished tab the storage bar shows, and the buttons appear only in edit mode, since that tab
     * has no start or pause actions. In edit mode the tabs and list are disabled, so the selection
     * indices stay on one list.
     */
    void refreshUi() {
        if (tabIsDownloading()) {
            layoutProgress.setVisibility(View.GONE);
            layoutBtn.setVisibility(View.VISIBLE);
            if (isEdit) {
                tv_right.setText("完成");
                setLayoutEnable(false);
                isAllCheck();
                tvB.setText("删除");
            } else {
                tv_right.setText("编辑");
                setLayoutEnable(true);
                tvA.setText("全部开始");
                tvB.setText("全部暂停");
            }
        } else {
            layoutProgress.setVisibility(View.VISIBLE);
            if (isEdit) {
                tv_right.setText("完成");
                setLayoutEnable(false);
                layoutBtn.setVisibility(View.VISIBLE);
                isAllCheck();
                tvB.setText("删除");
            } else {
                tv_right.setText("编辑");
                setLayoutEnable(true);
                layoutBtn.setVisibility(View.GONE);
            }
        }
        downloadManageAdapter.notifyDataSetChanged();
    }

    /**
     * Number of manifest items matched in the last load; see findScormbean.
     */
    private int maxNumber;

    /**
     * Select-all holds only when the selection count equals maxNumber and that count is non-zero.
     * For example, 4 items with 4 checks shows "取消全选", 3 checks shows "全选", and an empty list
     * never counts as all selected.
     */
    public void isAllCheck() {
        isSelectedAll = false;
        if (maxNumber != 0 && downloadManageAdapter.checkBeanSet.size() == maxNumber) {
            isSelectedAll = true;
        }
        if (isSelectedAll) {
            tvA.setText("取消全选");
        } else {
            tvA.setText("全选");
        }
    }

    void setLayoutEnable(boolean enable) {
        radioDownloading.setEnabled(enable);
        radioDownloadfinish.setEnabled(enable);
        expandList.setEnabled(enable);
    }

    @Override
    public void callDestroy() {
        // Lets the adapter release its resources before the base class tears down.
        downloadManageAdapter.recycler();
        super.callDestroy();
    }

    public boolean tabIsDownloading() {
        return radioGroupTab.getCheckedRadioButtonId() == R.id.radio_downloading;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing null skips the reload branch and only updates the storage readout; loadData then
        // refreshes the list each time the screen comes back.
        showDownloadChange(null);
        loadData();
    }

    /**
     * Receives download-change events posted on the bus after Evs.reg; on the downloading tab, a
     * record reaching STATUS_FINISH triggers a reload. The storage readout updates whenever
     * tvProgress is bound.
     */
    @Subscribe
    public synchronized void showDownloadChange(IEventBus.EvsCourseDownloadChange refresh) {
        if (tabIsDownloading()) {
            if (refresh != null && refresh.object != null)
                if (refresh.object.status == DownloadInfo.STATUS_FINISH) {
                    loadData();
                }
        }

        // The view check runs on the calling thread, and when tvProgress is null the stream is
        // empty and nothing runs. Storage sizes are read on an io thread, and the text and bar are
        // set on the main thread.
        Observable.just(tvProgress != null).filter(new Predicate<Boolean>() {
            @Override
            public boolean test(Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        }).map(new Function<Boolean, long[]>() {
            @Override
            public long[] apply(Boolean aBoolean) throws Exception {
                return new long[]{ManageFile.getTotalExternalMemorySize(), ManageFile.getAvailableExternalMemorySize()};
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<long[]>() {
            @Override
            public void accept(long[] longs) throws Exception {
                if (tvProgress != null) {
                    tvProgress.setText("总空间：" + ManageFile.fileFormatSize(longs[0]) +
                            "/剩余：" + ManageFile.fileFormatSize(longs[1]));
                    // The bar shows the used share as a percentage: a total of 64 GB with 16 GB
                    // free gives 100 − 25 = 75.
                    pbSize.setProgress(100 - (int) (100.0 * longs[1] / longs[0]));
                }
            }
        });

    }
}
