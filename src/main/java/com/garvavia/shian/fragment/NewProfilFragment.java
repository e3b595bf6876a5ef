/*
 * Shows the signed-in user's account page: the name and avatar address come from the "LOGIN"
 * shared preferences, and every entry view is wired to this fragment's single click handler. Most
 * taps open CommonsWebActivity with an integer "type" extra that selects the page, while the
 * settings icon and the offline row open their own activities. onCreateView inflates the layout
 * and then runs initView, so every listed id must exist in the layout before any click can arrive.
 * Logout sends the stored credentials to the server, and only on success clears cookies and
 * preferences and returns to the login screen.
 */
package com.garvavia.shian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.shian.R;
import com.garvavia.shian.activity.CommonsWebActivity;
import com.garvavia.shian.activity.DownActivity;
import com.garvavia.shian.activity.NewLoginActivity;
import com.garvavia.shian.activity.SettingActivity;
import com.garvavia.shian.app.SAApplication;
import com.garvavia.shian.bean.LogoutBean;
import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.http.HttpMethods;
import com.garvavia.shian.subscribers.ProgressSubscriber;
import com.garvavia.shian.subscribers.SubscriberOnNextListener;
import com.garvavia.shian.utils.ConvertToBean;
import com.garvavia.shian.utils.ImageLoader;
import com.garvavia.shian.utils.ToolsUntils;
import com.garvavia.shian.widget.CircleImageView;

/**
 * @ClassName: NewProfilFragment
 * @Description: 个人中心
 */
public class NewProfilFragment extends Fragment implements View.OnClickListener {
    /**
     * The inflated root; initView looks up every child through it, so it must be assigned before
     * initView runs.
     */
    private View view;//当前视图
    /**
     * Created in initView and first used in onResume; the fragment lifecycle runs onCreateView
     * before onResume, so it is set by then.
     */
    private ImageLoader mImageLoader;
    //头像控件
    private CircleImageView userIcon;
    //我的课程
    private View image_kecheng;
    //我的订单
    private View image_order;
    //我的购物车
    private View image_cart;
    //优惠卷
    private View image_youhuiquan;

    private Toolbar tool_title;
    //个人资料
    private View xinxi_layout;
    //    修改密码
    private View mima_layout;

    //激活码兑换
    private View jihuoma_layout;
    //考试中心
    private View kaoshi_layout;
    //学习历史
    private View jilu_layout;
    //收藏
    private View shoucang_layout;
    //证书管理
    private View zhengshu_layout;
    private CollapsingToolbarLayout ctl_title;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restore.
     */
    public NewProfilFragment() {
    }

