/*
 * Immutable group/child position pair used as a set key; equals and hashCode compare both indexes.
 */
package com.learn.sxzjpx.bean;

/**
 * 下载管理中选中的条目
 */
public class DownloadCheckBean {
    public final int groupIndex;
    public final int childIndex;

    public DownloadCheckBean(int groupIndex, int childIndex) {
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadCheckBean && ((DownloadCheckBean) o).groupIndex == groupIndex
                && ((DownloadCheckBean) o).childIndex == childIndex;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2) hashes to 33 and so does (0, 33); equals still tells the two apart.
        return groupIndex * 31 + childIndex;
    }
}
