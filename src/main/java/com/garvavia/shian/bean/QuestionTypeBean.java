/*
 * An empty bean type in the com.garvavia.shian.bean package, declared without any members.
 */
package com.garvavia.shian.bean;

/**
 * Declares no fields, methods or constructors, so instances carry no data.
 */
public class QuestionTypeBean {
}
