/*
 * Login reply with a mapper that builds a CodeLoginBean. With data present, the token becomes
 * CodeMsg and a LoginBean gets msg, avatar and userId. With data null, only a LoginBean carrying
 * msg and two nulls is set, and CodeMsg is not touched.
 */
package com.garvavia.shian.bean.newapi;

import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.bean.LoginBean;

/**
 * 登录的返回，成功时data带会话token、头像和用户id
 */
public class CodeLoginBeanNewApi extends BaseBeanNewApi {

    public Data data;

    public CodeLoginBean mapper() {
        CodeLoginBean codeLoginBean = new CodeLoginBean();
        if (data != null) {
            codeLoginBean.setCodeMsg(data.token);
            codeLoginBean.setContent(new LoginBean(msg, data.avatar, data.userId));
        } else {
            codeLoginBean.setContent(new LoginBean(msg, null, null));
        }
        return codeLoginBean;
    }

    public static class Data {
        public String token;
        public String avatar;
        public String userId;
    }
}
