/*
 * Builds and runs three popups around a Vitamio VideoView: one to pick line and quality, one for
 * the course catalog, and one for playback speed. playTypeChange loads the saved line (1 or 2) and
 * quality type (1, 2 or 3) from SharedPreferences into static fields. Its button handlers then
 * find a media URL by title in the asset bean, resolve it through StringUtils for the current
 * line, reload the VideoView at the captured position and save the new choice. courseAbout passes
 * catalog clicks back to the hosting detail activity, and setPlaySpeed sets the MediaPlayer speed
 * and the speed button's label. Each show method dismisses its earlier popup before replacing it,
 * and mContext must be assigned before changeLine or changeType read colors.
 */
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
import com.garvavia.shian.activity.VideoCourseDetial1Activity;
import com.garvavia.shian.activity.VideoCourseDetial2Activity;
import com.garvavia.shian.adapter.PopCourseCatalog1Adapter;
import com.garvavia.shian.bean.CourseDetial1Bean;
import com.garvavia.shian.bean.CourseDetialBean;
import com.garvavia.shian.bean.ExplistBean;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 维生素
 */

public class Vitamin1Utils {
    /**
     * Assigned in playTypeChange by casting the passed context, so that method needs an Activity
     * context or it throws ClassCastException.
     */
    private Activity activity;
    /**
     * Catalog popup built by courseAbout; it is set back to null after an item is picked, so
     * hideCourseSettingPop then has nothing to dismiss.
     */
    private PopupWindow courseCatalogPop;
    /**
     * Line and quality popup built by playTypeChange; opening the catalog through courseAbout also
     * dismisses it first.
     */
    private PopupWindow popupWindowOrDefinition;
    /**
     * Speed popup built by setPlaySpeed; its option handlers read this field when clicked, which
     * is after it has been assigned.
     */
    private PopupWindow playSpeedPop;
    private LayoutInflater mInflater;
    private TextView biaoqing;
    private TextView gaoqing;
    private TextView getTeacher;
    private TextView noTeacher;
    private RecyclerView recyclerView;
    private FrameLayout indicatorGroup;
    private int indicatorGroupHeight;
    /**
     * Player position cast from the long returned by getCurrentPosition; each click captures it
     * before the video path is replaced, so the new stream can seek back to the same point.
     */
    private int currentPosition;
    private PopCourseCatalog1Adapter mCourseCatalogAdapter;
    private Map<String, List<CourseDetialBean.AssertBean>> mapstpna;
    private List<String> listshortname;
    private ArrayList<ExplistBean> lists_ex;
    /**存储线路的控件TextView对象*/
    private TextView vedioLine1, vedioLine2;
    /**标记使用哪条线路 line*/
    private static int source;
    /**标记使用清晰度类型 状态记录*/
    private static int type;
    /**
     * changeLine and changeType use it to look up colors; playTypeChange assigns it before either
     * of them runs.
     */
    private Context mContext;
    /**
     * Opened on the private file "vedio_sp_name" and holds "vedio_play_line" and
     * "vedio_play_type"; the click handlers rewrite these keys only after a switch succeeds.
     */
    private SharedPreferences sharedPreferences;

    /**
     * 隐藏课程类型pop
     */
    public void hideCourseTypePop() {
        // The null check covers calls made before any popup was built, or after a quality click
        // set the field to null; isShowing avoids a second dismiss.
        if (popupWindowOrDefinition != null && popupWindowOrDefinition.isShowing()) {
            popupWindowOrDefinition.dismiss();
        }
    }

    /**
     * 隐藏课程设置pop
     */
    public void hideCourseSettingPop() {
        // Also a no-op after a catalog item click, because that handler dismisses the popup and
        // sets this field to null.
        if (courseCatalogPop != null && courseCatalogPop.isShowing()) {
            courseCatalogPop.dismiss();
        }
    }

    /**
     * 隐藏播放速度pop
     */
    public void hidePlaySpeedPop() {
        // The speed option handlers dismiss the popup but leave the field set, so this may see a
        // popup that is no longer showing and skip it.
        if (playSpeedPop != null && playSpeedPop.isShowing()) {
            playSpeedPop.dismiss();
        }
    }

