/*
 * Shows a two-page tab pager with a bottom bar whose scan, publish and mine buttons open the AR
 * screen, a publish popup or the user screen. onCreate first asks the server for the latest
 * version, then requests permissions through HiPermission, then builds views sized from
 * MmlightHourApplication.screenWidth. When AppConstants.isFirst is set, a looping intro video is
 * shown, followed by two tap-through help images, while the launch image fades out on every start.
 * A video picked elsewhere returns through onActivityResult, is copied into app storage, and the
 * copy's path goes to VideoEditActivity. mVideoView is shared with onResume and onPause, which
 * touch it only while it is not null.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.HomeTabAdapter;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.VersionEntity;
import cn.ar365.mmlighthour.function.DownloadTool;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.pop_select_menu_util.PublishPopWindow;
import cn.ar365.mmlighthour.utils.AppConstants;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Implements OnClickListener itself so the five bottom-bar views share one onClick that dispatches
 * on the view id.
 */
public class HomeTabActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayout.Tab one;
    private TabLayout.Tab two;
    HomeTabAdapter mHomeTabAdapter;
    private FrameLayout start_video_page;
    private VideoView mVideoView;
    private TextView click_to_skip;
    private ImageView scan_helps;
    private ImageView add_helps;
    private ImageView launch_ani;
    private ImageView publish;
    private ImageView scan;
    private ImageView mine;

    /**
     * Path of the last picked video, set in onActivityResult and null when the pick yields no
     * path; being static, it is shared by every instance of this activity.
     */
    private static String VIDEOPATH = "";

    /**
     * Reused by onClick for each screen it launches; every case overwrites it before use.
     */
    private Intent intent;
    private LinearLayout scan_img, mine_img;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_home_tab);
        // Both calls only start asynchronous work; the update dialog and the permission callbacks
        // arrive after initViews has built the screen.
        checkVersion();
        reqPermission();
        initViews();
    }

    private void initViews() {
        UserInfo.getIns().initApp();

        // On first run two SPUtils keys are stored with the string value "1".
        if (AppConstants.isFirst) {
            SPUtils.put("UploadName", "1");
            SPUtils.put("USER_IS_FIRST", "1");
        }

        mTabLayout = (TabLayout) findViewById(R.id.tab_main);
        LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
        // Posting defers setIndicator to a later pass of the message loop, after onCreate has run
        // setupWithViewPager below, so the tab views it edits already exist.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTabLayout, 20, 20);
            }
        });
        mTabLayout.setLayoutParams(_params);
        mViewPager = (ViewPager) findViewById(R.id.vp_main);
        launch_ani = (ImageView) findViewById(R.id.launch_ani);
        scan_img = (LinearLayout) findViewById(R.id.scan_img);
        scan_img.setOnClickListener(this);
        mine_img = (LinearLayout) findViewById(R.id.mine_img);
        mine_img.setOnClickListener(this);
        mHomeTabAdapter = new HomeTabAdapter(getSupportFragmentManager(), HomeTabActivity.this);
        mViewPager.setAdapter(mHomeTabAdapter);
        scan = (ImageView) findViewById(R.id.scan);
        scan.setOnClickListener(this);
        mine = (ImageView) findViewById(R.id.mine);
        mine.setOnClickListener(this);
        publish = (ImageView) findViewById(R.id.publish);
        publish.setOnClickListener(this);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
        // return null if the adapter has fewer than two pages.
        mTabLayout.setupWithViewPager(mViewPager);//将 TabLayout 与 ViewPager 关联
        one = mTabLayout.getTabAt(0);
        two = mTabLayout.getTabAt(1);
        FrameLayout layout = (FrameLayout) findViewById(R.id.bottom_menu_bar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.width = MmlightHourApplication.screenWidth;
        // Bar height scales with screen width using integer division, e.g. width 1080 gives 1080 *
        // 159 / 1126 = 152 px.
        int height = MmlightHourApplication.screenWidth * 159 / 1126;
        params.height = height;
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) scan.getLayoutParams();
        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) mine.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) publish.getLayoutParams();
        // The publish button is a square 10 dp larger than the bar and raised 20 dp, so it sticks
        // out above the bar.
        params2.height = height + AppFunctionTool.dpTopx(this, 10);
        params2.width = height + AppFunctionTool.dpTopx(this, 10);
        params2.bottomMargin = AppFunctionTool.dpTopx(this, 20);
        publish.setLayoutParams(params2);
        // The scan and mine icons are 15 dp shorter than the bar and keep a 54:76 width ratio; at
        // density 3, 152 - 45 = 107 tall and 107 * 54 / 76 = 76 wide.
        height = height - AppFunctionTool.dpTopx(this, 15);
        params1.height = height;
        int width = height * 54 / 76;
        params1.width = width;
        // Left margin is 110/750 of screen width, e.g. 1080 * 110 / 750 = 158 px after truncation.
        params1.leftMargin = MmlightHourApplication.screenWidth * 110 / 750;
        scan.setLayoutParams(params1);
        params5.height = height;
        params5.width = width;
        params5.leftMargin = MmlightHourApplication.screenWidth * 110 / 750;
        mine.setLayoutParams(params5);

        if (AppConstants.isFirst) {
            //放视频
            DownloadTool.getInstance().downLikedVideo("http://media.example/arzhanshi.mp4", "sample", this);

            // Made not clickable, so taps on the intro page itself do nothing; only the skip text
            // below closes it.
            start_video_page = (FrameLayout) findViewById(R.id.start_video_page);
            start_video_page.setClickable(false);
            click_to_skip = (TextView) findViewById(R.id.click_to_skip);
            mVideoView = (VideoView) findViewById(R.id.start_video);
            scan_helps = (ImageView) findViewById(R.id.scan_helps);
            add_helps = (ImageView) findViewById(R.id.add_helps);
            start_video_page.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVideoView.getLayoutParams();
            // The video is 40 dp narrower than the screen with height 482/750 of its width, e.g.
            // 960 px wide gives 616 px tall.
            width = MmlightHourApplication.screenWidth - AppFunctionTool.dpTopx(this, 40);
            layoutParams.width = width;
            layoutParams.height = width * 482 / 750;
            mVideoView.setLayoutParams(layoutParams);
            ImageView start_img = (ImageView) findViewById(R.id.start_img);
            FrameLayout.LayoutParams layoutParams_img = (FrameLayout.LayoutParams) start_img.getLayoutParams();
            layoutParams_img.width = width;
            layoutParams_img.height = width * 539 / 750;
            start_img.setLayoutParams(layoutParams_img);
            // Plays the bundled raw resource start_video through an android.resource URI rather
            // than a file path.
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/start_video"));
            mVideoView.start();
            // After the first play ends, the video is restarted and looping is switched on, so
            // later plays repeat without relying on this callback.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoView.start();
                    mp.setLooping(true);
                }
            });
            // Skipping pauses the video and clears mVideoView, so onResume and onPause leave it
            // alone from then on, then swaps the intro page for the first help image.
            click_to_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoView.pause();
                    mVideoView = null;
                    start_video_page.setVisibility(View.GONE);
                    add_helps.setVisibility(View.VISIBLE);
                }
            });
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) scan_helps.getLayoutParams();
            params3.width = MmlightHourApplication.screenWidth;
            // Help images are sized as a 750 x 1334 proportion of screen width, e.g. 1080 * 1334 /
            // 750 = 1920 px tall.
            int screenHeight = MmlightHourApplication.screenWidth * 1334 / 750;
            params3.height = screenHeight;
            scan_helps.setLayoutParams(params3);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) add_helps.getLayoutParams();
            params4.width = MmlightHourApplication.screenWidth;
            params4.height = screenHeight;
            add_helps.setLayoutParams(params4);
            //添加教程
            add_helps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            add_helps.setVisibility(View.GONE);
                            scan_helps.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            });
            //点击屏幕继续教程
            scan_helps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scan_helps.setVisibility(View.GONE);
                            launch_ani.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            });


        }
        // Runs on every start: the launch image fills the screen width, then fades to alpha 0 over
        // 3000 ms while staying VISIBLE.
        launch_ani.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) launch_ani.getLayoutParams();
        layoutParams.width = MmlightHourApplication.screenWidth;
        layoutParams.height = MmlightHourApplication.screenWidth * 1334 / 750;
        launch_ani.setLayoutParams(layoutParams);
        launch_ani.animate().alpha(0f).setDuration(3000).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only true while the first-run intro is on screen; the completion listener is set again
        // so looping is switched on as in initViews.
        if (mVideoView != null) {
            mVideoView.start();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoView.start();
                    mp.setLooping(true);
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Pausing rather than stopping keeps the playback position so onResume can continue
            // from it.
            mVideoView.pause();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        // scan and scan_img both open ArEngineActivity, mine and mine_img both open UserActivity,
        // and publish shows PublishPopWindow anchored to the tapped view; any other id is ignored.
        switch (v.getId()) {
            case R.id.scan:
                intent = new Intent(HomeTabActivity.this, ArEngineActivity.class);
                startActivity(intent);
                break;
            case R.id.publish:
                PublishPopWindow publishPopWindow = new PublishPopWindow(HomeTabActivity.this);
                publishPopWindow.showMoreWindow(v);
                break;
            case R.id.mine:
                intent = new Intent(HomeTabActivity.this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_img:
                intent = new Intent(HomeTabActivity.this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.scan_img:
                intent = new Intent(HomeTabActivity.this, ArEngineActivity.class);
                startActivity(intent);
                break;
        }
    }


    /***
     * 从相册里面获取图片、视频的回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Only request code 66 with RESULT_OK and a non-null intent is handled. A pick with no
        // row or no file path is taken as no video, and a copy that fails starts no editor.
        if (requestCode == 66) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnIntent != null) {
                    Uri uri_video = imageReturnIntent.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    // Only the DATA column is requested; a null cursor means the URI could not be
                    // queried and is treated as no video.
                    Cursor c = getContentResolver().query(uri_video, filePathColumns, null, null, null);
                    if (c == null) {
                        Toast.show(HomeTabActivity.this, "请选择视频文件");
                        return;
                    }
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    // An empty cursor makes moveToFirst return false, which gives null and the
                    // same "choose a video" message.
                    VIDEOPATH = c.moveToFirst() ? c.getString(columnIndex) : null;
                    if (VIDEOPATH == null) {
                        c.close();
                        Toast.show(HomeTabActivity.this, "请选择视频文件");
                        return;
                    }
                    Log.e("HomeTab---->", VIDEOPATH);
                    String albumName = UserInfo.getAlbumName();
                    File sf = new File(VIDEOPATH);
                    // The copy is named after the album name in the app's data directory;
                    // FileOutputStream truncates any existing file of that name, so a repeat pick
                    // with the same album name replaces it.
                    File df = new File("/data/user/0/cn.ar365.mmlighthour/" + albumName + ".mp4");
                    try {
                        copyFile(sf, df);
                    } catch (IOException e) {
                        e.printStackTrace();
                        c.close();
                        Toast.show(HomeTabActivity.this, "视频读取失败");
                        return;
                    }
                    Intent intent = new Intent(HomeTabActivity.this, VideoEditActivity.class);
                    // VideoEditActivity gets the copy's path, named after UserInfo.getAlbumName(),
                    // rather than the picked file.
                    intent.putExtra("videoPath", "/data/user/0/cn.ar365.mmlighthour/" + albumName + ".mp4");
                    // The ".mp4" test runs after the copy, so a non-mp4 pick is still copied but
                    // only a toast is shown and the editor is not opened.
                    if (!VIDEOPATH.contains(".mp4")) {
                        Toast.show(HomeTabActivity.this, "请选择视频文件");
                    } else {
                        startActivity(intent);
                    }
                    // Every exit after a non-null cursor closes it, including the early returns
                    // above.
                    c.close();
                }
            }
        }
        if (resultCode != RESULT_OK) {
            return;
        }

    }

    /**
     * 复制文件，用于存放选取的视频文件
     *
     * @param sourceFile 原文件地址
     * @param targetFile 复制后文件地址
     * @throws IOException
     */
    private static void copyFile(File sourceFile, File targetFile) throws IOException {
        // 新建文件输入流, 新建文件输出流; both are closed at the end, also when a step fails
        try (FileInputStream input = new FileInputStream(sourceFile);
             FileOutputStream output = new FileOutputStream(targetFile)) {
            // 缓冲数组
            byte[] b = new byte[1024];
            int len = 0;
            // read fills up to 1024 bytes and returns -1 at end of file; writing only len bytes
            // keeps the last short chunk from carrying stale buffer bytes, e.g. a 2500-byte file
            // is written as 1024, 1024, 452.
            while ((len = input.read(b)) != -1) {
                output.write(b, 0, len);
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void reqPermission() {
        // Of the four callbacks, only onClose and onDeny react, each with a failure toast;
        // onFinish and onGuarantee do nothing, so nothing here waits for the grant.
        HiPermission.create(HomeTabActivity.this)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Toast.show(HomeTabActivity.this, "获取权限失败");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Toast.show(HomeTabActivity.this, "获取权限失败");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    // 检查版本更新
    private void checkVersion() {
        // Only the success path acts; onFailed is empty, so a failed request shows nothing and the
        // screen carries on.
        NetTool.getIns().getLastVersion(this, new HttpListener() {
            @Override
            public void onSucceed(int what, final Response response) {
                String json = (String) response.get();
                if (json.contains("null")) {
                    // Every null value becomes an empty JSON string, so null fields parse as "".
                    // Those letters inside a string value stay as they are.
                    json = json.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Gson gson = new Gson();
                try {
                    VersionEntity mVersion = gson.fromJson(json, VersionEntity.class);
                    // The server's version string is compared with AppConstants.VERSION by
                    // equality alone, so any difference, older or newer, brings up the update
                    // dialog.
                    if (!mVersion.getResult().getData().getNum().equals(AppConstants.VERSION)) {
                        final String url = mVersion.getResult().getData().getUrl();
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeTabActivity.this);
                        // "更新" opens the returned url with ACTION_VIEW in a new task, leaving the
                        // download to whatever app handles that URI; the cancel button only
                        // dismisses.
                        AlertDialog dialog = builder.setTitle("亲，时光胶囊有新版本了！").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                } catch (JsonSyntaxException e) {
                    // Only malformed JSON reaches this toast; a parsed reply with matching
                    // versions shows nothing.
                    Toast.show(HomeTabActivity.this, "请求数据失败");
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        });
    }

    /**
     * 设置tab左右间隔
     *
     * @param tabs     目标 TabLayout
     * @param leftDip  左间隔（dp）
     * @param rightDip 右间隔（dp）
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {

        // Reads the private field mTabStrip by reflection, looked up on the runtime class of tabs,
        // so only a field declared on that exact class is found; if it is missing, the exception
        // is printed and the tabs keep their layout.
        Class<?> tabLayout = null;
        Field tabStrip = null;
        LinearLayout ll_tab = null;
        try {
            tabLayout = tabs.getClass();
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            ll_tab = (LinearLayout) tabStrip.get(tabs);

            // dp values become pixels through the system display metrics and are truncated by the
            // cast, e.g. 20 dp at density 3 gives 60 px.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Each tab gets zero padding, width 0 with weight 1 so all tabs share the strip
                // equally, and the given left and right margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();

            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