    /**
     * Passes no arguments bundle; the fragment reads everything it needs from shared preferences
     * instead.
     */
    public static NewProfilFragment newInstance() {
        return new NewProfilFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_new_profil, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {

    }

    private void initView() {
        mImageLoader = new ImageLoader(SAApplication.getContext());
        userIcon = view.findViewById(R.id.iv_user_icon);
        TextView username = view.findViewById(R.id.tv_username);
        // When no username is stored the fallback is a single space, so the label shows blank
        // rather than a missing value.
        username.setText(getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("login_username", " "));

        //一级控件
        image_kecheng = view.findViewById(R.id.image_kecheng);
        image_order = view.findViewById(R.id.image_order);
        image_cart = view.findViewById(R.id.image_cart);
        image_youhuiquan= view.findViewById(R.id.image_youhuiquan);
        //二级控件
        jihuoma_layout=view.findViewById(R.id.jihuoma_layout);
        kaoshi_layout=view.findViewById(R.id.kaoshi_layout);
        jilu_layout=view.findViewById(R.id.jilu_layout);
        shoucang_layout=view.findViewById(R.id.shoucang_layout);
        zhengshu_layout=view.findViewById(R.id.zhengshu_layout);
        xinxi_layout=view.findViewById(R.id.xinxi_layout);
        mima_layout=view.findViewById(R.id.mima_layout);

        image_kecheng.setOnClickListener(this);
        image_order.setOnClickListener(this);
        image_cart.setOnClickListener(this);
        image_youhuiquan.setOnClickListener(this);
        mima_layout.setOnClickListener(this);

        jihuoma_layout.setOnClickListener(this);
        kaoshi_layout.setOnClickListener(this);
        jilu_layout.setOnClickListener(this);
        shoucang_layout.setOnClickListener(this);
        zhengshu_layout.setOnClickListener(this);
        xinxi_layout.setOnClickListener(this);
        // Each id in this array shares the same handler; findViewById returns null for an id
        // absent from the layout, and the setOnClickListener call would then throw a
        // NullPointerException.
        for (int id : new int[]{R.id.iv_setting, R.id.rl_change_personal_infor, R.id.rl_change_password, R.id.rl_acount_save, R.id.rl_learning_history,
                R.id.rl_exam_history, R.id.rl_my_collection, R.id.rl_my_card, R.id.rl_my_order, R.id.rl_outline, R.id.btn_logout}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent serves all web cases; each sets CommonsWebActivity and a distinct type,
        // rl_outline builds its own Intent, and btn_logout never uses it.
        Intent intent = new Intent();
        // Ids with no matching case do nothing. The rows use codes 1 to 8 and the image and layout
        // views use 10 to 20; rl_change_password sends 2 while mima_layout sends 19, so the code
        // alone decides the page, not the label.
        switch (view.getId()) {
            case R.id.iv_setting:
                intent.setClass(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_change_personal_infor://个人信息
                intent.setClass(getContext(), CommonsWebActivity.class);
                // For example, tapping rl_change_personal_infor starts CommonsWebActivity with
                // type 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rl_change_password://修改密码
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.rl_acount_save://账户管理
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.rl_learning_history://学习历史
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.rl_exam_history://考试历史
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.rl_my_collection://我的收藏
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 6);
                startActivity(intent);
                break;
            case R.id.rl_my_card://卡券
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 7);
                startActivity(intent);
                break;
            case R.id.rl_my_order://我的订单
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 8);
                startActivity(intent);
                break;

            case R.id.rl_outline://离线课程
                // Starts DownActivity with no extras, unlike the web rows.
                startActivity(new Intent(getActivity(), DownActivity.class));
                break;

            case R.id.image_kecheng://我的课程
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
            case R.id.image_order://  我的订单
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 11);
                startActivity(intent);
                break;
            case R.id.image_cart://  我的购物车
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 12);
                startActivity(intent);
                break;
            case R.id.image_youhuiquan://  我的优惠卷
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 13);
                startActivity(intent);
                break;
            case R.id.kaoshi_layout://  考试中心
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 14);
                startActivity(intent);
                break;
            case R.id.jilu_layout://  学习记录
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 15);
                startActivity(intent);
                break;
            case R.id.shoucang_layout://  我的收藏
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 16);
                startActivity(intent);
                break;
            case R.id.zhengshu_layout://  证书管理
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 17);
                startActivity(intent);
                break;
            case R.id.xinxi_layout://  个人信息
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 18);
                startActivity(intent);
                break;


            case R.id.mima_layout://  修改密码
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 19);
                startActivity(intent);
                break;
            case R.id.btn_logout://  退出登录
                // Starts nothing immediately; navigation happens only in the success callback of
                // logout.
                logout();
                break;
            case R.id.jihuoma_layout://  激活码
                // Receives 20, the highest code, although it is the first secondary view looked up
                // in initView.
                intent.setClass(getContext(), CommonsWebActivity.class);
                intent.putExtra("type", 20);
                startActivity(intent);
                break;
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        // getDeviceID is called again after the null check; when it returns null a fixed fallback
        // string is sent instead.
        String deviceId = ToolsUntils.getDeviceID(getActivity()) == null ? "00000000000" : ToolsUntils.getDeviceID(getActivity()); //手机标识
        String username = getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("login_username", null);//用户名
        String pwd = getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("login_password", null);//密码
        // The request body combines device id, username, password and the platform tag "android";
        // username and pwd are null when nothing is stored.
        String logoutString = ConvertToBean.getLoginParims(deviceId, username, pwd, "android");//退出请求json
        // The value saved under before_code selects the HttpMethods instance, so it must be read
        // before the request is built.
        String code = getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("before_code", null); //获取随机数

        // The request runs through a ProgressSubscriber bound to the host activity, which delivers
        // either onNext or onError.
        HttpMethods.getInstance(code).logout(new ProgressSubscriber<LogoutBean>(new SubscriberOnNextListener<LogoutBean>() {
            @Override
            public void onNext(LogoutBean logoutBean) {
                new AESHelper().decrypt(logoutBean.getCodeMsg());
                Toast.makeText(getActivity(), "退出成功！", Toast.LENGTH_LONG).show();
                // The sync manager is initialised before CookieManager is used; removeAllCookie
                // then drops WebView session cookies so web pages lose the login.
                CookieSyncManager.createInstance(getActivity());
                CookieManager.getInstance().removeAllCookie();
                // Clears every LOGIN key, including username, password, before_code and photo;
                // commit writes synchronously so the login screen reads empty preferences.
                getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).edit().clear().commit();
                // The host activity finishes after the login screen starts, so Back does not
                // return to this profile.
                startActivity(new Intent(getActivity(), NewLoginActivity.class));
                getActivity().finish();
            }

            @Override
            public void onError(Throwable e) {
                // On failure nothing is cleared, so the user stays signed in and can retry.
                Toast.makeText(getActivity(), "错误信息：" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }, getActivity(), true), logoutString);
    }

    @Override
    public void onResume() {
        super.onResume();
        //加载用户头像
        mImageLoader.DisplayImage(getActivity().getSharedPreferences("LOGIN", getActivity().MODE_PRIVATE).getString("login_user_photo", null), userIcon);
    }
}
