/*
 * Builds video play and download URLs from a list of CDN sources. It picks a source, appends the
 * media path to the source's base URL, and for signed sources adds a query string. PlayCDNUrl
 * computes that query string from a key read from the config SharedPreferences. The file also
 * decodes Base64 text as UTF-8 and takes file names from URLs.
 */
package com.garvavia.shian.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.code.PlayCDNUrl;
import com.garvavia.shian.constants.SPConstant;

import java.nio.charset.Charset;
import java.util.List;

public class StringUtils {

    public static String getFromBase64(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * 线路一：默认CDN（cdn_default为"1"）+ 媒体路径 + 鉴权串
     */
    public static String getDefaultPlayPath(String mediaUrl, List<CourseDetialBean.VedioSource> cdn, Context context) {
        return getPlayPath(mediaUrl, getDefaultCdn(cdn), context);
    }

    /**
     * 线路二：另一个CDN，没有时仍用默认CDN
     */
    public static String getChangePlayPath(String mediaUrl, List<CourseDetialBean.VedioSource> cdn, Context context) {
        // The first source in list order that is not the default object is chosen. With only one
        // source, the default stays.
        CourseDetialBean.VedioSource source = getDefaultCdn(cdn);
        for (CourseDetialBean.VedioSource other : cdn) {
            if (other != source) {
                source = other;
                break;
            }
        }
        return getPlayPath(mediaUrl, source, context);
    }

    /**
     * 下载地址：默认CDN + 媒体路径 + 下载鉴权串，媒体路径为空时返回""
     */
    public static String getDownPath(String mediaUrl, List<CourseDetialBean.VedioSource> cdn) {
        if ("".equals(mediaUrl)) {
            return "";
        }
        // Download links are signed with the WS key through getDowmloadString whatever the
        // source's coded value is, and the preferences come from the application context.
        String url = getDefaultCdn(cdn).getUrl() + mediaUrl;
        return url + "?" + PlayCDNUrl.getDowmloadString(url, getConfig(SAApplication.getContext())
                .getString(SPConstant.CONFIG_SP_WS_KEY, null));
    }

    /**
     * 地址中最后一个"/"之后的文件名，不含参数
     */
    public static String getFileName(String url) {
        // For example, "a/b/c.mp4?t=1" first loses "?t=1" and then returns "c.mp4". A string with
        // no slash comes back whole.
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * If no source is flagged "1", the first source is used. An empty list makes get(0) throw
     * IndexOutOfBoundsException, so each caller needs at least one source.
     */
    private static CourseDetialBean.VedioSource getDefaultCdn(List<CourseDetialBean.VedioSource> cdn) {
        for (CourseDetialBean.VedioSource source : cdn) {
            if ("1".equals(source.getCdn_default())) {
                return source;
            }
        }
        return cdn.get(0);
    }

    private static String getPlayPath(String mediaUrl, CourseDetialBean.VedioSource source, Context context) {
        String url = source.getUrl() + mediaUrl;
        SharedPreferences config = getConfig(context);
        // Only "ws" and "tc" sources are signed, each with its own preference key. Any other coded
        // value gives the bare URL with no query.
        if ("ws".equals(source.getCoded())) {
            return url + "?" + PlayCDNUrl.getAuthString(url, config.getString(SPConstant.CONFIG_SP_WS_KEY, null));
        }
        if ("tc".equals(source.getCoded())) {
            return url + "?" + PlayCDNUrl.getAuthString_TC(url, config.getString(SPConstant.CONFIG_SP_TX_KEY, null));
        }
        return url;
    }

    private static SharedPreferences getConfig(Context context) {
        return context.getSharedPreferences(SPConstant.CONFIG_SP_NAME, Context.MODE_PRIVATE);
    }
}
