/*
 * Serializable model of a course list: a user id and name plus a list of CourseListBean entries.
 * Each entry has its own fields, a list of VedioSource items and a list of AssertBean items, and
 * each AssertBean holds two lists of VedioType items. The nested types are inner, non-static
 * classes. An instance can only be built with an enclosing instance, and it keeps a hidden
 * reference to that instance, so serializing a nested object also writes its enclosing objects.
 * Every scalar, including counts and flags, is stored as a String, and each list stays null until
 * it is set.
 */
package com.garvavia.shian.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表信息
 */
public class CourseBean implements Serializable {
	private String Userid;
	private String Username;
	/*
	 * {"cid":"297954",	课程编号
	 * "title":"",课程标题
	 * "short_title":"",
	 * "title_pic":"/IMAGE/200/70/c50edeb89c3048b1988256ce11f6d2a5_45.JPG",
	 * "content_pic"
	 * :"/IMAGE/200/70/c50edeb89c3048b1988256ce11f6d2a5_45.JPG",
	 * "author":"",
	 * "class_num":"0",
	 * "type":"V",
	 * "exam_id":"d42abdf0232f11e59c68005056a0xxxx",
	 * "end_time":"2016-10-1",
	 * "exam_url":"", "desc":"这里是专题的描述",
	 * "Content":"/upload/course/5/39/3979/boduo011.jpeg",
	 * "Comment_url":"/k_module/mvapp/service/comment.do",
	 * "Cdn_url":[{"Title"
	 * :"通用版本","Default":"1","Code":"*","URL":""}]
	 * ,"AssetList":[{"cid":"127774","title":"专题介绍","short_title":"","chapter"
	 * :"","title_pic":"","type_pic":"/IMAGE/200/70/c50edeb89c3048b1988256ce11f6d2a5_45.JPG","content_pic":"","author":"","exam_id":"","desc":"","time_length":"0","Meida":
	 * [{"Title":"通用版本("
	 * :"IS_DOWNLOAD","Compatibility":"/Flows/26/297934.flv"
	 * },{"Is_download"
	 * :"1","Title":"Android专用","Compatibility":"/Android/mp4/175/175310.mp4"
	 * },{"Is_download":"1","Title":"IOS专用","Compatibility":
	 * "/IPhone/mp4/175/175310.mp4"}],"Content":"/Html/K_Content/38/127774.htm"
	 * }]} }
	 */
	private List<CourseListBean> list;

	
	public String getUserid() {
		return Userid;
	}

