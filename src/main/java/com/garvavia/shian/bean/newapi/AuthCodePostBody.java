/*
 * Request body for a verification code call: the phone number and the code.
 */
package com.garvavia.shian.bean.newapi;

public class AuthCodePostBody {
    public String mobile;
    public String code;
}
