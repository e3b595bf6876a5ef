package com.garvavia.shian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.VideoCourseDetialActivity;
import com.garvavia.shian.adapter.PopCourseCatalogAdapter;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.ExplistBean;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 说明
 * 方法 hideCourseTypePop 隐藏清晰度pop
 * 方法 hideCourseSettingPop 隐藏课程目录pop
 * 方法 playTypeChange 清晰度选择和播放同时涉及到切换 需要重新设定播放地址
 * 方法 courseAbout 课程目录 点击跳转 悬浮菜单的弹出列表
 * 方法 setPlaySpeed 设置倍数
 
 */
public class VitaminUtils {

    /**
     * Holds the line and type popup; playTypeChange creates it, its line listeners dismiss it, and
     * its type listeners dismiss it and also set it to null.
     */
    private PopupWindow popupWindowOrDefinition;
    /**
     * Preferences file "vedio_sp_name", opened by playTypeChange and later used by the click
     * listeners to write the new line or type.
     */
    private SharedPreferences sharedPreferences;

    private TextView vedioLine1;
    private TextView vedioLine2;

    private TextView biaoqing;
    private TextView gaoqing;
    /**
     * Playback position saved at the start of a click and passed to seekTo after the new path is
     * set; it is the long from getCurrentPosition cast to int.
     */
    private int currentPosition;
    private TextView noTeacher;
    private TextView getTeacher;

    /**
     * Static, so every instance of this class and every popup it builds reads and writes this one
     * value; playTypeChange overwrites it from the stored "vedio_play_line" value, defaulting to
     * 1.
     */
    private static int source;  //判断当前线路的变量  1   线路1
    /**
     * Static like source, reloaded from "vedio_play_type" with default 1; the line listeners
     * switch on it, so a value outside 1 to 3 matches no case and leaves the popup open.
     */
    private static int type;    //判断当前清晰度的变量  1    高清  2 标清  3  无老师

    /**
     * Context of the last show call; changeLine and changeType read colors through it, so it must
     * be set before either is called.
     */
    private Context mContext;
    /**
     * The context cast to Activity in playTypeChange; the cast throws ClassCastException when the
     * context passed in is not an Activity.
     */
    private Activity activity;


    private RecyclerView recyclerView;
    private LayoutInflater mInflater;
    private PopupWindow courseCatalogPop;
    private int indicatorGroupHeight;
    private FrameLayout indicatorGroup;


    /**
     * Adapter of the catalog list; the item listener calls refreshItem on it after a click.
     */
    private PopCourseCatalogAdapter mCourseCatalogAdapter;

    private Map<String,List<CourseDetialBean.AssertBean>> mapstpna;
    private List<String> listshortname;
    private ArrayList<ExplistBean> lists_ex;

    /**
     * Speed popup; the option listeners read this field when clicked, so they dismiss whichever
     * popup was assigned last.
     */
    private PopupWindow playSpeedPop;

    /**
     * Nothing is set here; every popup, view and the preferences handle are filled in by the show
     * methods.
     */
    public VitaminUtils() {

    }



    /*
     * 清晰度
     * */
    public void hideCourseTypePop() {
        // Both checks are needed: the field is null before the first show and after a type choice,
        // and dismissing is only done while it is on screen; the field itself is kept.
        if (this.popupWindowOrDefinition != null && this.popupWindowOrDefinition.isShowing()) {
            this.popupWindowOrDefinition.dismiss();
        }
    }

    /*
     * 课程目录
     * */
    public void hideCourseSettingPop() {
        // Same pattern as hideCourseTypePop; the catalog item listener and courseAbout are what
        // set this field to null.
        if (this.courseCatalogPop != null && this.courseCatalogPop.isShowing()) {
            this.courseCatalogPop.dismiss();
        }
    }

    /*
     * 倍数
     * */
    public void hidePlaySpeedPop() {
        // Dismisses only; setPlaySpeed replaces the field with a new popup on its next call.
        if (this.playSpeedPop != null && this.playSpeedPop.isShowing()) {
            this.playSpeedPop.dismiss();
        }
    }

