/*
 * Password change request body: phone number, old password and new password.
 */
package com.garvavia.shian.bean.newapi;

public class UpdatePasswdPostBody {
    public String mobile;
    /**
     * 原密码和新密码，都是MD5后的值
     */
    public String password;
    public String newPassword;
}
