/*
 * Status codes and the stored fields of one download. status holds one of the STATUS_ constants
 * and is saved as a plain integer, so existing rows depend on these numbers staying as they are.
 */
package com.learn.sxzjpx.download;

import java.io.Serializable;

/**
 * One downloadable file of a course item.
 */
public class DownloadInfo implements Serializable {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_FINISH = 5;

    public String targ_id;//course_no + "_" + identifierref
    public String course_no;
    public String url;
    public String file_path;
    public int status;
    public long current_size, total_size;
}
