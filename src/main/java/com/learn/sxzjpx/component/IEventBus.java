/*
 * Declares the event payload classes that course components post to each other: course requests,
 * course and SCORM data, directory clicks, chapter counts, network changes, downloads and page
 * switches. As members of an interface, all of these classes are implicitly public and static, so
 * each can be created without an outer instance. Several extend BaseEvs, which carries one generic
 * object; those that extend it without a type argument see that object as Object. Empty classes
 * carry no data and signal only through their type.
 */
package com.learn.sxzjpx.component;

import com.learn.sxzjpx.bean.CourseBean;
import com.learn.sxzjpx.bean.ScormBean;
import com.learn.sxzjpx.download.DownloadInfo;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Event回调第一个，重新请求课程数据，进行播放
 */
public interface IEventBus {
    /**
     * 课程请求参数
     */
    class EvsCourseRequest implements Serializable {
        public RequestParams params;

        public int type;//1第一次进入，2，手动刷新，3，章节切换
        public boolean isSaveDatabase;//是否刷新数据库保存的数据

        /**
         * Sets only params; type stays 0 and isSaveDatabase stays false until the caller assigns
         * them.
         */
        public EvsCourseRequest(RequestParams params) {
            this.params = params;
        }
    }

    /**
     * 课程播放列表触发
     */
    class EvsCoursePlayList {
        /**
         * There is no constructor, so both fields are null until the sender fills them.
         */
        public EvsCourseData evsCourseData;
        public EvsCourseDirItemClick evsCourseDirItemClick;
    }

    /**
     * 课程数据
     */
    class EvsCourseData {
        public CourseBean courseBean;
        public ScormBean scormBean;

        public EvsCourseData(CourseBean courseBean, ScormBean scormBean) {
            this.courseBean = courseBean;
            this.scormBean = scormBean;
        }
    }

    /**
     * 课程目录点击参数
     */
    class EvsCourseDirItemClickPlay extends BaseEvs {
        public int group;
        public int child;

        /**
         * The implicit super() call uses BaseEvs's no-argument constructor, so object stays null
         * and only group and child carry data.
         */
        public EvsCourseDirItemClickPlay(int group, int child) {
            this.group = group;
            this.child = child;
        }
    }

    /**
     * 课程章节更新
     */
    class EvsChapterNum {
        /**
         * Counts are Strings to match CourseBean and JsonCourseSyncBean.Data, so an event can be
         * built straight from a sync Data entry.
         */
        public String chapter_total;
        public String chapter_completed;
        public int course_id;
        public List<CourseBean.ChaptersBean> chapters;

        public EvsChapterNum(String chapter_total, String chapter_completed, int course_id, List<CourseBean.ChaptersBean> chapters) {
            this.chapter_total = chapter_total;
            this.chapter_completed = chapter_completed;
            this.course_id = course_id;
            this.chapters = chapters;
        }
    }

    /**
     * 网络变化
     */
    class EvsNetChange {
        /**
         * Constants exist only for values 1 and 2; value 0 (no network) is the int default.
         */
        public int type;//0，无网，1，任何网络（下载课程），2，wifi（播放课程）
        public static final int TYPE_DOWNLOAD = 1;//任何网络状态（下载）
        public static final int TYPE_PLAY = 2;//Wifi（播放）
    }

    /**
     * 课程个别进度更新
     */
    class EvsCourseScormProgress {
        public CourseBean courseBean;
        public ScormBean scormBean;
        public int group;
        public int child;

        public EvsCourseScormProgress(CourseBean courseBean, ScormBean scormBean, int group, int child) {
            this.courseBean = courseBean;
            this.scormBean = scormBean;
            this.group = group;
            this.child = child;
        }
    }


    /**
     * 课程是否验证
     */
    class EvsIsCourseCheck extends BaseEvs<Boolean> {
        /**
         * The boolean is autoboxed to Boolean and stored in object.
         */
        public EvsIsCourseCheck(boolean isCheckData) {
            super(isCheckData);
        }
    }

    /**
     * 课程是否播放
     */
    class EvsIsPlayCourse {

    }

    /**
     * 点击目录，相应Item
     */
    class EvsCourseDirItemClick extends BaseEvs {
        public int group;
        public int child;
        public boolean isPlayer;

        /**
         * With this constructor isPlayer keeps its default of false.
         */
        public EvsCourseDirItemClick(int group, int child) {
            this.group = group;
            this.child = child;
        }

        /**
         * Delegates to the two-argument constructor for group and child, then sets isPlayer.
         */
        public EvsCourseDirItemClick(int group, int child, boolean isPlayer) {
            this(group, child);
            this.isPlayer = isPlayer;
        }
    }

    /**
     * 切换页面
     */
    class EvsObject extends BaseEvs {
        /**
         * Has a single value, so every EvsObject currently targets the personal center page.
         */
        public enum TYPE {
            Person_Centent//个人中心
        }

        public TYPE type;

        public EvsObject(TYPE type) {
            this.type = type;
        }
    }


    class EvsCourseListUpdate extends BaseEvs {


    }

    /**
     * 被验证对象
     */
    class EvsCourseBeanCheck {

    }

    /**
     * 下载课程发生变化的时候
     */
    class EvsCourseDownloadChange extends BaseEvs<DownloadInfo> {
        /**
         * The changed DownloadInfo is carried in the inherited object field.
         */
        public EvsCourseDownloadChange(DownloadInfo object) {
            super(object);
        }
    }

    /**
     * 退出课程
     */
    class EvsCheckOutCourse {

    }

    /**
     * 课程列表刷新
     */
    class EvsCourse {
    }

    /**
     * EventBus基类
     *
     * @param <T>
     */
    class BaseEvs<T> {
        public T object;

        /**
         * Leaves object null; subclasses that call this constructor carry their data in their own
         * fields.
         */
        public BaseEvs() {

        }

        public BaseEvs(T object) {
            this.object = object;
        }
    }
}
