package com.garvavia.shian.http;

import com.garvavia.shian.AppTestRunner;
import com.garvavia.shian.bean.CodeBean;
import com.garvavia.shian.bean.CodeConfigBean;
import com.garvavia.shian.bean.CodeLoginBean;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.CourseProgressBean;
import com.garvavia.shian.bean.IsLoginBean;
import com.garvavia.shian.bean.LogoutBean;
import com.garvavia.shian.bean.RegisterGetcodeBean;
import com.garvavia.shian.bean.SetPassBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.entitys.SubHttpResult;
import com.garvavia.shian.utils.ConvertToBean;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

import rx.Subscriber;

import static com.garvavia.shian.TestSupport.PORTAL;
import static com.garvavia.shian.TestSupport.await;
import static com.garvavia.shian.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The network joins the sign-in and course jobs rest on, called as the screens call them. */
@RunWith(AppTestRunner.class)
public class HttpMethodsTest {

    private final HttpMethods http = HttpMethods.getInstance(null);

    private CodeLoginBean login(String phone, String password, String code) throws Exception {
        return await((Subscriber<CodeLoginBean> s) -> http.getLogin(s, phone, password, code));
    }

    private String online(String token) throws Exception {
        return await((Subscriber<IsLoginBean> s) -> HttpMethods.getInstance(token).isLoginOnline(s, token)).getUserName();
    }

    @Test
    public void configCarriesEncryptedKeysAndVersion() throws Exception {
        CodeConfigBean config = await((Subscriber<CodeConfigBean> s) -> http.getConfig(s));
        AESHelper aes = new AESHelper();
        assertEquals(PORTAL.txKey(), aes.decrypt(config.getTC_MD5()));
        assertEquals(PORTAL.wsKey(), aes.decrypt(config.getWS_MD5()));
        assertEquals("http://www.portal.example/download/shian.apk", config.getVERSIONUPDATE().getANDROID().getURL());
        assertNotNull(config.getVERSIONUPDATE().getANDROID().getVERSION_IN());
    }

    @Test
    public void signInIsOnlineUntilLogout() throws Exception {
        String phone = "13710000101";
        String token = signIn(phone, "pass01");
        assertNotNull(token);
        assertEquals(phone, online(token));

        String json = ConvertToBean.getLoginParims("00000000000", phone, "pass01", "android");
        LogoutBean out = await((Subscriber<LogoutBean> s) -> HttpMethods.getInstance(token).logout(s, json));
        assertTrue(new AESHelper().decrypt(out.getCodeMsg()).contains(phone));
        assertEquals("0", online(token));
    }

    @Test
    public void wrongPasswordOrCodeIsRefused() throws Exception {
        String phone = "13710000102";
        signIn(phone, "pass02");
        CodeLoginBean badPass = login(phone, "nope", "");
        assertEquals("用户名或密码错误", badPass.getContent().getMsg());
        assertNull(badPass.getCodeMsg());

        String wrong = "000000".equals(PORTAL.smsCode(phone)) ? "111111" : "000000";
        CodeLoginBean badCode = login(phone, "pass02", wrong);
        assertEquals("验证码错误", badCode.getContent().getMsg());
        assertNull(badCode.getCodeMsg());
    }

    @Test
    public void findPasswordCodeDecryptsToSentCode() throws Exception {
        String phone = "13710000103";
        signIn(phone, "pass03");
        CodeBean sent = findPassCode(phone);
        assertEquals(phone, sent.getMobile());
        assertEquals(PORTAL.smsCode(phone), sent.getCode());
        // an unregistered phone gets no code, which FindActivity treats as a refusal
        assertEquals("", findPassCode("13710000199").getCode());
    }

