/*
 * Shows a course's chapter tree in an expandable list, with a header that can download or pause
 * every chapter and reports downloaded size, free space and completed chapters. Course data and
 * the header-visibility flag arrive through sticky handlers, and initViewData builds the adapter
 * and header from them. Download-change and chapter-progress events later refresh the header and
 * list. For the "hnzjapp" channel the bulk button and size label are hidden and the
 * completed-chapter count is shown instead.
 */
package com.learn.sxzjpx.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.adapter.CourseDirectoryAdapter;
import com.learn.sxzjpx.adapter.CourseDirectoryAdapterHolder;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadTask;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class DirectoryFragment extends BaseFragment {

    @BindView(R.id.ex_list)
    ExpandableListView exList;
    TextView tvDownloadAll;
    /**
     * Set only by the sticky onEvsCourseDetailData handler; when it is null at initViewData the
     * no-data state is shown, and the handlers that need the list skip their work because the
     * adapter stays null.
     */
    private IEventBus.EvsCourseData courseDetailBean;
    private CourseDirectoryAdapter exBaseAdapter;
    private View downloadHeadView;
    TextView tvShowDownloadSize;
    TextView tv_show_completed_chapter;
    /**
     * Last header-visibility flag received, kept so initViewData can reapply it once the header
     * view exists.
     */
    private IEventBus.EvsIsCourseCheck isCourseCheck;

    @Override
    public int getLayoutId() {
        return R.layout.two_fragment_layout;
    }

    @Override
    public void initViewData() {
        // Registration comes before the null check because the course data is set only by the
        // sticky course-data handler.
        Evs.reg(this);
        if (null != courseDetailBean) {
            exBaseAdapter = new CourseDirectoryAdapter(courseDetailBean.courseBean, courseDetailBean.scormBean);
            exList.setAdapter(exBaseAdapter);

            // Inflated without a parent; it is attached to the list only through
            // onEvsIsCourseCheck.
            downloadHeadView = mInflater.inflate(R.layout.two_list_head, null);
            tvShowDownloadSize = downloadHeadView.findViewById(R.id.tv_show_download_size);
            tv_show_completed_chapter = downloadHeadView.findViewById(R.id.tv_show_completed_chapter);
            tvDownloadAll = downloadHeadView.findViewById(R.id.tv_download_all);
            if (AppUtils.getChannelName().equals("hnzjapp")) {
                tvDownloadAll.setVisibility(View.GONE);
                tvShowDownloadSize.setVisibility(View.GONE);
            } else {
                tvDownloadAll.setVisibility(View.VISIBLE);
                tvShowDownloadSize.setVisibility(View.VISIBLE);
            }
            tv_show_completed_chapter.setVisibility(AppUtils.getChannelName().equals("hnzjapp") ? View.VISIBLE : View.GONE);

            tv_show_completed_chapter.setText("已完成 " + courseDetailBean.courseBean.chapter_completed + "/" + courseDetailBean.courseBean.chapter_total + " 章");
            // throttleFirst drops further taps within one second of an accepted tap, so rapid taps
            // trigger a single bulk action.
            RxView.clicks(tvDownloadAll)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {     //全部操作
                        @Override
                        public void accept(Object o) throws Exception {
                            // Tag 1, set when the course has no download tasks, starts every item;
                            // tag 2 or an unset tag (read as 0) pauses them, because
                            // downloadOrPauseAll treats any value other than 1 as pause.
                            int type = null == tvDownloadAll.getTag() ? 0 : (int) tvDownloadAll.getTag();

                            int count = exBaseAdapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                ScormBean scormBean = (ScormBean) exBaseAdapter.getGroup(i);
                                // A group with no children is itself acted on as an item;
                                // otherwise only its children are started or paused, not the
                                // group.
                                if (null == scormBean.childList || scormBean.childList.size() < 1) {
                                    downloadOrPauseAll(scormBean, type);
                                    continue;
                                }
                                for (ScormBean chScormBean : scormBean.childList) {
                                    downloadOrPauseAll(chScormBean, type);
                                }
                            }
                        }
                    });

            // Reapplies the stored flag now that downloadHeadView exists; if the sticky flag
            // arrived during registration the header was still null and nothing was added then.
            onEvsIsCourseCheck(isCourseCheck);

            // Returning true consumes the group click, so a group is never collapsed and the loop
            // below leaves every group expanded.
            exList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }

            });


            for (int i = 0; i < exBaseAdapter.getGroupCount(); i++)
                exList.expandGroup(i);
            // Initial refresh of the header button and size label; the event argument is never
            // read, so null is accepted.
            showDownloadChange(null);
        } else {
            showNoData();
        }
    }

    @Override
    public void callDestroy() {
        // Clears events tied to the CourseDirectoryAdapterHolder and DownloadViewRefresh classes
        // before the base class teardown runs.
        Evs.unAllClassEvent(CourseDirectoryAdapterHolder.class, DownloadViewRefresh.class);
        super.callDestroy();
    }

    void downloadOrPauseAll(ScormBean scormBean, int type) {
        // A new refresher built from the course and this item issues the start or pause request
        // for that one item.
        DownloadViewRefresh viewRefresh = new DownloadViewRefresh(new DownloadInfoBuild(courseDetailBean.courseBean, scormBean));
        Evs.unreg(viewRefresh);
        if (type == 1)
            viewRefresh.requestStartDownload();
        else
            viewRefresh.requestPauseDownload();
    }

    /**
     * The task lookup and the size computation each run on the io scheduler, and their results are
     * written to the header views on the main thread.
     */
    @Subscribe
    synchronized public void showDownloadChange(IEventBus.EvsCourseDownloadChange refresh) {
        // Before initViewData has made the list and its header (no course data) there is nothing
        // to refresh.
        if (null != exBaseAdapter && !AppUtils.getChannelName().equals("hnzjapp")) {
            Observable.just(courseDetailBean.courseBean).map(new Function<CourseBean, List<DownloadTask>>() {
                @Override
                public List<DownloadTask> apply(CourseBean courseBean) throws Exception {
                    return MyApplication.getDownloadServiceBinder().findCourseTask(courseDetailBean.courseBean.course_no);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DownloadTask>>() {
                @Override
                public void accept(List<DownloadTask> lists) throws Exception {

                    // Example: two pending tasks give tag 2 and the pause-all label; an empty list
                    // gives tag 1 and the download-all label, which the click handler then reads
                    // as its type.
                    if (lists.size() > 0) {
                        tvDownloadAll.setTag(2);
                        tvDownloadAll.setText("全部暂停");
                    } else {
                        tvDownloadAll.setTag(1);
                        tvDownloadAll.setText("全部下载");
                    }

                    // Hides the bulk button only when the adapter's mNumber is nonzero and equals
                    // the database's finished-download count for this course, e.g. 5 and 5; with
                    // mNumber 0 the button stays visible.
                    if (0 != exBaseAdapter.mNumber && exBaseAdapter.mNumber == DatabaseManage.getInstance().getGroupIdToDownloadFinishCount(courseDetailBean.courseBean.course_no)) {
                        tvDownloadAll.setVisibility(View.GONE);
                    } else {
                        tvDownloadAll.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The filter ends the chain when the size label is null, so the file-size work never
            // runs without a view to show it.
            Observable.just(null != tvShowDownloadSize).filter(new Predicate<Boolean>() {
                @Override
                public boolean test(Boolean aBoolean) throws Exception {
                    return aBoolean;
                }
            }).map(new Function<Boolean, long[]>() {
                @Override
                public long[] apply(Boolean aBoolean) throws Exception {
                    // Index 0 holds the bytes in this course's download directory and index 1 the
                    // free external storage, both formatted for the label below.
                    return new long[]{ManageFile.getFileSize(MyApplication.getDownloadCourseFileDir(courseDetailBean.courseBean.course_no)),
                            ManageFile.getAvailableExternalMemorySize()};
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<long[]>() {
                @Override
                public void accept(long[] longs) throws Exception {
                    tvShowDownloadSize.setText("本课程已下载" + ManageFile.fileFormatSize(longs[0]) + ",可用空间" + ManageFile.fileFormatSize(longs[1]));

                }
            });
        }
    }

    @Subscribe(sticky = true)
    public void onEvsCourseDetailData(IEventBus.EvsCourseData courseDetailBean) {
        // Only stores the data; the list is built from it in initViewData, so data arriving later
        // does not rebuild the list.
        this.courseDetailBean = courseDetailBean;
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs) {
        isCourseCheck = evs;
        // The header changes only when AppUtils.IsShowDownload() is true and both the header and a
        // flag exist; a true flag adds it, a false flag removes it.
        if (AppUtils.IsShowDownload()) {
            if (null != downloadHeadView && null != isCourseCheck)
                if (isCourseCheck.object) {
                    exList.addHeaderView(downloadHeadView);
                } else {
                    exList.removeHeaderView(downloadHeadView);
                }
        }
    }

    @Subscribe(sticky = true)
    public void onEvsCourseScormPlayChange(IEventBus.EvsCourseBeanCheck info) {

    }

    @Subscribe(sticky = true)
    public void onEvsCourseChapters(final IEventBus.EvsChapterNum info) {
        // Progress for other courses is ignored, and so is a sticky event delivered during
        // registration, before initViewData has made the list and its header.
        if (null != exBaseAdapter && info.course_id == courseDetailBean.courseBean.course_id) {
            // runOnUiThread keeps the view and adapter updates on the main thread whichever thread
            // delivers the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    courseDetailBean.courseBean.chapter_completed = info.chapter_completed;
                    courseDetailBean.courseBean.chapter_total = info.chapter_total;
                    tv_show_completed_chapter.setText("已完成 " + courseDetailBean.courseBean.chapter_completed + "/" + courseDetailBean.courseBean.chapter_total + " 章");
                    //更新进度
                    for (int i = 0; i < courseDetailBean.courseBean.chapters.size(); i++) {
                        // Chapters are matched by id; a local chapter takes duration and progress
                        // from any incoming chapter with the same id, and unmatched chapters keep
                        // their old values.
                        for (CourseBean.ChaptersBean infoFor : info.chapters) {
                            if (courseDetailBean.courseBean.chapters.get(i).id == infoFor.id) {
                                courseDetailBean.courseBean.chapters.get(i).duration = infoFor.duration;
                                courseDetailBean.courseBean.chapters.get(i).progress = infoFor.progress;
                            }
                        }
                    }
                    // Redraws the rows so the copied progress values show.
                    exBaseAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
