/*
 * Holds a user id and name together with a list of exam entries, each an ExamListBean of text
 * fields. ExamBean is a plain holder with accessors and a toString that dumps the whole list.
 * ExamListBean entries do not depend on any ExamBean instance and can exist on their own. Nothing
 * validates or parses values, and every field stays null until set.
 */
package com.garvavia.shian.bean;

import java.io.Serializable;
import java.util.List;

public class ExamBean {

    /**
     * Userid and Username keep capital letters, and their setters take same-named parameters, so
     * the this. prefix is required for the assignment to reach the field.
     */
    private String Userid;
    private String Username;
    /**
     * setList stores this reference and getList returns the same one; it is null until set, so
     * code iterating it must check for null.
     */
    private List<ExamListBean> list;

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String Userid) {
        this.Userid = Userid;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String Username) {
        this.Username = Username;
    }

    public List<ExamListBean> getList() {
        return list;
    }

    public void setList(List<ExamListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, so each entry's full sixteen-field dump appears
        // inline, and the output grows with the number of entries.
        return "ExamBean{" +
                "Userid='" + Userid + '\'' +
                ", Username='" + Username + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Static nested class, so an instance holds no reference to an ExamBean (which is not
     * Serializable) and can be serialized on its own.
     */
    public static class ExamListBean implements Serializable {
        /**
         * Sets nothing, so all fields start null.
         */
        public ExamListBean(){

        }
        /**
         * All sixteen fields are Strings, which are Serializable, so Java serialization of an
         * entry writes every field.
         */
        private String cid;
        private String title;
        private String short_title;
        private String title_pic;
        private String type_pic;
        private String content_pic;
        private String author;
        private String class_num;
        private String type;
        private String learn_credit;
        private String exam_id;
        /**
         * Named end_time rather than endDate as in the course detail beans, and kept as unparsed
         * text.
         */
        private String end_time;
        private String exam_url;
        private String desc;
        private String Content;
        private String comment_url;

        public String getComment_url() {
            return comment_url;
        }

        public void setComment_url(String comment_url) {
            this.comment_url = comment_url;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShort_title() {
            return short_title;
        }

        public void setShort_title(String short_title) {
            this.short_title = short_title;
        }

        public String getTitle_pic() {
            return title_pic;
        }

        public void setTitle_pic(String title_pic) {
            this.title_pic = title_pic;
        }

        public String getType_pic() {
            return type_pic;
        }

        public void setType_pic(String type_pic) {
            this.type_pic = type_pic;
        }

        public String getContent_pic() {
            return content_pic;
        }

        public void setContent_pic(String content_pic) {
            this.content_pic = content_pic;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getClass_num() {
            return class_num;
        }

        public void setClass_num(String class_num) {
            this.class_num = class_num;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLearn_credit() {
            return learn_credit;
        }

        public void setLearn_credit(String learn_credit) {
            this.learn_credit = learn_credit;
        }

        public String getExam_id() {
            return exam_id;
        }

        public void setExam_id(String exam_id) {
            this.exam_id = exam_id;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getExam_url() {
            return exam_url;
        }

        public void setExam_url(String exam_url) {
            this.exam_url = exam_url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getContent() {
            return Content;
        }

        /**
         * The parameter is named Content like the field, so this. is needed here; without it the
         * assignment would only rewrite the parameter.
         */
        public void setContent(String Content) {
            this.Content = Content;
        }

        @Override
        public String toString() {
            // Prints all sixteen fields in declaration order, with null shown as null.
            return "ExamListBean{" +
                    "cid='" + cid + '\'' +
                    ", title='" + title + '\'' +
                    ", short_title='" + short_title + '\'' +
                    ", title_pic='" + title_pic + '\'' +
                    ", type_pic='" + type_pic + '\'' +
                    ", content_pic='" + content_pic + '\'' +
                    ", author='" + author + '\'' +
                    ", class_num='" + class_num + '\'' +
                    ", type='" + type + '\'' +
                    ", learn_credit='" + learn_credit + '\'' +
                    ", exam_id='" + exam_id + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", exam_url='" + exam_url + '\'' +
                    ", desc='" + desc + '\'' +
                    ", Content='" + Content + '\'' +
                    ", comment_url='" + comment_url + '\'' +
                    '}';
        }
    }
}
