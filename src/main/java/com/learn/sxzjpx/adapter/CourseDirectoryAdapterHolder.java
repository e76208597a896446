/*
 * Binds one row of an expandable course directory, which is either a group heading or a chapter
 * under it, and must be rebound through updateGroup or updateChild before it shows anything. Each
 * bind stores the row's positions and ScormBean, then sets the title, the number and the
 * visibility of each part by channel. For the "hnzjapp" channel it turns the position into a
 * course-wide chapter id and shows that chapter's progress. Other channels get a download control
 * run by DownloadInfoBuild and DownloadViewRefresh. Clicks on chapter rows post an item-click
 * event, and the event handlers below update the adapter's selection and recolour the title.
 */
package com.learn.sxzjpx.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.bean.ScormStudy;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.db.DatabaseManage;
import com.learn.sxzjpx.download.DownloadInfoBuild;
import com.learn.sxzjpx.download.DownloadViewRefresh;
import com.learn.sxzjpx.utils.AppUtils;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.StringUtils;
import com.learn.sxzjpx.view.RoundProgressBar;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDirectoryAdapterHolder implements Cloneable {

    @BindView(R.id.rl_left_split)
    RelativeLayout rl_left_split;
    @BindView(R.id.rl_download_status)
    RelativeLayout rl_download_status;
    @BindView(R.id.chapter_progress)
    TextView chapter_progress;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.tv_directory_number)
    TextView tv_directory_number;
    @BindView(R.id.tv_directory_name)
    TextView tv_directory_name;

    @BindView(R.id.tv_download_size)
    TextView tv_download_size;

    @BindView(R.id.tv_download_status)
    TextView tv_download_status;
    @BindView(R.id.img_download_status)
    ImageView img_download_status;
    @BindView(R.id.img_download_backgroup)
    ImageView img_download_backgroup;
    @BindView(R.id.download_progress)
    RoundProgressBar download_progress;

    private ScormBean dataBean;

    private int groupPosition;
    /**
     * A value of -1 marks a group row; refreshClickColor compares it with the adapter's
     * clickChild, so a group is highlighted only when the selection's child is also -1.
     */
    private int childPosition= -1;

    private CourseDirectoryAdapter adapter;
    public View mView;

    /**
     * Shared with downloadViewRefresh, which works from whatever bean initDownloadBuild last set
     * on this builder.
     */
    private final DownloadInfoBuild downloadInfoBuild;
    DownloadViewRefresh downloadViewRefresh;
    public CourseDirectoryAdapterHolder(View convertView, CourseDirectoryAdapter adapter) {
        this.adapter = adapter;
        mView = convertView;
        // Binding must come first, because the download views passed below and the click stream in
        // createClickObservable use the bound fields.
        ButterKnife.bind(this,mView);

        //创建下载
        downloadInfoBuild =new DownloadInfoBuild(adapter.courseBean,dataBean);
        downloadViewRefresh=new DownloadViewRefresh(downloadInfoBuild);
        downloadViewRefresh.setUI(tv_download_size,tv_download_status
                ,img_download_status,img_download_backgroup, download_progress);

        createClickObservable();
        Evs.reg(this);
    }

    void updateGroup(int groupPos) {
        this.groupPosition = groupPos;
        this.childPosition = -1;
        this.dataBean = (ScormBean) adapter.getGroup(groupPos);

        rl_left_split.setVisibility(View.GONE);
        // A group with children is only a heading: its title stays black, and its download
        // refresher is unregistered from Evs.
        if(this.dataBean.childList.size()>0){
            // A recycled row may still carry the item click of a childless group.
            mView.setOnClickListener(null);
            Evs.unreg(downloadViewRefresh);
            tv_download_size.setVisibility(View.GONE);
            // For hnzjapp the download area is removed from the layout (GONE); other channels keep
            // its space (INVISIBLE).
            rl_download_status.setVisibility(AppUtils.getChannelName().equals("hnzjapp")?View.GONE:View.INVISIBLE);
            chapter_progress.setVisibility(AppUtils.getChannelName().equals("hnzjapp")? View.VISIBLE:View.GONE);
            setScormTitleColor(Color.BLACK);
        }else {
            chapter_progress.setVisibility(AppUtils.getChannelName().equals("hnzjapp")? View.VISIBLE:View.GONE);
            initDownloadBuild();
        }
        refreshClickColor();
        // This last setting replaces the ones made in both branches above; for hnzjapp, groups
        // with children hide it again further down.
        chapter_progress.setVisibility(AppUtils.getChannelName().equals("hnzjapp")? View.VISIBLE:View.GONE);
        tv_directory_name.setText(dataBean.title);
        tv_directory_number.setText(StringUtils.formatNumber(groupPos + 1));
        if (AppUtils.getChannelName().equals("hnzjapp")){
            double progress = 0;
            int i = 0;
            int chat_id = 0;
            if (dataBean.childList.size()>0){
                chapter_progress.setVisibility(View.GONE);
            }else {
                // Chapter ids run across the whole course: each earlier group adds its child
                // count, or 1 if it has no children and is itself a chapter. For example, earlier
                // groups with 3 children and with none give 4, and the +1 below makes this group
                // chapter 5.
                for (i = 0; i < groupPos; i++){
                    int k = adapter.scormBean.childList.get(i).childList.size();
                    if (k>0){
                        chat_id = chat_id + k;
                    }else {
                        chat_id++;
                    }
                }
                chat_id++;
                List<CourseBean.ChaptersBean> list = adapter.courseBean.chapters;
                for (CourseBean.ChaptersBean chaptersBean : list){
                    progress = chaptersBean.progress;
                    if (chat_id == chaptersBean.id){
                        ScormStudy scormStudy = DatabaseManage.getInstance().getScormStudy(dataBean.identifier, adapter.courseBean.course_id);
                        if (scormStudy != null && scormStudy.duration>0){
                            // The local study record adds session_time/duration as a percentage,
                            // so 30 of 120 adds 25; 1.0* forces floating division, and a duration
                            // of 0 skips the step.
                            progress = progress + 1.0*scormStudy.session_time/scormStudy.duration*100;
                        }
                        if (progress>=100){
                            progress = 100;
                        }
                        chapter_progress.setText(new BigDecimal(progress).setScale(0, BigDecimal.ROUND_DOWN)+"%");
                    }
                }
            }
        }
    }

    /**
     * Binds a child chapter. The number shown is childPos + 1, so the first child shows 1.
     */
    void updateChild(int groupPos, int childPos) {
        this.groupPosition = groupPos;
        this.childPosition = childPos;
        this.dataBean = (ScormBean) adapter.getChild(groupPos, childPos);
        tv_download_size.setVisibility(AppUtils.getChannelName().equals("hnzjapp")?View.GONE:View.INVISIBLE);
        rl_download_status.setVisibility(AppUtils.getChannelName().equals("hnzjapp")?View.GONE:View.INVISIBLE);
        chapter_progress.setVisibility(AppUtils.getChannelName().equals("hnzjapp")? View.VISIBLE:View.GONE);
        initDownloadBuild();
        refreshClickColor();
        tv_directory_name.setText(dataBean.title);
        tv_directory_number.setText(String.valueOf(childPos + 1));
        if (AppUtils.getChannelName().equals("hnzjapp")){
            double progress = 0;
            int chat_id = 0;
            int i = 0;
            for (i = 0; i < groupPos; i++){
                // Same course-wide count as in updateGroup, so group and child rows map to chapter
                // ids the same way.
                int k = adapter.scormBean.childList.get(i).childList.size();
                if (k>0){
                    chat_id = chat_id + k;
                }else {
                    chat_id++;
                }
            }
            // Chapter ids count from 1, so childPos + 1 is added to the earlier chapter count. For
            // example, 4 earlier chapters and childPos 2 give 7.
            chat_id = chat_id + childPos + 1;
            List<CourseBean.ChaptersBean> list = adapter.courseBean.chapters;
            for (CourseBean.ChaptersBean chaptersBean : list){
                if (chat_id == chaptersBean.id){
                    progress = chaptersBean.progress;
                    // With no local record, progress is just the server value in the chapter list.
                    ScormStudy scormStudy = DatabaseManage.getInstance().getScormStudy(dataBean.identifier, adapter.courseBean.course_id);
                    if (scormStudy != null){
                        if (scormStudy != null && scormStudy.duration>0){
                            progress = progress + 1.0*scormStudy.session_time/scormStudy.duration*100;
                        }
                    }
                    if (progress>=100){
                        progress = 100;
                    }
                    // ROUND_DOWN truncates, as for a group, so 99.7 shows as "99%".
                    chapter_progress.setText(new BigDecimal(progress).setScale(0, BigDecimal.ROUND_DOWN)+"%");
                }
            }
        }
        mView.setBackgroundResource(R.color.white);
    }


    void refreshClickColor() {
        // The selected row turns light blue, a group heading with children stays black, and every
        // other row is gray.
        if (adapter.clickGroup == groupPosition && adapter.clickChild == childPosition) {
            int colorBlue = MyApplication.getColorResid(R.color.light_blue);
            setScormTitleColor(colorBlue);
        } else if (childPosition == -1 && (dataBean == null || dataBean.childList.size() > 0)) {
            setScormTitleColor(Color.BLACK);
        } else {
            // getScoId reads dataBean.identifierref, so this branch needs a bound bean.
            ScormStudy scorm = DatabaseManage.getInstance().getScormStudy(getScoId(), adapter.courseBean.course_id);
            if (scorm == null) {
                setScormTitleColor(MyApplication.getColorResid(R.color.gray_text));
            } else {
                setScormTitleColor(MyApplication.getColorResid(R.color.gray_text));
            }
        }
    }

    void refreshProgress() {

    }


    void setScormTitleColor(int color) {
        tv_directory_name.setTextColor(color);
        tv_directory_number.setTextColor(color);
    }


    void initDownloadBuild() {
        // The listener reads groupPosition and childPosition when it is clicked, not when it is
        // set, so a recycled row posts the position it currently shows.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEventBus.EvsCourseDirItemClick info = new IEventBus.EvsCourseDirItemClick(groupPosition,childPosition,true);
                Evs.a.postSticky(info);
            }
        });
        //重置下载信息
        downloadInfoBuild.setScormBean(dataBean);
        //刷新显示
        downloadViewRefresh.initDownloadStatus();
    }


    /**
     * Needs an earlier updateGroup or updateChild, since dataBean is null until then.
     */
    public String getScoId() {
        return this.dataBean.identifierref;
    }

    void createClickObservable() {
        // throttleFirst lets only the first click in each 100 ms window through, so a quick double
        // tap starts one download action.
        RxView.clicks(rl_download_status).
                throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                       downloadViewRefresh.clickDownload();
                    }
                });

    }



    /*****************************EVENT BUS**************************/
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsClickItemChange(IEventBus.EvsCourseDirItemClick info) {
        // The new selection is stored on the adapter, so later binds of any row compare against
        // it; this row recolours itself at once.
        adapter.setClickPosition(info.group, info.child);
        refreshClickColor();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsCourseDirItemClickPlayChange(IEventBus.EvsCourseDirItemClickPlay info) {
        adapter.setClickPosition(info.group, info.child);
        refreshClickColor();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEvsCourseScormProgress(IEventBus.EvsCourseScormProgress info) {
        // Rebinds every row, which runs the progress calculation again with fresh study records.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = true)
    public void onEvsCourseChapters(IEventBus.EvsChapterNum info){
        // Events for other courses are ignored. Chapters are matched by id, and ids in the event
        // with no local match are dropped. The rows are not refreshed here, so the new values show
        // on the next bind.
        if (info.course_id == adapter.courseBean.course_id) {
            for (int i = 0; i < adapter.courseBean.chapters.size(); i++) {
                for (CourseBean.ChaptersBean chaptersBean : info.chapters){
                    if (adapter.courseBean.chapters.get(i).id == chaptersBean.id){
                        adapter.courseBean.chapters.get(i).duration = chaptersBean.duration;
                        adapter.courseBean.chapters.get(i).progress = chaptersBean.progress;
                    }
                }
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvsIsCourseCheck(IEventBus.EvsIsCourseCheck evs){
        // The download button shows only outside hnzjapp, when evs.object is true and
        // AppUtils.IsShowDownload() allows it.
        if (!AppUtils.getChannelName().equals("hnzjapp")){
            if(evs.object){
                rl_download_status.setVisibility(AppUtils.IsShowDownload()?View.VISIBLE :View.GONE);
            }else {
                rl_download_status.setVisibility(View.GONE);
            }
        }else {
            rl_download_status.setVisibility(View.GONE);
        }
        refreshClickColor();
    }
}
