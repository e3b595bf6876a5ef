/*
 * Holds four count-like values as text, with a getter and setter each and a toString that prints
 * all four; nothing parses them, so numeric use needs conversion by the caller.
 */
package com.garvavia.shian.bean;

public class CourseOtherBean {

    private String ClassCount;
    private String CompleteNum;
    private String Credits;
    private String CertificateNum;

    public String getClassCount() {
        return ClassCount;
    }

    /**
     * Each parameter shares its field's name, so the this. prefix is what makes these setters
     * write the field instead of reassigning their own argument.
     */
    public void setClassCount(String ClassCount) {
        this.ClassCount = ClassCount;
    }

    public String getCompleteNum() {
        return CompleteNum;
    }

    public void setCompleteNum(String CompleteNum) {
        this.CompleteNum = CompleteNum;
    }

    public String getCredits() {
        return Credits;
    }

    public void setCredits(String Credits) {
        this.Credits = Credits;
    }

    public String getCertificateNum() {
        return CertificateNum;
    }

    public void setCertificateNum(String CertificateNum) {
        this.CertificateNum = CertificateNum;
    }

    @Override
    public String toString() {
        return "CourseOtherBean{" +
                "ClassCount='" + ClassCount + '\'' +
                ", CompleteNum='" + CompleteNum + '\'' +
                ", Credits='" + Credits + '\'' +
                ", CertificateNum='" + CertificateNum + '\'' +
                '}';
    }
}
