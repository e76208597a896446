/*
 * Binds one course item's download state to its row views and forwards the user's taps to the
 * download service. The constructor subscribes the object to Evs, so onDownloadChange repaints the
 * row on the main thread whenever a change event for the same targ id arrives; initDownloadStatus
 * paints the stored state once. clickDownload asks the service binder whether a task exists for
 * the item, then pauses it or starts it unless it is already finished. show() turns a DownloadInfo
 * into a label, size, icon and percent, correcting a stored running state that no live task backs.
 */
package com.learn.sxzjpx.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.R;
import com.learn.sxzjpx.component.IEventBus;
import com.learn.sxzjpx.utils.Evs;
import com.learn.sxzjpx.utils.ManageFile;
import com.learn.sxzjpx.utils.ToastUtils;
import com.learn.sxzjpx.view.RoundProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows and drives the download of one course item; registered on Evs from construction.
 * Views not given through setUI are skipped.
 */
public class DownloadViewRefresh {
    /**
     * Status values index this array directly, so each status must be one of its six positions.
     */
    private static final String[] TEXT = {"未下载", "等待中", "下载中", "已暂停", "下载失败", "已下载"};
    private final DownloadInfoBuild build;
    private TextView tvSize, tvStatus;
    private ImageView ivStatus;
    private RoundProgressBar progressBar;

    public DownloadViewRefresh(DownloadInfoBuild build) {
        this.build = build;
        Evs.reg(this);
    }

    public void setUI(TextView size, TextView status, ImageView statusImage, ImageView background, RoundProgressBar progress) {
        tvSize = size;
        tvStatus = status;
        ivStatus = statusImage;
        progressBar = progress;
    }

    public void initDownloadStatus() {
        if (build.scormBean != null) show(info());
    }

    /**
     * A live task in the service means the tap pauses; with none, a finished item is left alone
     * and anything else starts.
     */
    public void clickDownload() {
        if (task() != null) requestPauseDownload();
        else if (info().status != DownloadInfo.STATUS_FINISH) requestStartDownload();
    }

    public void requestStartDownload() {
        DownloadService.DownloadServiceBinder binder = MyApplication.getDownloadServiceBinder();
        // Without a bound service nothing starts and the user is told so, whereas
        // requestPauseDownload does nothing in that case.
        if (binder == null) ToastUtils.show("下载服务未启动");
        else binder.start(info());
    }

    public void requestPauseDownload() {
        DownloadService.DownloadServiceBinder binder = MyApplication.getDownloadServiceBinder();
        if (binder != null) binder.pause(build.getTargId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadChange(IEventBus.EvsCourseDownloadChange e) {
        // Events for other items are dropped by comparing targ ids; a null payload or a missing
        // scormBean is ignored too.
        if (build.scormBean != null && e.object != null && build.getTargId().equals(e.object.targ_id)) show(e.object);
    }

    /**
     * Precondition: the build holds at least one DownloadInfo; only the first is shown or started.
     */
    private DownloadInfo info() {
        return build.getDownloadInfos().get(0);
    }

    private DownloadTask task() {
        DownloadService.DownloadServiceBinder binder = MyApplication.getDownloadServiceBinder();
        return binder == null ? null : binder.getTask(build.getTargId());
    }

    private void show(DownloadInfo info) {
        int s = info.status;
        if ((s == DownloadInfo.STATUS_WAIT || s == DownloadInfo.STATUS_DOWNLOADING) && task() == null) {
            s = DownloadInfo.STATUS_PAUSE;// stored as running, but no task runs it any more
        }
        // Percent from sizes, e.g. 30 of 120 gives 25; an unknown total of 0 shows 0 rather than
        // dividing by zero.
        int p = info.total_size > 0 ? (int) (info.current_size * 100 / info.total_size) : 0;
        if (s == DownloadInfo.STATUS_FINISH) p = 100;
        if (tvSize != null) {
            tvSize.setText(info.total_size > 0 ? ManageFile.fileFormatSize(info.total_size) : "");
            // The size view is only made visible here; no branch hides it again.
            if (s == DownloadInfo.STATUS_FINISH) tvSize.setVisibility(View.VISIBLE);
        }
        if (tvStatus != null) tvStatus.setText(s == DownloadInfo.STATUS_DOWNLOADING ? TEXT[s] + " " + p + "%" : TEXT[s]);
        if (ivStatus != null) ivStatus.setImageResource(s == DownloadInfo.STATUS_FINISH ? R.drawable.ic_download_done
                : s == DownloadInfo.STATUS_WAIT || s == DownloadInfo.STATUS_DOWNLOADING ? R.drawable.ic_download_pause
                : R.drawable.ic_download);
        if (progressBar != null) progressBar.setProgress(p);
    }
}