	public void setUserid(String userid) {
		Userid = userid;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	/**
	 * Returns the stored list itself, or null when none was set, so callers must check before
	 * iterating.
	 */
	public List<CourseListBean> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here.
	 */
	public void setList(List<CourseListBean> list) {
		this.list = list;
	}

	/**
	 * As an inner class, each CourseListBean is bound to one CourseBean; Java serialization of an
	 * entry writes that CourseBean too, which works because it is Serializable.
	 */
	public class CourseListBean implements Serializable {

		public String getComment_url() {
			return comment_url;
		}

		public void setComment_url(String comment_url) {
			this.comment_url = comment_url;
		}

		/**
		 * The identifier is text, "297954" in the sample, so compare it with equals rather than
		 * ==.
		 */
		private String cid;
		private String title;
		private String short_title;
		private String title_pic;
		private String type_pic;
		private String content_pic;
		private String author;
		/**
		 * class_num and learn_credit hold numbers as text, "0" in the sample above; parse them
		 * before doing arithmetic and expect null when they were never set.
		 */
		private String class_num;
		private String type;// 1, V-视频课程; R-文档；T-文本；S-评测； E-考试
		private String learn_credit;
		/**
		 * Can be an empty string as well as null, as the asset sample shows, so check both before
		 * using it.
		 */
		private String exam_id;
		/**
		 * Kept as the raw string; no date parsing happens here.
		 */
		private String end_time;
		private String exam_url;
		private String desc;
		private String Content;
		private String comment_url;
		/**
		 * The list of alternative sources may be null or empty, so callers that iterate it must
		 * handle both.
		 */
		private List<VedioSource> Cdn_url;
		private List<AssertBean> AssetList;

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

		public void setContent(String content) {
			Content = content;
		}

		public List<VedioSource> getCdn_url() {
			return Cdn_url;
		}

		public void setCdn_url(List<VedioSource> cdn_url) {
			Cdn_url = cdn_url;
		}

		public List<AssertBean> getAssetList() {
			return AssetList;
		}

		public void setAssetList(List<AssertBean> assetList) {
			AssetList = assetList;
		}

		/**
		 * Nested two levels deep, so creating a VedioSource needs a CourseListBean instance, and
		 * through it a CourseBean.
		 */
		public class VedioSource implements Serializable {
			/** {"Title":"通用版本","Default":"1","Code":"*","URL":"xx.m3u8"} */
			private String title;
			/**
			 * Flag kept as text, "1" in the sample above; this class does not interpret it.
			 */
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

			/**
			 * Prints all four fields, with null values shown as the word null.
			 */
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

		// 如果是专题需要解析下面的
		public class AssertBean implements Serializable {
			/*{"cid":"127774",
			"title":"专题介绍",
			"short_title":"",
			"chapter":"",
			"title_pic":"",
			"type_pic":"/IMAGE/200/70/c50edeb89c3048b1988256ce11f6d2a5_45.JPG",
			"content_pic":"",
			"author":"",
			"exam_id":"",
			"desc":"",
			"time_length":"0",
			"Meida": [{"Title":"通用版本(","Compatibility":"/Flows/26/297934.flv"},
					{"Is_download":"1","Title":"Android专用","Compatibility":"/Android/mp4/175/175310.mp4"},
					{"Is_download":"1","Title":"IOS专用","Compatibility":"/IPhone/mp4/175/175310.mp4"}],
			"Content":"/Html/K_Content/38/127774.htm"}*/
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
			 * Duration kept as text, "0" in the sample; convert it before comparing lengths
			 * numerically.
			 */
			private String time_length;
			/**
			 * Media and IOS_Media are separate lists of the same VedioType; each has its own
			 * accessors, and either can be null on its own.
			 */
			private List<VedioType> Media;
			private List<VedioType> IOS_Media;

			public List<VedioType> getIOS_Media() {
				return IOS_Media;
			}

			public void setIOS_Media(List<VedioType> IOS_Media) {
				this.IOS_Media = IOS_Media;
			}

			/**
			 * Declared after the accessors but otherwise an ordinary field, null until set.
			 */
			private String Content;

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

			public String getTime_length() {
				return time_length;
			}

			public void setTime_length(String time_length) {
				this.time_length = time_length;
			}

			public List<VedioType> getMedia() {
				return Media;
			}

			/**
			 * The parameter is named meida but it sets the Media field.
			 */
			public void setMedia(List<VedioType> meida) {
				Media = meida;
			}

			public String getContent() {
				return Content;
			}

			public void setContent(String content) {
				Content = content;
			}

			/**
			 * Includes both media lists, which print through VedioType.toString for each element.
			 */
			@Override
			public String toString() {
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
						", IOS_Media=" + IOS_Media +
						", Content='" + Content + '\'' +
						'}';
			}

			// 视频播放的类
			public class VedioType implements Serializable {
				/**
				 * {"Title":"通用版本(","Compatibility":"/Flows/26/297934.flv"},
				 * {"Is_download":"1","Title":"Android专用","Compatibility":
				 * "/Android/mp4/175/175310.mp4"},
				 * {"Is_download":"1","Title":"IOS专用","Compatibility":
				 * "/IPhone/mp4/175/175310.mp4"}
				 */
				private String is_download;
				private String title;
				private String url;

				/**
				 * Download flag kept as text, "1" in the samples; it stays null unless set.
				 */
				public String getIs_download() {
					return is_download;
				}

				public void setIs_download(String is_download) {
					this.is_download = is_download;
				}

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

		/**
		 * Calls toString on every VedioSource and AssertBean, so the output grows with the size of
		 * both lists.
		 */
		@Override
		public String toString() {
			return "CourseListBean{" +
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
					", Cdn_url=" + Cdn_url +
					", AssetList=" + AssetList +
					'}';
		}
	}




	/**
	 * Printing a CourseBean prints every entry and every nested media item beneath it.
	 */
	@Override
	public String toString() {
		return "CourseBean{" +
				"Userid='" + Userid + '\'' +
				", Username='" + Username + '\'' +
				", list=" + list +
				'}';
	}
}
