/*
 * Describes one downloadable video section: course display data, the download address, the local
 * save path and progress counters. Only currentposition, vediolength and downState have setters,
 * so they alone change after construction. DownDao writes every field to one table row and
 * rebuilds the object from it in constructor order.
 */
package com.garvavia.shian.bean;

import java.io.Serializable;

/**
 * 离线下载的一节视频：课程信息、下载地址、保存路径和下载进度
 */
public class VedioDownloadInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String course_id;
    private String course_name;
    private String newsAbstract;
    private String newsPic;
    private String subTitle;
    /** 章节cid + "_" + 用户名 */
    private String subCourse_id;
    private String shortTitle;
    /** 下载地址，也是下载管理中的键 */
    private String playpath;
    private String savepath;
    /** 已下载字节数 */
    private long currentposition;
    /** 文件总字节数 */
    private long vediolength;
    /** 0 等待 1 排队 2 下载中 3 暂停 4 出错 5 完成 */
    private int downState;
    /**
     * position is stored and restored unchanged by DownDao and has no setter.
     */
    private int position;

    /**
     * The parameter order matches DownDao's COLUMNS, so cursor indexes 0 to 12 line up with these
     * parameters; reordering either side scrambles every restored record.
     */
    public VedioDownloadInfo(String course_id, String course_name, String newsAbstract, String newsPic,
                             String subTitle, String subCourse_id, String shortTitle, String playpath,
                             String savepath, long currentposition, long vediolength, int downState, int position) {
        this.course_id = course_id;
        this.course_name = course_name;
        this.newsAbstract = newsAbstract;
        this.newsPic = newsPic;
        this.subTitle = subTitle;
        this.subCourse_id = subCourse_id;
        this.shortTitle = shortTitle;
        this.playpath = playpath;
        this.savepath = savepath;
        this.currentposition = currentposition;
        this.vediolength = vediolength;
        this.downState = downState;
        this.position = position;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubCourse_id() {
        return subCourse_id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getPlaypath() {
        return playpath;
    }

    public String getSavepath() {
        return savepath;
    }

    /**
     * Progress is currentposition / vediolength, for example 5,242,880 of 20,971,520 bytes is 25%.
     * A zero length must be checked before dividing.
     */
    public long getCurrentposition() {
        return currentposition;
    }

    public void setCurrentposition(long currentposition) {
        this.currentposition = currentposition;
    }

    public long getVediolength() {
        return vediolength;
    }

    public void setVediolength(long vediolength) {
        this.vediolength = vediolength;
    }

    public int getDownState() {
        return downState;
    }

    /**
     * DownDao splits finished from unfinished records by this value: getInfosInState(5) returns
     * the finished rows and getInfosNotInState(5) returns the rest.
     */
    public void setDownState(int downState) {
        this.downState = downState;
    }

    public int getPosition() {
        return position;
    }
}
