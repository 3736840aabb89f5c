/*
 * Help screen whose banner rows and back icon all route through one click handler that dispatches
 * on view id. initView binds the views, registers this activity as their listener and gives all
 * three banners the same width and aspect ratio before the first layout pass.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.utils.AppFunctionTool;

/**
 * Help screen with three banners that open fixed web pages in MarkWebViewActivity. The back icon
 * closes the screen.
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout newUserGuide, new_guide;
    private LinearLayout commonProblem;
    private Intent intent;
    private ImageView back_last;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        newUserGuide = (LinearLayout) findViewById(R.id.new_user_guide);
        // Registering this activity as the listener sends the clicks on all four views to onClick
        // below.
        newUserGuide.setOnClickListener(this);
        commonProblem = (LinearLayout) findViewById(R.id.normal_problem);
        commonProblem.setOnClickListener(this);
        back_last = (ImageView) findViewById(R.id.back_last);

        new_guide = (LinearLayout) findViewById(R.id.new_guide);
        new_guide.setOnClickListener(this);

        back_last.setOnClickListener(this);

        // All three rows are cast to LinearLayout.LayoutParams, so each must sit directly inside a
        // LinearLayout in activity_guide.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) newUserGuide.getLayoutParams();
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) commonProblem.getLayoutParams();
        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) new_guide.getLayoutParams();
        int bannerWidth;
        // Banner width is the screen width minus 20dp converted to pixels, and the height keeps a
        // 316/706 ratio using integer division. If the screen is 1080 pixels and dpTopx returns
        // 60, the width is 1020 and the height is 1020*316/706 = 456.
        bannerWidth = MmlightHourApplication.screenWidth - AppFunctionTool.dpTopx(GuideActivity.this,20);
        linearParams.width = bannerWidth;
        linearParams.height = bannerWidth * 316 / 706;
        newUserGuide.setLayoutParams(linearParams);
        linearParams1.width = bannerWidth;
        linearParams1.height = bannerWidth * 316 / 706;
        commonProblem.setLayoutParams(linearParams1);
        linearParams2.width = bannerWidth;
        linearParams2.height = bannerWidth * 316 / 706;
        new_guide.setLayoutParams(linearParams2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_user_guide:
                intent = getIntent();
                String stringExtra1 = intent.getStringExtra("url1");
                // Each banner passes its own fixed page address to
                // MarkWebViewActivity.startActivity, with this activity as the context.
                MarkWebViewActivity.startActivity(GuideActivity.this, "http://html.guidehost.example/vedio/madeandscanvedio.html");
                break;
            case R.id.normal_problem:
                intent = getIntent();
                String stringExtra2 = intent.getStringExtra("url2");
                MarkWebViewActivity.startActivity(GuideActivity.this, "http://html.guidehost.example/sgmj-appShare/questions.html");
                break;
            // Only the back icon finishes the screen; any other id falls out of the switch without
            // action.
            case R.id.back_last:
                finish();
                break;
            case R.id.new_guide:
                MarkWebViewActivity.startActivity(GuideActivity.this, "http://html.guidehost.example/sgmj-appShare/instruction.html");
                break;
        }
    }
}