    private CodeBean findPassCode(String phone) throws Exception {
        String json = ConvertToBean.getLoginParims("00000000000", phone, "", "android");
        RegisterGetcodeBean bean = await((Subscriber<RegisterGetcodeBean> s) -> http.FindPassGetcode(s, json));
        return new Gson().fromJson(new AESHelper().decrypt(bean.getCodeMsg()), CodeBean.class);
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        String phone = "13710000104";
        signIn(phone, "old104");
        SetPassBean wrongOld = await((Subscriber<SetPassBean> s) -> http.reSetPass(s, phone, "bad104", "new104"));
        assertEquals("1", wrongOld.getStatus());
        assertEquals("原密码错误", wrongOld.getMsg());

        SetPassBean reset = await((Subscriber<SetPassBean> s) -> http.reSetPass(s, phone, "old104", "new104"));
        assertEquals("0", reset.getStatus());
        CodeLoginBean ok = login(phone, "new104", "");
        assertEquals("登录成功", ok.getContent().getMsg());
        assertNotNull(ok.getCodeMsg());
        assertEquals("用户名或密码错误", login(phone, "old104", "").getContent().getMsg());
    }

    @Test
    public void courseDetailHasChaptersLessonsAndLines() throws Exception {
        CourseDetialBean course = await((Subscriber<CourseDetialBean> s) ->
                http.getCourseDetial(s, "http://www.portal.example/course/101.jspx"));
        assertEquals("101", course.getCid());
        assertEquals("食品安全基础知识", course.getTitle());
        assertEquals("http://www.portal.example/h5/comment.html?cid=101", course.getComment_url());
        assertEquals(2, course.getCdn_url().size());
        assertEquals("http://cdn1.portal.example", course.getCdn_url().get(0).getUrl());
        assertEquals("ws", course.getCdn_url().get(0).getCoded());
        assertEquals("tc", course.getCdn_url().get(1).getCoded());
        List<CourseDetialBean.AssertBean> assets = course.getAssetList();
        assertEquals("0", assets.get(0).getChapter());
        assertEquals("1011", assets.get(1).getCid());
        assertEquals("1", assets.get(1).getChapter());
        assertEquals("/vod/101/1011_hd.mp4", assets.get(1).getMedia().get(0).getUrl());
        assertEquals("1", assets.get(1).getMedia().get(0).getIs_download());
    }

    @Test
    public void playRecordsGiveProgressAndResumePoint() throws Exception {
        String token = signIn("13710000105", "pass05");
        post(token, "1011", "300", "300");
        post(token, "1012", "300", "40");
        post(token, "1012", "300", "95");

        CourseProgressBean progress = await((Subscriber<CourseProgressBean> s) ->
                HttpMethods.getInstance(token).getCourseProgress(s, "101"));
        Map<String, CourseProgressBean.ProgressBean> list = progress.getList();
        assertEquals("1", list.get("1011").getStatus());
        assertEquals("0", list.get("1012").getStatus());
        assertFalse(list.containsKey("1013"));

        CourseDetialBean last = await((Subscriber<CourseDetialBean> s) -> HttpMethods.getInstance(token).postCourseData(s,
                "http://api.example:8083/shian_app_getOneRecord.jspx?contentId=101&assetid=1012"));
        assertEquals("95", last.getWatchTime());
    }

    // builds and sends the record as VideoCourseDetialActivity.postUserWatcher does
    private void post(String token, String assetId, String sumTime, String watchTime) throws Exception {
        JSONObject jj = new JSONObject();
        jj.put("key", System.currentTimeMillis() + "123");
        jj.put("contentId", "101");
        jj.put("contentName", "食品安全基础知识");
        jj.put("assetsId", assetId);
        jj.put("assetsName", "lesson " + assetId);
        jj.put("sumTime", sumTime);
        jj.put("watchTime", watchTime);
        jj.put("actwatchTime", watchTime);
        jj.put("playTime", watchTime);
        String data = new AESHelper().encrypt(jj.toString());
        SubHttpResult result = await((Subscriber<SubHttpResult> s) -> HttpMethods.getInstance(token).postCoursePlayData(s, data));
        assertTrue(result.toString(), result.toString().contains("status='0'"));
    }
}
