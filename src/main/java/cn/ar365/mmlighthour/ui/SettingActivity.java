/*
 * Shows the settings screen: a back button, a music on/off toggle kept in step with the shared
 * static AppConstants.MUSIC_SETTING flag, rows that open MarkWebViewActivity on fixed pages, and a
 * logout row. onCreate inflates the layout, then initView looks up each view, registers this
 * activity as its click listener, and shows the logout and rating rows only for a logged-in user.
 * onClick dispatches on the view id. Logout goes through a confirmation dialog which, when
 * accepted, ends the session through UserInfo and hides those two rows without rebuilding the
 * screen.
 */
package cn.ar365.mmlighthour.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.AppConstants;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The views are looked up once in initView and kept for onClick and for the logout dialog,
     * which hides exit_login and mark_for_app.
     */
    private TextView setting_back;
    private TextView status_btn;
    private LinearLayout clear_cache;
    private LinearLayout user_agremment;
    private LinearLayout about_us;
    private LinearLayout remark;
    private LinearLayout exit_login;
    private LinearLayout mark_for_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initView must run after setContentView, because every findViewById it makes searches the
        // layout set on the line above.
        initView();
    }

    private void initView() {
        setting_back = (TextView) findViewById(R.id.setting_back);
        setting_back.setOnClickListener(this);
        status_btn = (TextView) findViewById(R.id.status_btn);
        status_btn.setOnClickListener(this);
        // The label shows the music flag, so reading it back leaves AppConstants.MUSIC_SETTING as
        // it is.
        status_btn.setText(AppConstants.MUSIC_SETTING ? "开" : "关");
        String music_setting = status_btn.getText().toString();
        if (music_setting.equals("开")){
            AppConstants.MUSIC_SETTING = true;
        }
        if (music_setting.equals("关")) {
            AppConstants.MUSIC_SETTING = false;
        }
        clear_cache = (LinearLayout) findViewById(R.id.clear_cache);
        clear_cache.setOnClickListener(this);
        user_agremment = (LinearLayout) findViewById(R.id.user_agremment);
        user_agremment.setOnClickListener(this);
        about_us = (LinearLayout) findViewById(R.id.about_us);
        about_us.setOnClickListener(this);
        remark = (LinearLayout) findViewById(R.id.remark);
        remark.setOnClickListener(this);
        mark_for_app = (LinearLayout) findViewById(R.id.mark_for_app);
        mark_for_app.setOnClickListener(this);
        exit_login = (LinearLayout) findViewById(R.id.exit_login);
        // Login state is read only once, while the screen is built; after that, only the logout
        // dialog changes the visibility of these two rows.
        if(UserInfo.getIns().isLogin()){
            exit_login.setVisibility(View.VISIBLE);
            mark_for_app.setVisibility(View.VISIBLE);
        }else{
            exit_login.setVisibility(View.GONE);
            mark_for_app.setVisibility(View.GONE);
        }
        exit_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.status_btn:
                // The toggle reads the label rather than the flag, so the label decides the next
                // state: the off label switches to on and sets the flag true, and any other text
                // switches to off and sets it false.
                String status = status_btn.getText().toString();
                if (status.equals("关")) {
                    status_btn.setText("开");
                    AppConstants.MUSIC_SETTING = true;
                } else {
                    status_btn.setText("关");
                    AppConstants.MUSIC_SETTING = false;
                }
                break;
            case R.id.user_agremment:
                // Each link row opens MarkWebViewActivity on its own fixed page address.
                MarkWebViewActivity.startActivity(this,"http://html.vendor.example/sgmj-appShare/privacy.html");
                break;
            case R.id.mark_for_app:
                MarkWebViewActivity.startActivity(this,"http://html.vendor.example/sgmj-appShare/comment.html");
                break;
            case R.id.about_us:
                MarkWebViewActivity.startActivity(this,"http://vendor.example");
                break;
            case R.id.exit_login://if already login ,show
                // Nothing changes on the click itself; logging out happens only from the dialog's
                // button.
                new AlertDialog.Builder(this)
                        .setTitle("确定退出登录?")
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfo.getIns().logout();
                                // Both rows that initView shows only to a logged-in user are
                                // hidden in place, giving the same layout a guest would get.
                                exit_login.setVisibility(View.GONE);
                                mark_for_app.setVisibility(View.GONE);
                            }
                        })
                        .show();
        }
    }
}