    /**
     * Opens the line and type popup below layout, with listeners that reload the video on the
     * other line or in another type and keep the playback position; root and position are received
     * but not read here.
     */
    public void playTypeChange(final Context mContext, View root, final LinearLayout layout, final VideoView mVideoview, final CourseDetialBean.AssertBean mAssertBean, final List<CourseDetialBean.VedioSource> mCdn_url, boolean isStudy_play, int position) {
        // Stored first because changeLine and changeType, called a few lines down, read resources
        // through mContext.
        this.mContext = mContext;

        // Private mode keeps the file to this app; the same handle is later used by the listeners
        // to commit the user's choice.
        sharedPreferences = mContext.getSharedPreferences("vedio_sp_name", Context.MODE_PRIVATE);
        source = sharedPreferences.getInt("vedio_play_line", 1);
        type = sharedPreferences.getInt("vedio_play_type", 1);

        // A popup still on screen from an earlier call is closed before this one replaces the
        // field.
        if (this.popupWindowOrDefinition != null) {
            this.popupWindowOrDefinition.dismiss();
        }

        // Cast only for storage in the field; a context that is not an Activity fails here before
        // any view is built.
        activity = (Activity) mContext;

        // Inflated with a null parent, so the PopupWindow created below supplies the size instead
        // of layout params from a parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_play_type, null);

        biaoqing = view.findViewById(R.id.video_tv_biaoqing);
        gaoqing = view.findViewById(R.id.video_tv_gaoqing);

        getTeacher = view.findViewById(R.id.tv_get_teacher);
        noTeacher = view.findViewById(R.id.tv_no_teacher);

        vedioLine1 = view.findViewById(R.id.tv_line1);
        vedioLine2 = view.findViewById(R.id.tv_line2);

        // Must run after the six views are found, since both helpers dereference them; they paint
        // the saved line and type as selected.
        changeLine(source);
        changeType(type);
        /*
        * 线路一
        * */
        vedioLine1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the line already in use only shows a toast and leaves the popup open.
                if (source != 1) {
                    // The static is switched before any lookup, so it stays 1 even when a toast
                    // branch runs; only the stored preference waits for a successful switch.
                    source = 1;
                    // Captured before setVideoPath, because loading a new path restarts playback
                    // from the beginning.
                    currentPosition = (int) mVideoview.getCurrentPosition();
                    String url = null;
                    // The current type decides which media title is searched for: 1 looks for
                    // "高清", 2 for "标清", 3 for "无老师".
                    switch (type) {
                        case 1:
                            if (mAssertBean.getMedia() != null) {

                                // The loop has no break, so with duplicate titles the last match
                                // wins; for media titled "高清", "标清", "高清" the third URL is used,
                                // and with no match url stays null and the toast branch runs.
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                // Both a matching URL and a CDN list are required to build a path;
                                // either missing leads to the toast instead of a reload.
                                if (url != null && mCdn_url != null) {

                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                    // Restores the saved position on the newly loaded path, e.g.
                                    // 95000 if the video was at that point before the switch.
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    // The line is written only after the reload succeeds, and
                                    // commit writes synchronously on the UI thread.
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    edit.commit();

                                } else {
                                    Toast.makeText(mContext, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }
                            // Runs in both outcomes, so the popup closes whether the switch worked
                            // or a toast was shown.
                            popupWindowOrDefinition.dismiss();
                            break;
                        // Same steps as case 1, searching for the "标清" media entry.
                        case 2:
                            if (mAssertBean.getMedia() != null) {

                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {

                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    edit.commit();

                                } else {
                                    Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }
                            popupWindowOrDefinition.dismiss();
                            break;
                        // Same steps again for the "无老师" media entry.
                        case 3:
                            if (mAssertBean.getMedia() != null) {

                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {

                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    edit.commit();

                                } else {
                                    Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }
                            popupWindowOrDefinition.dismiss();
                            break;
                    }
                } else {
                    Toast.makeText(mContext, "当前为线路一", Toast.LENGTH_LONG).show();
                }
            }
        });
        /*
        * 线路二
        * */
        vedioLine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != 2) {
                    source = 2;
                    currentPosition = (int) mVideoview.getCurrentPosition();
                    String url = null;
                    switch (type) {
                        case 1:
                            if (mAssertBean.getMedia() != null) {

                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {

                                    String data = StringUtils.getChangePlayPath(url, mCdn_url, mContext);
                                    // A null or empty path means there is no second line for this
                                    // media, so the player keeps its current source and a toast is
                                    // shown.
                                    if (data != null && !"".equals(data)) {
                                        mVideoview.setVideoPath(data);

                                        mVideoview.seekTo(currentPosition);

                                        changeLine(2);
                                        SharedPreferences.Editor edit = sharedPreferences.edit();
                                        edit.putInt("vedio_play_line", 2);
                                        edit.commit();
                                    } else {
                                        Toast.makeText(mContext, "本线路暂无备用线路！", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }
                            popupWindowOrDefinition.dismiss();
                            break;
                        case 2:
                            if (mAssertBean.getMedia() != null) {

                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {

                                    // In this case and the next the returned path is passed to
                                    // setVideoPath without a null or empty check.
                                    mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));

                                    mVideoview.seekTo(currentPosition);

                                    changeLine(2);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 2);
                                    edit.commit();
                                } else {
                                    Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            // Closes the popup but keeps the field set, unlike the type listeners
                            // which also clear it.
                            popupWindowOrDefinition.dismiss();
                            break;
                        case 3:
                            if (mAssertBean.getMedia() != null) {

                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {

                                    mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));

                                    mVideoview.seekTo(currentPosition);

                                    changeLine(2);
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 2);
                                    edit.commit();
                                } else {
                                    Toast.makeText(mContext, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                    }
                } else {
                    Toast.makeText(mContext, "当前为线路二", Toast.LENGTH_LONG).show();
                }
            }
        });
        /*
        * 标清是和线路一 线路二 同时涉及到切换 需要切新地址进行播放
        * */
        biaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is taken first so it can be restored after the path change whichever
                // line is active.
                currentPosition = (int) mVideoview.getCurrentPosition();
                String url = null;
                if (source == 1) {
                    if (type != 2) {
                        if (mAssertBean.getMedia() != null) {

                            // Last "标清" entry wins, as in the line listeners; no match leaves url
                            // null.
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();

                                }

                            }
                            if (url != null && mCdn_url != null) {

                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                mVideoview.seekTo(currentPosition);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 2);
                                // The static is updated together with the preference so that a
                                // later line switch searches for the new type.
                                type = 2;
                                edit.commit();

                                // Repaints the type buttons; with index 2 "标清" and the teacher
                                // button are highlighted and the others cleared.
                                changeType(2);
                            } else {
                                Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(mContext, "当前为标清视频！", Toast.LENGTH_LONG).show();
                    }
                    // Dismissed and cleared even when a toast was shown or the type was already
                    // selected, so the next playTypeChange starts from a null field.
                    popupWindowOrDefinition.dismiss();
                    // After this the hide method and the line listeners see null for this field
                    // until playTypeChange runs again.
                    popupWindowOrDefinition = null;
                    return;
                }
                // Reached only when source is not 1, so the path comes from getChangePlayPath for
                // the second line.
                if (type != 2) {
                    if (mAssertBean.getMedia() != null) {

                        for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                            if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                url = mAssertBean.getMedia().get(i).getUrl();

                            }

                        }
                        if (url != null && mCdn_url != null) {

                            mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));


                            mVideoview.seekTo(currentPosition);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putInt("vedio_play_type", 2);
                            type = 2;
                            edit.commit();

                            changeType(2);
                        } else {
                            Toast.makeText(mContext, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(mContext, "当前为标清视频！", Toast.LENGTH_LONG).show();
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });
        /*
        * 高清是和线路一 线路二 同时涉及到切换 需要切新地址进行播放
        * */
        gaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the "标清" listener but for "高清" and type 1, on either line.
                currentPosition = (int) mVideoview.getCurrentPosition();
                String url = null;
                if (source == 1) {
                    if (type != 1) {
                        if (mAssertBean.getMedia() != null) {

                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();

                                }

                            }
                            if (url != null && mCdn_url != null) {

                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                mVideoview.seekTo(currentPosition);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();

                                changeType(1);
                            } else {
                                Toast.makeText(mContext, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(mContext, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    }
                    popupWindowOrDefinition.dismiss();
                    popupWindowOrDefinition = null;
                    return;
                }
                if (type != 1) {
                    if (mAssertBean.getMedia() != null) {

                        for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                            if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                url = mAssertBean.getMedia().get(i).getUrl();

                            }

                        }
                        if (url != null && mCdn_url != null) {

                            mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));


                            mVideoview.seekTo(currentPosition);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putInt("vedio_play_type", 1);
                            type = 1;
                            edit.commit();

                            changeType(1);
                        } else {
                            Toast.makeText(mContext, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(mContext, "当前为高清视频！", Toast.LENGTH_LONG).show();
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });
        /*
        * 有无老师是和线路一 线路二 同时涉及到切换 需要切新地址进行播放
        * */
        noTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for "无老师" and type 3; changeType(3) highlights only this button and
                // clears the teacher button.
                currentPosition = (int) mVideoview.getCurrentPosition();
                String url = null;

                if (source == 1) {
                    if (type != 3) {
                        if (mAssertBean.getMedia() != null) {

                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();

                                }

                            }
                            if (url != null && mCdn_url != null) {

                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                mVideoview.seekTo(currentPosition);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 3);
                                type = 3;
                                edit.commit();

                                changeType(3);
                            } else {
                                Toast.makeText(mContext, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(mContext, "当前为无老师视频！", Toast.LENGTH_LONG).show();
                    }
                    popupWindowOrDefinition.dismiss();
                    popupWindowOrDefinition = null;
                    return;
                }
                if (type != 3) {
                    if (mAssertBean.getMedia() != null) {

                        for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                            if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                url = mAssertBean.getMedia().get(i).getUrl();

                            }

                        }
                        if (url != null && mCdn_url != null) {

                            mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));


                            mVideoview.seekTo(currentPosition);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putInt("vedio_play_type", 3);
                            type = 3;
                            edit.commit();

                            changeType(3);
                        } else {
                            Toast.makeText(mContext, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(mContext, "当前为无老师视频！", Toast.LENGTH_LONG).show();
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;

            }
        });
        /*
        * 有老师是和线路一 线路二 同时涉及到切换 需要切新地址进行播放
        * */
        getTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the "高清" listener: it looks up "高清", stores type 1 and calls
                // changeType(1), which highlights this button and the "高清" button together.
                currentPosition = (int) mVideoview.getCurrentPosition();
                String url = null;

                if (source == 1) {
                    if (type != 1) {
                        if (mAssertBean.getMedia() != null) {

                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                // The teacher option has no media title of its own here; selecting
                                // it loads the "高清" entry.
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();

                                }

                            }
                            if (mCdn_url != null && url != null) {

                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, mContext));


                                mVideoview.seekTo(currentPosition);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();

                                changeType(1);
                            } else {
                                Toast.makeText(mContext, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(mContext, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    }
                    popupWindowOrDefinition.dismiss();
                    popupWindowOrDefinition = null;
                    return;
                }
                if (type != 1) {
                    if (mAssertBean.getMedia() != null) {

                        for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                            if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                url = mAssertBean.getMedia().get(i).getUrl();

                            }

                        }
                        if (url != null && mCdn_url != null) {

                            mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, mContext));


                            mVideoview.seekTo(currentPosition);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putInt("vedio_play_type", 1);
                            type = 1;
                            edit.commit();

                            changeType(1);
                        } else {
                            Toast.makeText(mContext, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(mContext, "当前为高清视频！", Toast.LENGTH_LONG).show();
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;

            }
        });

        // Cleared so the branch below always builds a new PopupWindow bound to the view inflated
        // in this call.
        this.popupWindowOrDefinition = null;

        if (this.popupWindowOrDefinition == null) {

            // The study layout gets a wrap-content popup created focusable; the other layout gets
            // a fixed 200 by 125 dp box.
            if (isStudy_play) {
                this.popupWindowOrDefinition = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            } else {
                // dip2px converts dp to pixels; this constructor does not pass the focusable flag.
                this.popupWindowOrDefinition = new PopupWindow(view, DensityUtil.dip2px(200), DensityUtil.dip2px(125));
            }
        }
        // Color 0 is fully transparent, so only the inflated layout is visible; a background
        // drawable also lets the popup react to outside touches and back presses.
        this.popupWindowOrDefinition.setBackgroundDrawable(new ColorDrawable(0));
        // Shown below layout, aligned to its left edge and 10 dp lower.
        this.popupWindowOrDefinition.showAsDropDown(layout, 0, DensityUtil.dip2px(10));
        // Set after showing, these flags reach the window only when it is next shown or updated.
        this.popupWindowOrDefinition.setFocusable(true);
        this.popupWindowOrDefinition.setOutsideTouchable(false);
    }

    /*
    * 切换线路
    * */
    private void changeLine(int index) {
        if (index == 1) {
            vedioLine1.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
            vedioLine2.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
            vedioLine1.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
            vedioLine2.setBackgroundResource(R.mipmap.vedio_chose_bg);
        } else {
            vedioLine2.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
            vedioLine1.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
            vedioLine1.setBackgroundResource(R.mipmap.vedio_chose_bg);
            vedioLine2.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
        }
    }

    /*
     * 切换清晰度
     * */
    private void changeType(int index) {
        // Values outside 1 to 3 match no case and leave all four buttons as they were.
        switch (index) {
            // Type 1 highlights "高清" and the teacher button and clears "标清" and "无老师".
            case 1:
                gaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                getTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                biaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                noTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                gaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                biaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                getTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                noTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg);
                break;
            // Type 2 highlights "标清" and keeps the teacher button highlighted.
            case 2:
                getTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                biaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                gaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                noTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                biaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                gaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                getTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                noTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg);
                break;
            // Type 3 highlights only "无老师"; the other three are cleared.
            case 3:
                noTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                biaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                gaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                getTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                biaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                gaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                noTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                getTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg);
                break;
        }

    }

    /*
    * 课程目录 点击跳转 悬浮菜单的弹出列表
    * */

    public void courseAbout(final Context context, View root, final CourseDetialBean courseDetialBean, boolean isCourse, int fullHeight, int normalHeight, int position, View view) {
        // Saved for later use by the other methods; the list itself is built with the activity
        // below.
        this.mContext = context;
        // The line and type popup is closed but its field is kept.
        if (this.popupWindowOrDefinition != null) {
            this.popupWindowOrDefinition.dismiss();
        }

        // The context must be VideoCourseDetialActivity, because the item listener calls its
        // changPlay and setVedioTitle; any other context throws ClassCastException here.
        VideoCourseDetialActivity activity = (VideoCourseDetialActivity) context;
        View catalogView = LayoutInflater.from(activity).inflate(R.layout.pop_course_catalog, null);

        // A catalog popup still showing is closed before it is replaced.
        if (this.courseCatalogPop != null) {
            this.courseCatalogPop.dismiss();
            this.courseCatalogPop = null;
        }

        // Always true after the block above, so a new catalog popup is built on every call.
        if (this.courseCatalogPop == null) {
            // Width is fixed at 200 dp; height is fullHeight when isCourse is true and
            // normalHeight otherwise, both passed in by the caller in pixels.
            if (isCourse) {
                this.courseCatalogPop = new PopupWindow(catalogView, DensityUtil.dip2px(200), fullHeight);
            } else {
                this.courseCatalogPop = new PopupWindow(catalogView, DensityUtil.dip2px(200), normalHeight);
            }
        }
        // The list is set up on the newly inflated view, so an adapter from an earlier call is not
        // reused.
        recyclerView = catalogView.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);  //使RecyclerView保持固定的大小
        recyclerView.setItemAnimator(new DefaultItemAnimator());  //添加动画
        // The adapter gets the whole course bean and the outer position argument.
        mCourseCatalogAdapter = new PopCourseCatalogAdapter(activity, courseDetialBean, position);
        recyclerView.setAdapter(mCourseCatalogAdapter);
        // The click position is an index into courseDetialBean.getAssetList(); it shadows the
        // outer position argument.
        mCourseCatalogAdapter.setOnItemClickListener(new PopCourseCatalogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((VideoCourseDetialActivity)context).changPlay(position,true);

                ((VideoCourseDetialActivity)context).setVedioTitle(courseDetialBean.getAssetList().get(position).getTitle());
                // Lets the adapter update the clicked row after the activity has switched
                // playback.
                mCourseCatalogAdapter.refreshItem(position);

                // The check matters because the field may already have been cleared by
                // hideCourseSettingPop's caller or a new courseAbout call.
                if(courseCatalogPop!=null){
                    courseCatalogPop.dismiss();
                    courseCatalogPop = null;
                }
            }
        });

        // Transparent background, the same as for the other popups, so only the list layout shows.
        this.courseCatalogPop.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        // Fills location with the root view's x and y on screen; these become the popup's offsets.
        root.getLocationOnScreen(location);
        // Placed against the right side of the window with root's screen coordinates as offsets
        // rather than anchored to a view.
        this.courseCatalogPop.showAtLocation(root, Gravity.RIGHT, location[0], location[1]);
        // Applied after showing, so like the other popups these flags reach the window only on a
        // later show or update.
        this.courseCatalogPop.setFocusable(true);
        this.courseCatalogPop.setOutsideTouchable(false);


    }




    /*
    * 倍数
    * */
    public void setPlaySpeed(Context context, View root, final Button view, TextView tview, final MediaPlayer mediaPlayer, boolean isStudy_play, int playHeight) {
        // Stored for later use by the other methods; root and isStudy_play are received but not
        // read.
        this.mContext = context;
        // Inflated before the old popup is dismissed; the listeners below are bound to these new
        // views.
        View speedView = LayoutInflater.from(mContext).inflate(R.layout.pop_play_speed, null);
        // An earlier speed popup is closed before the field is replaced a few lines down.
        if (playSpeedPop != null) {
            playSpeedPop.dismiss();
        }

        TextView play_speed_08 = speedView.findViewById(R.id.play_speed_08);
        TextView play_speed_10 = speedView.findViewById(R.id.play_speed_10);
        TextView play_speed_12 = speedView.findViewById(R.id.play_speed_12);
        TextView play_speed_13 = speedView.findViewById(R.id.play_speed_13);
        TextView play_speed_18 = speedView.findViewById(R.id.play_speed_18);
        TextView play_speed_20 = speedView.findViewById(R.id.play_speed_20);

        // Each option sets the Vitamio player's speed, writes the same value as the button label
        // such as "0.8X", and closes the popup.
        play_speed_08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(0.8f);
                view.setText("0.8X");
                // Reads the field at click time, which by then holds the popup created below
                // rather than an older one.
                playSpeedPop.dismiss();
            }
        });
        play_speed_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                view.setText("1.0X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(1.2f);
                view.setText("1.2X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(1.3f);
                view.setText("1.3X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(1.8f);
                view.setText("1.8X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.setPlaybackSpeed(2.0f);
                view.setText("2.0X");
                playSpeedPop.dismiss();
            }
        });

        // Cleared so a new popup is created for the view inflated in this call.
        playSpeedPop = null;
        if (playSpeedPop == null) {
            // Created focusable with wrap-content size, so the layout's own measurements decide
            // its width and height.
            playSpeedPop = new PopupWindow(speedView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
        // Color 0 makes the background fully transparent.
        playSpeedPop.setBackgroundDrawable(new ColorDrawable(0));


        // The x offset is 21 px, and the y offset is playHeight minus 185 dp measured from the
        // anchor's bottom edge. If dip2px(185) returns 370 and playHeight is 50, the offset is -320,
        // which places the popup 320 px above that edge.
        playSpeedPop.showAsDropDown(tview, 21, playHeight - DensityUtil.dip2px(185));

        // Set after showAsDropDown, so these flags take effect only when the popup is next shown
        // or updated.
        playSpeedPop.setFocusable(true);
        playSpeedPop.setOutsideTouchable(false);
    }

}