    /**
     * 清晰度 pop
     *
     * @param view
     * @param parent
     * @param isWrapContent true-WrapContent,false-固定尺寸
     */
    public void playTypeChange(final Context context, View view,
                               LinearLayout parent, final VideoView mVideoview, final CourseDetial1Bean.AssertBean mAssertBean,
                               final List<CourseDetialBean.VedioSource> mCdn_url, boolean isWrapContent,
                               int parentY) {
        // Stored in the field so that changeLine and changeType, called below and from the click
        // handlers, can resolve color resources.
        mContext = context;
        // The preferences are opened again on every call; the handlers below write through this
        // instance.
        sharedPreferences = mContext.getSharedPreferences("vedio_sp_name", Context.MODE_PRIVATE);
        source = sharedPreferences.getInt("vedio_play_line", 1);//默认线路1
        type = sharedPreferences.getInt("vedio_play_type", 1);//默认高清
        // A picker still on screen is closed before the new layout is inflated and the field is
        // replaced.
        if (popupWindowOrDefinition != null) {
            popupWindowOrDefinition.dismiss();
        }
        // Cast fails with ClassCastException if the caller passes a non-Activity context.
        activity = (Activity) context;
        //获得PopupWindow展示的View对象
        View typeView = LayoutInflater.from(context).inflate(R.layout.pop_play_type, null);
        // Button to type mapping used by the handlers below: gaoqing and getTeacher request 高清
        // (type 1), biaoqing requests 标清 (type 2), noTeacher requests 无老师 (type 3).
        biaoqing = typeView.findViewById(R.id.video_tv_biaoqing);
        gaoqing = typeView.findViewById(R.id.video_tv_gaoqing);
        getTeacher = typeView.findViewById(R.id.tv_get_teacher);
        noTeacher = typeView.findViewById(R.id.tv_no_teacher);
        vedioLine1 = typeView.findViewById(R.id.tv_line1);
        vedioLine2 = typeView.findViewById(R.id.tv_line2);
        //默认选中
        changeLine(source);
        // This must run after the findViewById lookups, because changeLine and changeType restyle
        // exactly these TextViews to highlight the saved line and type.
        changeType(type);
        vedioLine1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking the line already in use only shows a toast; the popup stays open.
                if (source == 1) {
                    Toast.makeText(context, "当前为线路一", Toast.LENGTH_LONG).show();
                } else {
                    // 线路标记切换
                    source = 1;
                    // The in-memory source has already become 1 before any URL is found; on the
                    // toast branches below nothing is written to preferences, so the next
                    // playTypeChange call reloads the stored line.
                    currentPosition = (int) mVideoview.getCurrentPosition();
                    // Types 1, 2 and 3 search the media list for the titles 高清, 标清 and 无老师. Any
                    // other type value matches no case, so nothing plays and the popup stays open.
                    switch (type) {
                        case 1:
                            String url = null;
                            if (mAssertBean.getMedia() != null) {
                                // The loop does not break, so if several entries share a title the
                                // last one wins; for entries [高清→a, 标清→b, 高清→c] the URL is c.
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                // A path can be resolved only if both the media URL and the CDN
                                // source list are present; otherwise a toast asks the user to
                                // change quality.
                                if (url != null && mCdn_url != null) {
                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, context));
                                    // seekTo follows setVideoPath so the reloaded stream resumes
                                    // at the captured position instead of from its start.
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    //线路记录
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    // commit writes synchronously on the UI thread, before the
                                    // popup is dismissed.
                                    edit.commit();
                                } else {
                                    Toast.makeText(context, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A null media list means the asset offers no alternative streams
                                // at all.
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }
                            // The popup closes on both success and failure; this handler leaves
                            // the field set, while the quality handlers also clear it.
                            popupWindowOrDefinition.dismiss();
                            break;
                        case 2:
                            String biaoqingUrl = null;
                            if (mAssertBean.getMedia() != null) {
                                //1.获取播放地址
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                        biaoqingUrl = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (biaoqingUrl != null && mCdn_url != null) {
                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(biaoqingUrl, mCdn_url, context));
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    //线路记录
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    edit.commit();
                                } else {
                                    Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                        case 3:
                            String noTeacherUrl = null;
                            if (mAssertBean.getMedia() != null) {

                                //1.获取播放地址
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                        noTeacherUrl = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (noTeacherUrl != null && mCdn_url != null) {
                                    mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(noTeacherUrl, mCdn_url, context));
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(1);
                                    //线路记录
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 1);
                                    edit.commit();
                                } else {
                                    Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                    }
                }
            }
        });
        vedioLine2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (source == 2) {
                    Toast.makeText(context, "当前为线路二", Toast.LENGTH_LONG).show();
                } else {
                    // The position is captured first; neither this read nor the source change
                    // touches the player yet.
                    currentPosition = (int) mVideoview.getCurrentPosition();
                    source = 2;
                    // One url variable serves cases 1 and 2 because only one case runs per click.
                    String url = null;
                    switch (type) {
                        case 1:
                            if (mAssertBean.getMedia() != null) {
                                //1.获取其他品质地址
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {
                                    // In case 1 the resolved path is checked as well: a null or
                                    // empty result means this media has no backup line, so a toast
                                    // is shown and setVideoPath is not called.
                                    String playUrl = StringUtils.getChangePlayPath(url, mCdn_url, context);
                                    if (playUrl != null && !"".equals(playUrl)) {
                                        mVideoview.setVideoPath(playUrl);
                                        mVideoview.seekTo(currentPosition);
                                        changeLine(2);
                                        //线路记录
                                        SharedPreferences.Editor edit = sharedPreferences.edit();
                                        edit.putInt("vedio_play_line", 2);
                                        edit.commit();
                                    } else {
                                        Toast.makeText(context, "本线路暂无备用线路！", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                        case 2:
                            if (mAssertBean.getMedia() != null) {
                                //1.获取其他品质地址
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                        url = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (url != null && mCdn_url != null) {
                                    mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, context));
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(2);
                                    //线路记录
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 2);
                                    edit.commit();
                                } else {
                                    Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                        case 3:
                            String noTeacherUrl = null;
                            if (mAssertBean.getMedia() != null) {
                                //1.获取播放地址
                                for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                    if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                        noTeacherUrl = mAssertBean.getMedia().get(i).getUrl();
                                    }
                                }
                                if (noTeacherUrl != null && mCdn_url != null) {
                                    mVideoview.setVideoPath(StringUtils.getChangePlayPath(noTeacherUrl, mCdn_url, context));
                                    mVideoview.seekTo(currentPosition);
                                    changeLine(2);
                                    //线路记录
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putInt("vedio_play_line", 2);
                                    edit.commit();
                                } else {
                                    Toast.makeText(context, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                            }

                            popupWindowOrDefinition.dismiss();
                            break;
                    }

                }
            }
        });
        biaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read on every click, even when 标清 is already playing and only a
                // toast follows.
                currentPosition = (int) mVideoview.getCurrentPosition();
                // source chooses the path builder only; the quality is taken from the button,
                // whatever the current type is.
                if (source == 1) {//线路一
                    if (type == 2) {
                        Toast.makeText(context, "当前为标清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                // The resolved path replaces the raw media URL in the same
                                // variable before it is played.
                                url = StringUtils.getDefaultPlayPath(url, mCdn_url, context);
                                mVideoview.setVideoPath(url);
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 2);
                                // The static type is updated between putInt and commit, so later
                                // handlers in this class see the new quality before the popup is
                                // rebuilt.
                                type = 2;
                                edit.commit();
                                // Restyles the inflated buttons even though the popup closes just
                                // below; the next playTypeChange inflates fresh views anyway.
                                changeType(2);
                            } else {
                                Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {//线路二
                    if (type == 2) {
                        Toast.makeText(context, "当前为标清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("标清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 2);
                                type = 2;
                                edit.commit();
                                changeType(2);
                            } else {
                                Toast.makeText(context, "本线路无标清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Dismissed and cleared on every path, including the toast for the current
                // quality, so a quality click always closes the picker and hideCourseTypePop then
                // does nothing.
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });
        // 高清 button: same structure as the 标清 button, searching for the 高清 title and recording
        // type 1.
        gaoqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = (int) mVideoview.getCurrentPosition();
                if (source == 1) {//线路一
                    // With the default type of 1, a fresh install lands here and only shows the
                    // toast.
                    if (type == 1) {
                        Toast.makeText(context, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();
                                changeType(1);
                            } else {
                                Toast.makeText(context, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {//线路二
                    if (type == 1) {
                        Toast.makeText(context, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();
                                changeType(1);
                            } else {
                                Toast.makeText(context, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });
        // 无老师 button: searches for the 无老师 title and records type 3 on either line.
        noTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = (int) mVideoview.getCurrentPosition();
                if (source == 1) {//线路一
                    // Type 3 is the only value that blocks this button; types 1 and 2 both go on
                    // to the lookup.
                    if (type == 3) {
                        Toast.makeText(context, "当前为无老师视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 3);
                                type = 3;
                                edit.commit();
                                changeType(3);
                            } else {
                                Toast.makeText(context, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {//线路二
                    if (type == 3) {
                        Toast.makeText(context, "当前为无老师视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("无老师")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 3);
                                type = 3;
                                edit.commit();
                                changeType(3);
                            } else {
                                Toast.makeText(context, "本线路无无老师视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });
        // Behaves exactly like the 高清 button: it searches for the 高清 title and stores type 1, and
        // changeType highlights it together with gaoqing for type 1 and with biaoqing for type 2.
        getTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition = (int) mVideoview.getCurrentPosition();
                if (source == 1) {//线路一
                    if (type == 1) {
                        Toast.makeText(context, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getDefaultPlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();
                                changeType(1);
                            } else {
                                Toast.makeText(context, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (type == 1) {
                        Toast.makeText(context, "当前为高清视频！", Toast.LENGTH_LONG).show();
                    } else {
                        String url = null;
                        if (mAssertBean.getMedia() != null) {
                            //1.获取其他品质地址
                            for (int i = 0; i < mAssertBean.getMedia().size(); i++) {
                                if (mAssertBean.getMedia().get(i).getTitle().equals("高清")) {
                                    url = mAssertBean.getMedia().get(i).getUrl();
                                }
                            }
                            if (url != null && mCdn_url != null) {
                                mVideoview.setVideoPath(StringUtils.getChangePlayPath(url, mCdn_url, context));
                                mVideoview.seekTo(currentPosition);
                                //清晰度记录
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putInt("vedio_play_type", 1);
                                type = 1;
                                edit.commit();
                                changeType(1);
                            } else {
                                Toast.makeText(context, "本线路无高清视频，请你切换清晰度！", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "暂无其他播放源！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // As in the other quality handlers, the picker is closed and the field cleared
                // whatever the outcome.
                popupWindowOrDefinition.dismiss();
                popupWindowOrDefinition = null;
            }
        });

        //获得PopupWindow对象
        popupWindowOrDefinition = null;
        // The field was set to null just above, so this check is always true and every call builds
        // a new popup around the view inflated in this call.
        if (popupWindowOrDefinition == null) {
            if (isWrapContent) {//自适应
                // WRAP_CONTENT sizes the popup to the inflated layout, and the true argument makes
                // it focusable from creation.
                popupWindowOrDefinition = new PopupWindow(typeView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            } else {
                // Fixed 200 by 125 dp, converted to pixels by DensityUtil; this constructor leaves
                // focus to the setFocusable call below.
                popupWindowOrDefinition = new PopupWindow(typeView, DensityUtil.dip2px(200f), DensityUtil.dip2px(125f));
            }
        }

        // 设置背景颜色
        popupWindowOrDefinition.setBackgroundDrawable(new ColorDrawable(0));

        //显示popupWindow
        popupWindowOrDefinition.showAsDropDown(parent, 0, DensityUtil.dip2px(10f));
        // Shown 10 dp below parent with no horizontal shift; the focus and outside-touch flags are
        // applied after the popup is already showing.
        popupWindowOrDefinition.setFocusable(true);
        popupWindowOrDefinition.setOutsideTouchable(false);
    }

    /**
     * 切换线路
     */
    private void changeLine(int line) {
        if (line == 1) {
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

    /**
     * 切换清晰度 默认选中
     *
     */
    private void changeType(int type) {
        // The parameter shadows the static type, so this styles the value passed in; a value
        // outside 1 to 3 leaves the four buttons as they were.
        switch (type) {
            case 1://高清
                gaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                getTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                biaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                noTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));

                // Background follows text color: highlighted buttons get vedio_chose_bg_pre and
                // the rest vedio_chose_bg, as in changeLine.
                gaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                biaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                getTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                noTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg);
                break;
            case 2://标清
                // For type 2, getTeacher stays highlighted together with biaoqing.
                getTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                biaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_blue));
                gaoqing.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                noTeacher.setTextColor(mContext.getResources().getColor(R.color.vedio_ffffff));
                biaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                gaoqing.setBackgroundResource(R.mipmap.vedio_chose_bg);
                getTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg_pre);
                noTeacher.setBackgroundResource(R.mipmap.vedio_chose_bg);
                break;
            case 3://无老师
                // Type 3 is the only case that highlights a single button; getTeacher goes back to
                // the plain style.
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

    /**
     * 课程目录
     *
     * @param parent
     */
    public void courseAbout(final Context context, View parent, final CourseDetial1Bean courseDetialBean,
                            boolean isMatchChildHeight,
                            int popHeight, int definiHeight, int defaulIndex, View cancel) {
        // Assigned here as well, although this method never calls changeLine or changeType.
        mContext = context;
        // Opening the catalog closes the line and quality picker if it exists.
        if (popupWindowOrDefinition != null) {
            popupWindowOrDefinition.dismiss();
        }
        // context is cast to Activity for the adapter, and to VideoCourseDetial2Activity or
        // VideoCourseDetial1Activity for item clicks; any other context throws a ClassCastException.
        View catalogView = LayoutInflater.from(context).inflate(R.layout.pop_course_catalog, null);
        // The width is fixed at 200 dp. The height is popHeight when isMatchChildHeight is true
        // and definiHeight otherwise, and both are passed to PopupWindow as pixel values.
        int popWidth = DensityUtil.dip2px(200f);

        //获得PopupWindow对象
        // A catalog popup still showing is closed before it is replaced.
        if (courseCatalogPop != null) {
            courseCatalogPop.dismiss();
        }
        courseCatalogPop = null;
        // Always true after the reset above, so the catalog popup is rebuilt with the new adapter
        // on every call.
        if (courseCatalogPop == null) {
            if (isMatchChildHeight) {
                courseCatalogPop = new PopupWindow(catalogView, popWidth, popHeight);
            } else {
                courseCatalogPop = new PopupWindow(catalogView, popWidth, definiHeight);
            }
        }
        recyclerView = catalogView.findViewById(R.id.rv_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so a
        // refresh does not relayout the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The whole bean and defaulIndex are handed to the adapter unchanged; the Activity cast
        // fails for other context types.
        mCourseCatalogAdapter = new PopCourseCatalog1Adapter((Activity) context, courseDetialBean, defaulIndex);
        recyclerView.setAdapter(mCourseCatalogAdapter);
        // Click flow: the host activity switches playback to the picked index, then sets its title
        // from getAssetList at that same index, then the adapter refreshes the item and the popup
        // closes.
        mCourseCatalogAdapter.setOnItemClickListener(new PopCourseCatalog1Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any context that is not a VideoCourseDetial2Activity is cast to
                // VideoCourseDetial1Activity.
                if (context instanceof VideoCourseDetial2Activity) {
                    ((VideoCourseDetial2Activity) context).changPlay(position, true);
                    //标题更新
                    ((VideoCourseDetial2Activity) context).setVedioTitle(courseDetialBean.getAssetList().get(position).getTitle());
                } else {
                    ((VideoCourseDetial1Activity) context).changPlay(position, true);
                    //标题更新
                    ((VideoCourseDetial1Activity) context).setVedioTitle(courseDetialBean.getAssetList().get(position).getTitle());
                }
                // Runs after the activity has switched playback; then the popup is dismissed and
                // cleared, so hideCourseSettingPop does nothing until courseAbout runs again.
                mCourseCatalogAdapter.refreshItem(position);
                if (courseCatalogPop != null) {
                    courseCatalogPop.dismiss();
                    courseCatalogPop = null;
                }
            }
        });
        //设置背景并显示在参照控件右侧
        courseCatalogPop.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The screen coordinates of parent are used as offsets with Gravity.RIGHT, so the x offset
        // is counted in from the window's right edge, not from the left.
        courseCatalogPop.showAtLocation(parent, Gravity.RIGHT, location[0], location[1]);
        // As in the other popups, focus and outside-touch are set only after showing.
        courseCatalogPop.setFocusable(true);
        courseCatalogPop.setOutsideTouchable(false);
    }

    /**
     * 播放速度pop
     *
     * @param
     */
    public void setPlaySpeed(Context mContext, View parent, final Button speedTextView, TextView textView, final MediaPlayer mMediaPlayer, boolean isMatchChildHeight, int playHeight) {
        // The parameter has the same name as the field, so the field is set through this.
        this.mContext = mContext;
        View speedView = LayoutInflater.from(mContext).inflate(R.layout.pop_play_speed, null);

        // A speed popup still on screen is closed before the new layout replaces it.
        if (playSpeedPop != null) {
            playSpeedPop.dismiss();
        }
        //获取popview中的控件
        final TextView play_speed_08 = speedView.findViewById(R.id.play_speed_08);
        final TextView play_speed_10 = speedView.findViewById(R.id.play_speed_10);
        final TextView play_speed_12 = speedView.findViewById(R.id.play_speed_12);
        final TextView play_speed_13 = speedView.findViewById(R.id.play_speed_13);
        final TextView play_speed_18 = speedView.findViewById(R.id.play_speed_18);
        final TextView play_speed_20 = speedView.findViewById(R.id.play_speed_20);

        // Each option sets the MediaPlayer speed, writes the matching label such as "0.8X" on the
        // speed button, and dismisses the popup through the field. The six speeds are 0.8, 1.0,
        // 1.2, 1.3, 1.8 and 2.0.
        play_speed_08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(0.8f);
                speedTextView.setText("0.8X");
                // The field is read when clicked, and it holds the popup created below by then,
                // because no click can happen before the popup is shown.
                playSpeedPop.dismiss();
            }
        });
        play_speed_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(1.0f);
                speedTextView.setText("1.0X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(1.2f);
                speedTextView.setText("1.2X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(1.3f);
                speedTextView.setText("1.3X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(1.8f);
                speedTextView.setText("1.8X");
                playSpeedPop.dismiss();
            }
        });
        play_speed_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.setPlaybackSpeed(2.0f);
                speedTextView.setText("2.0X");
                playSpeedPop.dismiss();
            }
        });

//获得PopupWindow对象
        playSpeedPop = null;
        // Always true after the reset above, so a new popup wraps the view inflated in this call.
        if (playSpeedPop == null) {
            // Sized to its content and focusable from creation through the true argument.
            playSpeedPop = new PopupWindow(speedView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        }
//设置背景颜色
        playSpeedPop.setBackgroundDrawable(new ColorDrawable(0));
        // Anchored on textView, shifted 21 px right and down by playHeight minus 185 dp. For
        // example, playHeight 600 px with 185 dp converting to 370 px gives 230 px down; with
        // playHeight 300 px the result is -70, which lifts the popup above its usual drop-down
        // spot.
        playSpeedPop.showAsDropDown(textView, 21, playHeight - DensityUtil.dip2px(185f));
        playSpeedPop.setFocusable(true);
        playSpeedPop.setOutsideTouchable(false);
    }

}
