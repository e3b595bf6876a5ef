/*
 * An empty class: it declares no fields or methods at all.
 */
package com.garvavia.shian.bean;

public class ExamQuestionBean {
}
