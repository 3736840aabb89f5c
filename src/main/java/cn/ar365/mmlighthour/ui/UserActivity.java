/*
 * Shows the user's profile screen: a header with avatar, name and the newest local draft picture,
 * above a list of the user's art sets loaded from the server. onCreate scans the app's data folder
 * for a draft image file before initView builds the list. Because initView needs that path for the
 * header, the order matters. List data arrives asynchronously through NetTool callbacks.
 * Pull-to-refresh and every onResume call RefrehData, which replaces the adapter's items. The
 * header's texts and clicks depend on the login state held in UserInfo.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.UserActivityAdapter;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.ArtSetEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.user_interface.OnItemClickListener;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.view.GloriousRecyclerView;
import cn.ar365.mmlighthour.view.RoundImageView;
import cn.ar365.mmlighthour.view.ScrollChildSwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives list item clicks and handles clicks on the header and toolbar.
 */
public class UserActivity extends AppCompatActivity implements OnItemClickListener, View.OnClickListener {
    private GloriousRecyclerView mRecyclerView;//用户的图片列表
    private UserActivityAdapter mAdapter;//列表适配器
    private int mLoadMoreTimes;//加载
    private ScrollChildSwipeRefreshLayout mSwipeRefreshLayout;//下拉刷新
    private ImageView setting;//设置按钮
    private RoundImageView head_portrait;//用户头像
    private TextView user_name;//用户名
    private ImageView back_home;//返回按钮
    private ImageView draft_box_img;//草稿箱的图片
    private LinearLayout linear_draft;//草稿箱按钮
    /**
     * Stays empty when no draft file is found; initView loads the picture only when this is not
     * empty.
     */
    private String draft_box_img_url = "";//草稿箱图片保存地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        File file = new File("/data/user/0/cn.ar365.mmlighthour");
        // listFiles returns null when the folder is missing or cannot be read, and then the scan
        // is skipped.
        File files[] = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // The first file whose name contains both "not_upload" and ".jpeg" wins. listFiles
                // gives no fixed order, so with several drafts which one is shown is not defined.
                if (files[i].getName().contains("not_upload") && files[i].getName().contains(".jpeg")) {
                    draft_box_img_url = "/data/user/0/cn.ar365.mmlighthour/" + files[i].getName();
                    Log.e("user==>>>>>>", draft_box_img_url);
                    break;
                }
            }
        }

        // Runs after the scan because it reads draft_box_img_url for the header picture.
        initView();
    }

    //初始化界面
    private void initView() {
        mRecyclerView = (GloriousRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm);

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_useractivity_header, mRecyclerView, false);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_useractivity_empty, mRecyclerView, false);
        setting = (ImageView) findViewById(R.id.setting);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) setting.getLayoutParams();
        // Sizes the icon as a square of one seventeenth of the screen width, using integer
        // division; for example, 1080 px gives 63 px.
        lp.height = MmlightHourApplication.screenWidth / 17;
        lp.width = MmlightHourApplication.screenWidth / 17;
        setting.setLayoutParams(lp);

        draft_box_img = (ImageView) headerView.findViewById(R.id.draft_box_img);
        if (!draft_box_img_url.equals("")) {
            Glide.with(UserActivity.this).load(draft_box_img_url).into(draft_box_img);
        }

        setting.setOnClickListener(this);
        back_home = (ImageView) findViewById(R.id.back_home);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) back_home.getLayoutParams();
        lp2.height = MmlightHourApplication.screenWidth / 17;
        lp2.width = MmlightHourApplication.screenWidth / 17;
        back_home.setLayoutParams(lp2);
        back_home.setOnClickListener(this);
        linear_draft = (LinearLayout) headerView.findViewById(R.id.linear_draft);
        linear_draft.setOnClickListener(this);
        head_portrait = (RoundImageView) headerView.findViewById(R.id.head_portrait);
        head_portrait.setOnClickListener(this);
        user_name = (TextView) headerView.findViewById(R.id.username);
        user_name.setOnClickListener(this);

        // initData returns an empty list at once and fills it only when its response arrives, so
        // the adapter starts empty. Each of the two calls sends its own request.
        mAdapter = new UserActivityAdapter(this, initData());//初始化图片列表适配器
        mAdapter.addDatas(initData());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addHeaderView(headerView);
        mRecyclerView.setEmptyView(emptyView);
        mSwipeRefreshLayout = (ScrollChildSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mSwipeRefreshLayout.setScrollUpChild(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends a new request only when logged in. The spinner is cleared right away
                // rather than when the response arrives; RefrehData clears it again on success.
                if (UserInfo.getIns().isLogin()) {
                    RefrehData(UserInfo.getIns().getTOKEN());
                    mSwipeRefreshLayout.setRefreshing(false);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //初始化用户的图片列表数据
    private List<ArtSetEntity.ResultBean.DataBean> initData() {
        // Filled later by the callback, after this method has already returned it.
        final List<ArtSetEntity.ResultBean.DataBean> datas = new ArrayList<>();
        NetTool.getIns().requestArtSet(UserActivity.this, UserInfo.getIns().getTOKEN(), new HttpListener() {

            @Override
            public void onSucceed(int what, Response response) {
                String json_str = (String) response.get().toString();
                // Replaces each null field value, not the letters inside strings. For example,
                // {"a":null} becomes {"a":""}, so Gson reads empty strings instead of nulls.
                if (json_str.contains("null")) {
                    json_str = json_str.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Log.e("user==json_str=>zz", json_str);
                Gson gson = new Gson();
                try {
                    ArtSetEntity userMessege = gson.fromJson(json_str, ArtSetEntity.class);
                    // Only JsonSyntaxException is caught. For a body that does not parse, the user
                    // sees the "no more data" toast instead of a list.
                    datas.addAll(userMessege.getResult().getData());
                } catch (JsonSyntaxException e) {
                    Toast.makeText(UserActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        });
        return datas;
    }

    //下拉刷新重新加载图片列表数据
    private void RefrehData(String token) {
        final List<ArtSetEntity.ResultBean.DataBean> datas = new ArrayList<>();
        NetTool.getIns().requestArtSet(UserActivity.this, token, new HttpListener() {

            @Override
            public void onSucceed(int what, Response response) {
                String json_str = (String) response.get().toString();
                // Uses the same null-to-empty-string rewrite as initData before Gson parses the
                // body.
                if (json_str.contains("null")) {
                    json_str = json_str.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Gson gson = new Gson();
                try {
                    ArtSetEntity userMessege = gson.fromJson(json_str, ArtSetEntity.class);
                    // Clears the adapter's items before adding the new ones, so a refresh replaces
                    // the list instead of appending a second copy.
                    mAdapter.getDatas().clear();
                    mAdapter.addDatas(userMessege.getResult().getData());
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    datas.addAll(userMessege.getResult().getData());
                } catch (JsonSyntaxException e) {
                    Toast.makeText(UserActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        //判断是否登陆
        if (UserInfo.getIns().isLogin()) {
            // Reloads every time the screen comes back, so returning from login or profile editing
            // shows current data.
            RefrehData(UserInfo.getIns().getTOKEN());
            // The value "no_image" marks a user without an avatar, and the default picture is
            // shown instead.
            if (UserInfo.getIns().getHeadUrl().equals("no_image")) {
                head_portrait.setImageResource(R.mipmap.img_head_default);
            } else {
                Glide.with(UserActivity.this).load(UserInfo.getIns().getHeadUrl()).into(head_portrait);
            }
            user_name.setText(UserInfo.getIns().getUserName());
        } else {
            // When logged out, the header shows a login prompt and the default avatar.
            user_name.setText("请登录");
            head_portrait.setImageResource(R.mipmap.img_head_default);
        }

    }

    @Override
    public void OnItemClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_home:
                finish();
                break;
            case R.id.linear_draft:
                startActivity(new Intent(UserActivity.this, DraftsBoxActivity.class));
                break;
            case R.id.head_portrait:
                // Tapping the avatar opens login for a logged-out user and the avatar and name
                // editor otherwise.
                if (!UserInfo.getIns().isLogin()) {
                    startActivity(new Intent(UserActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(UserActivity.this, PortraitAndUsernameSetActivity.class));
                }
                break;
            case R.id.setting:
                startActivity(new Intent(UserActivity.this, SettingActivity.class));
                break;

        }
    }
}
