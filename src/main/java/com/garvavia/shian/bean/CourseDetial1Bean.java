/*
 * Holds one course's detail record as text fields plus lists of nested records, with a getter and
 * setter per field and no logic beyond storage and toString. Every field is null until its setter
 * runs, and nothing here validates, parses or defaults a value. The stream-source list reuses the
 * nested VedioSource of CourseDetialBean, while asset entries use this class's own AssertBean,
 * each carrying VedioType lists for media and audio, and the recommendation list holds KctjBean
 * entries. All nested classes are inner (non-static), so each instance has to be created through
 * an enclosing object.
 */
package com.garvavia.shian.bean;

import java.util.List;

//我的课程  课程详情
public class CourseDetial1Bean {

    private String cid;
    private String title;
    private String short_title;
    private String title_pic;
    private String type_pic;
    private String content_pic;
    private String author;
    /**
     * class_num, learn_credit and price are all kept as String, so any numeric value in them
     * arrives as text; a caller doing arithmetic must convert it and handle null or non-numeric
     * text itself.
     */
    private String class_num;
    private String type;
    private String learn_credit;
    private String exam_id;
    private String course_url;
    private String exam_url;
    private String desc;
    /**
     * The field keeps a capital letter while its accessors are getContent/setContent, so the
     * JavaBeans property name is content; code that maps by field name and code that maps by
     * accessor see different keys. The same holds for Cdn_url and AssetList.
     */
    private String Content;
    /**
     * The element type is the nested class of CourseDetialBean, not the VedioSource declared
     * further down in this file, so a change to CourseDetialBean.VedioSource changes what this
     * list holds.
     */
    private List<CourseDetialBean.VedioSource> Cdn_url;//list 解析的对象使用该类型
    /**
     * Inside this class the simple name AssertBean resolves to the inner AssertBean declared
     * below, because a member class shadows the same-named class in CourseDetialBean; the two are
     * separate types and not interchangeable.
     */
    private List<AssertBean> AssetList;
    private String comment_url;
    private String price;
    private String author_img;
    private String author_posi;
    /**
     * Kept as raw text with no format imposed, so comparing or sorting dates needs parsing by the
     * caller.
     */
    private String endDate;
    //kctj 课程推荐
    private List<KctjBean> kctj;
    //学习时间
    private String date;
    private String status;
    //直播时间
    private String sunTime;
    //回放时间
    private String actwarchTime;
    private String watchTime;
    /**
     * assetName and assetId are standalone strings with no link to the entries in AssetList;
     * setting them does not touch the list, and setting the list does not update them.
     */
    private String assetName;
    private String assetId;


    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public String getActwarchTime() {
        return actwarchTime;
    }

    public void setActwarchTime(String actwarchTime) {
        this.actwarchTime = actwarchTime;
    }

    public String getSunTime() {
        return sunTime;
    }

