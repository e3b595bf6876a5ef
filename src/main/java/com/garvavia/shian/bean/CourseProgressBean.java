/*
 * Maps each section cid to a ProgressBean holding status and watch time, both as strings; only
 * status has a getter, so watchTime appears only in toString output.
 */
package com.garvavia.shian.bean;

import java.util.Map;

/**
 * 课程各节的学习进度，按节的cid索引
 */
public class CourseProgressBean {

    private Map<String, ProgressBean> list;

    public Map<String, ProgressBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "CourseProgressBean{list=" + list + '}';
    }

    public static class ProgressBean {

        /**
         * "0"：已开始未学完，其他：已学完
         */
        private String status;
        private String watchTime;

        public String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "{status='" + status + "', watchTime='" + watchTime + "'}";
        }
    }
}
