package com.learn.sxzjpx.download;

import com.learn.sxzjpx.MyApplication;
import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.db.DatabaseManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the files of one course item come from and go to.
 */
public class DownloadInfoBuild {
    final CourseBean courseBean;
    ScormBean scormBean;

    public DownloadInfoBuild(CourseBean courseBean, ScormBean scormBean) {
        this.courseBean = courseBean;
        this.scormBean = scormBean;
    }

    public void setScormBean(ScormBean scormBean) {
        this.scormBean = scormBean;
    }

    public String getTargId() {
        return courseBean.course_no + "_" + scormBean.identifierref;
    }

    public String getScormDir() {
        return MyApplication.getDownloadCourseFileDir(courseBean.course_no) + "/" + scormBean.identifierref;
    }

    private String href() {
        return scormBean.href == null ? "" : scormBean.href;
    }

    /**
     * The item's file (its href) with the stored status and sizes, status 0 when none is stored.
     */
    public List<DownloadInfo> getDownloadInfos() {
        String href = href();
        DownloadInfo info = new DownloadInfo();
        info.targ_id = getTargId();
        info.course_no = courseBean.course_no;
        info.url = courseBean.courseware_url + "/" + href;
        info.file_path = getScormDir() + "/" + href.substring(href.lastIndexOf('/') + 1);
        DownloadInfo saved = DatabaseManage.getInstance().getDownloadInfo(info.targ_id);
        if (saved != null) {
            info.status = saved.status;
            info.current_size = saved.current_size;
            info.total_size = saved.total_size;
        }
        List<DownloadInfo> list = new ArrayList<>();
        list.add(info);
        return list;
    }

    /**
     * limpid 1 lc, 2 bq, 3 gq: the file of that quality beside the href.
     */
    public String getPlayUrl(int limpid) {
        String href = href();
        return courseBean.courseware_url + "/" + href.substring(0, href.lastIndexOf('/') + 1)
                + (limpid == 1 ? "lc" : limpid == 3 ? "gq" : "bq") + ".mp4";
    }
}