    public void setSunTime(String sunTime) {
        this.sunTime = sunTime;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits to it show up in this bean; it
     * stays null until setKctj runs.
     */
    public List<KctjBean> getKctj() {
        return kctj;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * are also seen here.
     */
    public void setKctj(List<KctjBean> kctj) {
        this.kctj = kctj;
    }

    public String getComment_url() {
        return comment_url;
    }

    public void setComment_url(String comment_url) {
        this.comment_url = comment_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAuthor_img() {
        return author_img;
    }

    public void setAuthor_img(String author_img) {
        this.author_img = author_img;
    }

    public String getAuthor_posi() {
        return author_posi;
    }

    public void setAuthor_posi(String author_posi) {
        this.author_posi = author_posi;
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

    public String getCourse_url() {
        return course_url;
    }

    public void setCourse_url(String course_url) {
        this.course_url = course_url;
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
     * The parameter is lowercase content, so the bare name Content on the left refers to the
     * field; naming the parameter Content would shadow the field and make this a self-assignment.
     */
    public void setContent(String content) {
        Content = content;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this bean.
     */
    public List<CourseDetialBean.VedioSource> getCdn_url() {
        return Cdn_url;
    }

    public void setCdn_url(List<CourseDetialBean.VedioSource> cdn_url) {
        Cdn_url = cdn_url;
    }

    public List<AssertBean> getAssetList() {
        return AssetList;
    }

    /**
     * Stores the list reference as given; the lowercase parameter name keeps the bare AssetList
     * pointing at the field.
     */
    public void setAssetList(List<AssertBean> assetList) {
        AssetList = assetList;
    }

    @Override
    public String toString() {
        // Builds a one-line dump by string concatenation, so null fields print as null and the
        // lists print through List.toString, which calls each element's toString. The output
        // covers cid through endDate plus Cdn_url and AssetList; kctj, date, status, sunTime,
        // actwarchTime, watchTime, assetName and assetId are not included, and the label reads
        // CourseDetialBean, the same label CourseDetialBean's own dump uses.
        return "CourseDetialBean{" +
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
                ", course_url='" + course_url + '\'' +
                ", exam_url='" + exam_url + '\'' +
                ", desc='" + desc + '\'' +
                ", Content='" + Content + '\'' +
                ", comment_url='" + comment_url + '\'' +
                ", price='" + price + '\'' +
                ", author_img='" + author_img + '\'' +
                ", author_posi='" + author_posi + '\'' +
                ", endDate='" + endDate + '\'' +
                ", Cdn_url=" + Cdn_url +
                ", AssetList=" + AssetList +
                '}';
    }

    /**
     * This is an inner (non-static) class, so a new instance needs an enclosing CourseDetial1Bean,
     * as in bean.new VedioSource(), and it keeps a hidden reference to that object. Its four
     * fields are plain text with no checks.
     */
    public class VedioSource {

        private String title;
        private String cdn_default;
        private String coded;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCoded() {
            return coded;
        }

        public void setCoded(String coded) {
            this.coded = coded;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCdn_default() {
            return cdn_default;
        }

        public void setCdn_default(String cdn_default) {
            this.cdn_default = cdn_default;
        }

        @Override
        public String toString() {
            return "VedioSource{" +
                    "title='" + title + '\'' +
                    ", cdn_default='" + cdn_default + '\'' +
                    ", coded='" + coded + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * This is one entry type for AssetList. Because it is an inner class, it is created through an
     * enclosing CourseDetial1Bean, and its VedioType entries in turn need an enclosing AssertBean
     * instance.
     */
    public class AssertBean {
        /**
         * Declared apart from the other fields but handled the same way: it stays text, and
         * toString prints it after desc.
         */
        private String time_length;

        public String getTime_length() {
            return time_length;
        }

        public void setTime_length(String time_length) {
            this.time_length = time_length;
        }

        private String cid;
        private String title;
        private String short_title;
        private String chapter;
        private String title_pic;
        private String type_pic;
        private String content_pic;
        private String author;
        private String exam_id;
        private String desc;
        /**
         * Media and Audio share the VedioType element type; nothing ties the sizes or order of the
         * two lists together.
         */
        private List<VedioType> Media;
        private List<VedioType> Audio;

        public List<VedioType> getAudio() {
            return Audio;
        }

        public void setAudio(List<VedioType> audio) {
            Audio = audio;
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

        public String getChapter() {
            return chapter;
        }

        public void setChapter(String chapter) {
            this.chapter = chapter;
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

        public String getExam_id() {
            return exam_id;
        }

        public void setExam_id(String exam_id) {
            this.exam_id = exam_id;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public List<VedioType> getMedia() {
            return Media;
        }

        public void setMedia(List<VedioType> media) {
            Media = media;
        }

        @Override
        public String toString() {
            // Media and Audio are appended through List.toString, so the nested VedioType dumps
            // appear inline, and a null list prints as null.
            return "AssertBean{" +
                    "cid='" + cid + '\'' +
                    ", title='" + title + '\'' +
                    ", short_title='" + short_title + '\'' +
                    ", chapter='" + chapter + '\'' +
                    ", title_pic='" + title_pic + '\'' +
                    ", type_pic='" + type_pic + '\'' +
                    ", content_pic='" + content_pic + '\'' +
                    ", author='" + author + '\'' +
                    ", exam_id='" + exam_id + '\'' +
                    ", desc='" + desc + '\'' +
                    ", time_length='" + time_length + '\'' +
                    ", Media=" + Media +
                    ", Audio=" + Audio +
                    '}';
        }

        /**
         * Nested two levels deep, so construction needs an AssertBean, which itself needs a
         * CourseDetial1Bean. is_download is kept as text and is not converted to any other type
         * here.
         */
        public class VedioType {

            private String title;
            private String url;
            private String is_download;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getIs_download() {
                return is_download;
            }

            public void setIs_download(String is_download) {
                this.is_download = is_download;
            }

            @Override
            public String toString() {
                return "VedioType{" +
                        "title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        ", is_download='" + is_download + '\'' +
                        '}';
            }
        }
    }
    //课程推荐
    public class KctjBean {
        /**
         * These are the entries of the kctj list. As an inner class, each needs an enclosing
         * CourseDetial1Bean; title, typeImg and url are stored without checks.
         */
        private String title;
        private String typeImg;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTypeImg() {
            return typeImg;
        }

        public void setTypeImg(String typeImg) {
            this.typeImg = typeImg;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "KctjBean{" +
                    "title='" + title + '\'' +
                    ", typeImg='" + typeImg + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
