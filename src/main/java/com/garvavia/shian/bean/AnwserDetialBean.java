/*
 * Holds an answer summary: an int point score, which defaults to 0, and a map from the int
 * question-type code to that type's QuestionTypeBean; toString prints both.
 */
package com.garvavia.shian.bean;

import java.util.Map;

public class AnwserDetialBean {

	@Override
	public String toString() {
		return "AnwserDetialBean{" +
				"point=" + point +
				", typeDetial=" + typeDetial +
				'}';
	}

	private int point;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public Map<Integer, QuestionTypeBean> getTypeDetial() {
		return typeDetial;
	}

	public void setTypeDetial(Map<Integer, QuestionTypeBean> typeDetial) {
		this.typeDetial = typeDetial;
	}

	//map的key是int类型的题型type
	private Map<Integer, QuestionTypeBean> typeDetial;
}
