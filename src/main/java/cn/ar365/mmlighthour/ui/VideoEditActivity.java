/*
 * Lets the user trim a picked video to a 3–30 second range, cuts it with FFmpeg, then saves it as
 * a numbered local draft or uploads it. Videos longer than 60 seconds, or with an extreme aspect
 * ratio, get a toast and a finish call. onCreate runs injection, FFmpeg loading, intent reading,
 * layout choice by aspect ratio, view binding, thumbnail extraction and playback setup in that
 * order, because each step reads fields the one before it set. The range seek bar and the scrolled
 * thumbnail strip both write the shared leftProgress/rightProgress window in milliseconds, and the
 * looping playback, the moving marker and the FFmpeg command all read it. After a successful cut
 * the back button's text switches to the close label, which sends that button to draft saving;
 * upload failures fall back to the same draft path.
 */
package cn.ar365.mmlighthour.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.UploadEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.FileUtil;
import cn.ar365.mmlighthour.utils.LongLog;
import cn.ar365.mmlighthour.utils.NetworkCheckUtil;
import cn.ar365.mmlighthour.utils.ProgressBarUtil;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.WaitDialogUtils;
import cn.ar365.mmlighthour.videoutil.EditSpacingItemDecoration;
import cn.ar365.mmlighthour.videoutil.ExtractFrameWorkThread;
import cn.ar365.mmlighthour.videoutil.ExtractVideoInfoUtil;
import cn.ar365.mmlighthour.videoutil.PictureUtils;
import cn.ar365.mmlighthour.videoutil.RangeSeekBar;
import cn.ar365.mmlighthour.videoutil.UIUtil;
import cn.ar365.mmlighthour.videoutil.VideoEditAdapter;
import cn.ar365.mmlighthour.videoutil.VideoEditInfo;
import cn.ar365.mmlighthour.videoutil.VideoUtils;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.nohttp.rest.Response;

import dagger.ObjectGraph;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * 选择的视频进行剪辑同时展示AR效果，
 * 要用到：1.RecyclerView
 * 2.自定义加载图片的VideoEditAdapter
 * 3.视频信息工具类：ExtractVideoInfoUtil;
 * 4.自定义裁剪图片工具类 PictureUtils
 * 5.抽取帧数的工具类：ExtractFrameWorkThread
 * 6.自定义控制器：RangeSeekBar
 * 7.尺寸工具类：UIUtil
 * 8.视频信息工具类：VideoUtils
 */
public class VideoEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = VideoEditActivity.class.getSimpleName();
    /**
     * 拖动条最大可截取时间，单位ms
     */
    private static final long MAX_CUT_DURATION = 30 * 1000L;
    /**
     * 拖动条最小可截取时间，单位ms
     */
    private static final long MIN_CUT_DURATION = 3 * 1000L;
    /**
     * One full window of thumbnails; each thumbnail is (screen width − 70dp) divided by this
     * count.
     */
    private static final int MAX_COUNT_RANGE = 10;  //seekBar的区域内一共有多少张图片

    /**
     * Public and static, so other classes can read it; each onCreate overwrites it from the
     * intent, and onDestroy deletes the file it names.
     */
    public static String Videopath;//剪辑的视频地址
    private String OutPutFileDirPath;//缩略图保存地址
    private ExtractVideoInfoUtil mExtractVideoInfoUtil;//视频信息工具类
    private VideoView mVideoView;//视频播放控件
    private LinearLayout seekBarLayout;
    private RangeSeekBar seekBar; //可拖动的控制条
    private ImageView positionIcon; //定位的箭头图标控件
    /**
     * averageMsPx is milliseconds per strip pixel (duration / rangeWidth) and turns a scroll
     * offset into time; averagePxMs is window pixels per millisecond and places the marker;
     * initEditVideo sets both once.
     */
    private float averageMsPx;//平均每一像素占多少毫秒
    private float averagePxMs;//平均每一毫秒的长度
    /**
     * Whole seconds of the selected range; it is refreshed only by the marker animation's update
     * callback and becomes the FFmpeg -t value.
     */
    private int Edittime;//剪辑后的时间
    /**
     * Kept as strings as VideoUtils returns them; onCreate and initData parse them with
     * Integer.parseInt, so both must hold digits.
     */
    private String videoWidth = "";//视频宽度


    private RecyclerView mRecyclerView; //图片列表控件
    private VideoEditAdapter videoEditAdapter;//列表适配器
    private FrameLayout editBox;//编辑框的容器
    private ExtractFrameWorkThread mExtractFrameWorkThread;//视频抽取图片工具类
    /**
     * Absolute times in the source video: seek bar thumb value plus scrollPos. Static, so a
     * previous screen's values stay until initEditVideo resets them.
     */
    public static long leftProgress, rightProgress; //剪切视频的开始和结束游标
    /**
     * Time offset in ms produced by scrolling the thumbnail strip; it is added to the thumb values
     * to get source-video times.
     */
    private long scrollPos = 0;  //recycleView滚动的距离
    private int mScaledTouchSlop; //最小滚动距离
    /**
     * Updated only when a scroll passes the touch slop, so smaller moves are measured against the
     * last accepted position and add up.
     */
    private int lastScrollX;  //上一次滚动的距离
    /**
     * While true, a completed seek does not restart playback (see the seek-complete listener in
     * initPlay).
     */
    private boolean isSeeking; //是否正在拖动定位
    /**
     * Set by onScrolled when the latest scroll passed the slop; onScrollStateChanged pauses
     * playback only when it is true.
     */
    private boolean isOverScaledTouchSlop;
    private int mMaxWidth;//总共做多能裁剪的长度
    private long duration; //视频的总的播放时间
    private ValueAnimator animator;//起始帧上跟随的滚动条
    private int start_time;//整个positionIcon滚动的开始位置
    private int end_time;//动画过程中的结束位置


    private TextView back_record; //返回按钮
    private TextView next_btn; //点击该按钮进入下一步:将视频截取
    private LinearLayout identity_img_tip_container;
    private TextView selected_time; //显示已选择的秒数
    private LinearLayout select_menu;
    private TextView closeBtn;
    private LinearLayout produce_ar_container; //是一个线性布局，里面有AR制作中的小布局
    private LinearLayout edit_video_container;
    private TextView produce_ar_tip; //底部AR制作中s...
    private VideoView video_select_img; //编辑的时候截取的图片，用作展示
    private LinearLayout save_and_upload_menu; //保存上传菜单
    private TextView upLoadBtn; //上传按钮
    private TextView saveTip;
    private FrameLayout layout_bottom;

    private TextView sava_and_publish; //保存到个人空间  上传并发布
    private TextView save_only;  //保存到草稿箱 ，保存到个人空间

    private TextView upload_tips; //上传提示  (正在保存草稿箱，正在上传...)

    private ProgressBar mProgressBar;  //保存的进度条

    private View mView1; //两个半透明的蒙版
    private View mView2;

    /**
     * Filled by the dagger adapter in onCreate; it is package-private so that adapter, in this
     * package, can assign it.
     */
    @Inject
    FFmpeg ffmpeg;   //视频剪辑开源组件

    String upload_videoPath = "";  //视频保存地址
    String upload_videoWidth = "";  //视频宽
    String upload_videoHeight = "";  //视频高
    /**
     * Computed once when the activity object is constructed, not when an upload starts.
     */
    String upload_creatTime = "" + changeZoneTime();  //生成时间
    String upload_token = UserInfo.getIns().getTOKEN();//token
    String upload_imageWidth = ""; //封面宽
    String upload_imageHeight = ""; //封面高
    String upload_imagePath = "";  //封面地址

    /**
     * Guards the one-time swap of mExtractVideoInfoUtil to the cut output after the first
     * successful FFmpeg run.
     */
    private boolean isprepard_EditVideo = false;
    private String videoHeight = "";

    public static String upload_id;  //唯一id
    /**
     * 获取视频信息
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectGraph objectGraph = ObjectGraph.create(new DaggerDependencyModule(this));   //注入视频剪辑开源组件
        objectGraph.inject(this);
        // Injection has to come first because this call uses the injected ffmpeg field; initData
        // then has to run before setContentView, since the layout is picked from the size it
        // reads.
        loadFFMpegBinary();//初始化
        initData();  //获取视频地址
        if (mExtractVideoInfoUtil == null) { // the video is missing: initData has finished the screen
            return;
        }
        //比较了视频的长宽 ，定义了两套视频编辑界面
        int intVideoWidth= Integer.parseInt(videoWidth);
        int intvideoHeight= Integer.parseInt(videoHeight);
        // Landscape: the preview spans the screen width minus 20dp, and its height keeps the
        // aspect ratio; a 1020px width and a 1920x1080 video give 1020*1080/1920 = 573px.
        if (intVideoWidth > intvideoHeight){ //宽大于高
            Log.e("dbg=l=ssss=>",""+intVideoWidth);
            Log.e("dbg=l=ssss=>",""+intvideoHeight);
            setContentView(R.layout.activity_video_edit_land);
            video_select_img = (VideoView) findViewById(R.id.select_video_img); //选取了视频的封面
            LinearLayout.LayoutParams  linearParams = (LinearLayout.LayoutParams) video_select_img.getLayoutParams();
            int width_set = MmlightHourApplication.screenWidth - AppFunctionTool.dpTopx(VideoEditActivity.this, 20.0F);
            int height_set = (width_set * intvideoHeight)/intVideoWidth ; //按照视频的比例定height
            linearParams.width = width_set;
            linearParams.height = height_set;
            video_select_img.setLayoutParams(linearParams);
        }else {
            Log.e("dbg=l=qqq=>",""+intVideoWidth);
            Log.e("dbg=l=qqq=>",""+intvideoHeight);
            // Portrait or square: the preview takes half the screen height and scales its width to
            // match; a 1080x1920 video at 960px height gets 1080*960/1920 = 540px width.
            setContentView(R.layout.activity_video_edit_por);
            video_select_img = (VideoView) findViewById(R.id.select_video_img); //选取了视频的封面
            LinearLayout.LayoutParams  linearParams = (LinearLayout.LayoutParams) video_select_img.getLayoutParams();
            int height_set = MmlightHourApplication.screenHeight /2; //屏幕高度的一半
            int width_set = (intVideoWidth*height_set)/intvideoHeight ;
            linearParams.width = width_set;
            linearParams.height = height_set;
            video_select_img.setLayoutParams(linearParams);

        }
        // initView binds the widgets and computes mMaxWidth, which initEditVideo needs; initPlay
        // needs the bound VideoViews and the window that initEditVideo sets.
        initView();
        initEditVideo();//通过工具类获得逐帧的图片
        initPlay();//加载视频
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // new File throws on a null path, so the "videoPath" extra must be present.
        Videopath = getIntent().getStringExtra("videoPath");  //播放视频的地址
        Log.e("dbg==>VidoePath",Videopath);
        File cutFile = new File(Videopath);
        if (!cutFile.exists()) {
            Toast.makeText(this,"视频不存在",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mExtractVideoInfoUtil = new ExtractVideoInfoUtil(Videopath);

        Log.e("dbg===>degree",""+mExtractVideoInfoUtil.getVideoDegree());

        // The length is parsed as milliseconds, so the 60 second limit is checked as 60,000.
        duration = Long.valueOf(mExtractVideoInfoUtil.getVideoLength());  //视频总共多长时间
        if (duration > 60 * 1000){ //大于60秒
            Toast.makeText(this,"选择的视频长度不能大于60秒",Toast.LENGTH_LONG).show();
            finish();
        }
        String[] videoInfo = VideoUtils.getVideoWidthHeight(Videopath);//获取视频的宽高信息
        videoWidth = videoInfo[0];//[0]宽
        videoHeight = videoInfo[1];//[1]高
        upload_videoWidth =videoWidth;
        upload_videoHeight =videoHeight;
        int intVideoWidth= Integer.parseInt(videoWidth);
        Log.e("dbg===videoInfo","videoWidth"+videoWidth+"videoHeight"+videoHeight);
        int intvideoHeight= Integer.parseInt(videoHeight);
        // The width-to-height ratio must lie between 0.45 and 2.18: 1920x1080 gives 1.78 and
        // passes, 2400x1080 gives 2.22 and is rejected; the inverse ratio is only logged.
        float proportion_width_and_height = (float) intVideoWidth/intvideoHeight;
        float proporation_height_and_width = (float) intvideoHeight/intVideoWidth;
        Log.e("dbg===proportion==>","proportion_width_and_height"+proportion_width_and_height+"proporation_height_and_width"+proporation_height_and_width);
        if (proportion_width_and_height>2.18||proportion_width_and_height<0.45){
            Toast.makeText(this,"选择的视频比例不正确,请选择视频比例为1比2或者是2比一的视频",Toast.LENGTH_LONG).show();
            finish();
        }


        /**
         * getScaledTouchSlop是一个距离，表示滑动的时候，手的移动要大于这个距离才开始移动控件。
         * 如果小于这个距离就不触发移动控件，如viewpager就是用这个距离来判断用户是否翻页
         */
        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop(); //最小值滚动距离
    }

    /**
     * 初始化视图
     */

    private void initView() {
        upload_tips = (TextView) findViewById(R.id.upload_tips);
        mView1 = findViewById(R.id.view1);
        mView2 = findViewById(R.id.view2);
        editBox = (FrameLayout) findViewById(R.id.edit_box);
        back_record = (TextView) findViewById(R.id.back_record);
        back_record.setOnClickListener(this);
        next_btn = (TextView) findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        select_menu = (LinearLayout) findViewById(R.id.identity_tip_menu);
        selected_time = (TextView) findViewById(R.id.selected_time);
        seekBarLayout = (LinearLayout) findViewById(R.id.id_seekBarLayout);
        mVideoView = (VideoView) findViewById(R.id.uVideoView);
        positionIcon = (ImageView) findViewById(R.id.positionIcon);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_rv_id);
        produce_ar_tip = (TextView) findViewById(R.id.produce_ar_tip);
        produce_ar_container = (LinearLayout) findViewById(R.id.produce_ar_container);
        edit_video_container = (LinearLayout) findViewById(R.id.edit_video_container);
        sava_and_publish = (TextView) findViewById(R.id.sava_and_publish);
        sava_and_publish.setOnClickListener(this);
        save_only =(TextView) findViewById(R.id.save_only);
        mProgressBar = (ProgressBar) findViewById(R.id.bar);
        save_only.setOnClickListener(this);

        //RecycleView设置横向的布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //给recycleview显示图片用的适配器
        videoEditAdapter = new VideoEditAdapter(this, (UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)) / MAX_COUNT_RANGE);
        // Pixel width of one full window: screen width minus 35dp padding on each side; at 1080px
        // and density 3 that is 1080 − 210 = 870px, so each of the ten thumbnails above is 87px.
        mMaxWidth = UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70);//十张缩略图的总宽度
        mRecyclerView.setAdapter(videoEditAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener); //给recycleview添加滚动事件（监听后可以获取滚动距离）

        save_and_upload_menu = (LinearLayout) findViewById(R.id.save_and_upload_menu);
        identity_img_tip_container = (LinearLayout) findViewById(R.id.identity_img_tip_container);
    }

    /**
     * 加载FFmpeg二进制文件
     */
    private void loadFFMpegBinary() {
        // The binary must load before execFFmpegBinary can run a command; a load failure and an
        // unsupported device both end in the blocking dialog.
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {

            showUnsupportedExceptionDialog();
        }

    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK finishes the activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("设备不支持")
                .setMessage("设备不支持信息")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoEditActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * 调用视频剪辑命令
     *
     * @param command
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e("dbg==successerror=>", "success" + s);
                    Toast.makeText(VideoEditActivity.this, "剪辑失败", Toast.LENGTH_SHORT).show();
                    // back_record was hidden when the cut started; showing it again lets the user
                    // leave.
                    back_record.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("dbg==success=>", "success" + s);
                    produce_ar_tip.animate().alpha(0).setDuration(1000);
                    save_and_upload_menu.setVisibility(View.VISIBLE);
                    next_btn.setVisibility(View.GONE);
                    back_record.setVisibility(View.VISIBLE);
                    back_record.setText("关闭");
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    // Only the first success points the info util at the cut output; the util for
                    // the source video is released first.
                    if (!isprepard_EditVideo) {
                        File outputFile = new File("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");
                        mExtractVideoInfoUtil.release();
                        mExtractVideoInfoUtil = new ExtractVideoInfoUtil("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");
                        Log.e("dbg===>llllength",""+mExtractVideoInfoUtil.getVideoLength());
                        isprepard_EditVideo = true;
                    }

                }

                @Override
                public void onProgress(String s) {
                    Log.e("dbg==success=progress>", "success" + s);
                    // The lookbehind takes the time stamp after "time=" in an ffmpeg progress
                    // line, e.g. "time=00:00:12.34" gives "00:00:12.34".
                    Pattern p = Pattern.compile("(?<=time=)[\\d:.]*");
                    String out = new Scanner(s).findWithinHorizon(p, 0);

                    if ((out != null) && (!out.equals(""))) {
                        String arr[] = out.split(":");
                    }

                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "Finished command : ffmpeg " + command);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }

    /**
     * 这个方法只会被调用一次
     */
    private void initEditVideo() {
        // Every later value depends on whether the video fits in one 30 second window.
        long cutDuration = duration;
        int thumbnailsCount;
        int rangeWidth;
        // This local hides the field of the same name, so the field the scroll listener uses is
        // left untouched here.
        boolean isOverScaledTouchSlop;
        //先展示前30秒 或者 是默认长度的
        if (cutDuration <= MAX_CUT_DURATION) {
            thumbnailsCount = MAX_COUNT_RANGE;
            rangeWidth = mMaxWidth;
            isOverScaledTouchSlop = false;
        } else {
            // Thumbnails scale with length: 45,000ms gives 45000/30000*10 = 15 thumbnails and,
            // with an 870px mMaxWidth, rangeWidth 870/10*15 = 1305px, so the strip scrolls past
            // one window.
            thumbnailsCount = (int) (cutDuration * 1.0f / (MAX_CUT_DURATION * 1.0f) * MAX_COUNT_RANGE);
            rangeWidth = mMaxWidth / MAX_COUNT_RANGE * thumbnailsCount;
            isOverScaledTouchSlop = true;
        }

        //传一个界面左边的空白距离进去设置recycleview的左右边距
        mRecyclerView.addItemDecoration(new EditSpacingItemDecoration(UIUtil.dip2px(this, 35), thumbnailsCount));
        //初始化一个矩形框
        if (isOverScaledTouchSlop) {
            // Long videos get a seek bar that spans only the first 30s, and the strip's scroll
            // offset reaches later parts; short videos span their whole length.
            seekBar = new RangeSeekBar(this, 0L, MAX_CUT_DURATION);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(MAX_CUT_DURATION);
        } else {
            seekBar = new RangeSeekBar(this, 0L, cutDuration);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(cutDuration);
        }
        // The two thumbs are kept at least 3 seconds apart.
        seekBar.setMin_cut_time(MIN_CUT_DURATION);//设置最小裁剪时间
        seekBar.setNotifyWhileDragging(true);//拖拽时候通知
        seekBar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener);
        seekBarLayout.addView(seekBar);
        Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailsCount);
        // Milliseconds per strip pixel: 45,000ms over 1305px is about 34.5; a 20,000ms video over
        // 870px is about 23.
        averageMsPx = duration * 1.0f / rangeWidth * 1.0f;//平均每一像素占多少毫秒
        Log.d(TAG, "-------rangeWidth--->>>>" + rangeWidth);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + duration);
        Log.d(TAG, "-------averageMsPx--->>>>" + averageMsPx);
        OutPutFileDirPath = PictureUtils.getSaveEditThumbnailDir(this);//获得缓存路径
        int extractW = (UIUtil.getScreenWidth(this) - UIUtil.dip2px(this, 70)) / MAX_COUNT_RANGE;//每一张图片的宽度
        int extractH = UIUtil.dip2px(this, 55);//每一张照片的高度

        // Extracts thumbnailsCount frames between 0 and cutDuration on its own thread and posts
        // each one to mUIHandler, which adds it to the adapter.
        mExtractFrameWorkThread = new ExtractFrameWorkThread(extractW, extractH, mUIHandler, Videopath, OutPutFileDirPath, 0, cutDuration, thumbnailsCount);
        mExtractFrameWorkThread.start();
        // The initial window matches the seek bar's initial selection, because scrollPos is still
        // 0 here.
        leftProgress = 0;
        if (isOverScaledTouchSlop) {
            rightProgress = MAX_CUT_DURATION;
        } else {
            rightProgress = cutDuration;
        }
        // Pixels per millisecond of the window, used by anim to place the marker: 870px over
        // 30,000ms gives 0.029, and over a 20,000ms video 0.0435.
        averagePxMs = (mMaxWidth * 1.0f / (rightProgress - leftProgress));
        Log.d(TAG, "------averagePxMs----:>>>>>" + averagePxMs);
    }

    /**
     * 初始化视频播放
     */

    private void initPlay() {
         mVideoView.setVideoPath(Videopath); //视频加载到view控件
        // The second VideoView shows a still preview: it seeks to 1s and stays paused, and seek
        // bar drags later move it to leftProgress.
        video_select_img.setVideoPath(Videopath);
        video_select_img.seekTo(1000);
        video_select_img.pause();
        //准备完成后的回调
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every completed seek restarts looping playback and the marker unless a drag or
                // scroll is still going on, so seekTo calls elsewhere act as "jump and play".
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {

                        Log.d(TAG, "------ok----real---start-----");
                        Log.d(TAG, "------isSeeking-----" + isSeeking);
                        if (!isSeeking) {
                            videoStart();
                        }
                    }
                });
            }
        });
        // Starts playback right away; onResume, which follows onCreate, seeks to leftProgress and
        // calls videoStart again.
        videoStart();
    }

    /**
     * recyclerView的滚动监听
     */
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            //newState有三个状态，手指拖动状态，为1，惯性滚动时，为2，停止时为0
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "-------newState:>>>>>" + newState);
            // State 0 is idle. A drag or fling marks seeking, and pauses playback only when the
            // last onScrolled passed the touch slop.
            if (newState == 0) {
                isSeeking = false;
            } else {
                isSeeking = true;
                if (isOverScaledTouchSlop) {
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        videoPause();
                    }
                }
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //当列表滚动的时候监听滚动的大小
            super.onScrolled(recyclerView, dx, dy);
            // Cleared first so that a scroll below the slop, which returns early, does not leave
            // seeking on.
            isSeeking = false;
            int scrollX = getScrollXDistance();//动态计算滚动的大小
            // Moves shorter than the touch slop since the last accepted position are ignored, and
            // lastScrollX is not updated.
            if (Math.abs(lastScrollX - scrollX) < mScaledTouchSlop) {
                isOverScaledTouchSlop = false;
                return;
            }
            isOverScaledTouchSlop = true;
            Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            // The first item sits after a 35dp left inset, so the unscrolled strip returns −35dp
            // in px and maps to scrollPos 0; leftProgress and rightProgress keep their values
            // until the seek bar moves.
            if (scrollX == -UIUtil.dip2px(VideoEditActivity.this, 35)) {
                //初始状态位置
                scrollPos = 0;
            } else {
                //不是滚到左边缘时，如果正在播放视频就暂停
                if (mVideoView != null && mVideoView.isPlaying()) {
                    videoPause();
                }
                isSeeking = true;
                //滚动距离加上左侧边距，乘以每像素的毫秒数，得到开始游标的偏移时间
                scrollPos = (long) (averageMsPx * (UIUtil.dip2px(VideoEditActivity.this, 35) + scrollX));
                Log.d(TAG, "-------scrollPos:>>>>>" + scrollPos);
                // At density 3 the inset is 105px; scrollX 300 gives (105 + 300) * 34.5 ≈
                // 13,972ms, so a 0–30,000 selection becomes about 13,972–43,972ms.
                leftProgress = (seekBar.getSelectedMinValue() + scrollPos);
                rightProgress = (seekBar.getSelectedMaxValue() + scrollPos);
                Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
                // isSeeking is true, so this seek only scrubs; playback resumes on a later seek
                // made with isSeeking false, such as a seek bar release.
                mVideoView.seekTo((int) leftProgress);
            }
            lastScrollX = scrollX;

        }
    };

    /**
     * 计算recyclerView横向滚动的距离
     * @return
     */
    private int getScrollXDistance() {
        // Assumes all thumbnails share one width: distance = index of the first visible item ×
        // item width − its left edge; item 3 at 87px with left −20 gives 261 + 20 = 281, and item
        // 0 at left 105 gives −105.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        //找到第一个可见的view
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        //view的宽度*第几个view-本view的左边缘位置
        int itemWidth = firstVisiableChildView.getWidth();//每个条目为itemWidth
        return (position) * itemWidth - firstVisiableChildView.getLeft();
    }

    private final MainHandler mUIHandler = new MainHandler(this);//使用静态内部类的原因，防止内存泄露

    /**
     * seekBar区域的滚动监听
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            // Thumb values are relative to the visible window, and adding scrollPos turns them
            // into source-video time.
            leftProgress = (minValue + scrollPos);
            rightProgress = (maxValue + scrollPos);
            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
            switch (action) {
                // A press pauses playback and hides the marker; no seek follows, so playback stays
                // paused until a later seek completes.
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isSeeking = false;
                    videoPause();
                    break;
                case MotionEvent.ACTION_MOVE: //横向移动的滑块
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    // With isSeeking true this seek scrubs to the dragged thumb without restarting
                    // playback, and the preview VideoView follows the left thumb.
                    isSeeking = true;
                    mVideoView.seekTo((int) (pressedThumb == RangeSeekBar.Thumb.MIN ? leftProgress : rightProgress));
                    video_select_img.seekTo((int) leftProgress);
                    video_select_img.pause();
                    break;
                case MotionEvent.ACTION_UP:  //动作完成
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    // Clearing isSeeking before this seek lets onSeekComplete restart playback
                    // from the new start.
                    isSeeking = false;
                    //从minValue开始播
                    mVideoView.seekTo((int) leftProgress);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Runs the one-second playback check on the main thread; onDestroy clears its callbacks.
     */
    private Handler handler =  new Handler();
    /**
     * Moves positionIcon's left margin linearly from the start thumb to the end thumb over exactly
     * the selection's length in ms, so the marker keeps pace with playback of the window.
     */
    private void anim() {
        Log.d(TAG, "--anim--onProgressUpdate---->>>>>>>" + mVideoView.getCurrentPosition());
        if (positionIcon.getVisibility() == View.GONE) {
            positionIcon.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();//定位图标的布局参数
        // Margin = 35dp inset + window-relative time × averagePxMs; at density 3, left 5,000ms
        // with scrollPos 0 and 0.029 px/ms gives 105 + 145 = 250px, and right 30,000 gives 105 +
        // 870 = 975px.
        int start = (int) (UIUtil.dip2px(VideoEditActivity.this, 35) + (leftProgress - scrollPos) * averagePxMs);
        int end = (int) (UIUtil.dip2px(VideoEditActivity.this, 35) + (rightProgress - scrollPos) * averagePxMs);
        start_time = start; //动画的点开始位置
        end_time = end; //动画的点结束位置
        // scrollPos cancels out, leaving rightProgress − leftProgress milliseconds.
        animator = ValueAnimator.ofInt(start, end).setDuration((rightProgress - scrollPos) - (leftProgress - scrollPos)); //动画的时间
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.leftMargin = (int) valueAnimator.getAnimatedValue();//在start到end遍历的值
                positionIcon.setLayoutParams(params);

                // Integer division drops the fraction: 27,500ms shows 27s, and 27 becomes the
                // FFmpeg -t argument.
                Edittime= (int) ((rightProgress - scrollPos) - (leftProgress - scrollPos));
                Edittime = Edittime/1000;//剪辑后的视频时间
                selected_time.setText("已选择:"+Edittime+"s");
            }
        });

        animator.start();

    }

    /**
     * Starts playback, restarts the marker from leftProgress and arms the check loop again;
     * removing the callback first keeps only one loop pending.
     */
    private void videoStart() {
        Log.d(TAG, "----videoStart----->>>>>>>");
        mVideoView.start();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        anim();
        handler.removeCallbacks(run);
        handler.post(run);


    }
    private Runnable run = new Runnable() {       // 定时器代码,视频播放后
        @Override
        public void run() {
            videoProgressUpdate(); //不停地进行检查 视频的播放位置是否大于右边游标的位置，大于就重新开始播放
            // Reposts itself every 1000ms until videoPause or onDestroy removes it, so playback
            // can pass rightProgress by up to about a second before it loops.
            handler.postDelayed(run, 1000);
        }
    };
    private void videoProgressUpdate() {
        long currentPosition = mVideoView.getCurrentPosition();
        Log.d(TAG, "----onProgressUpdate-cp---->>>>>>>" + currentPosition);
        // Loops the window: once playback reaches the right end it jumps back to the start and
        // restarts the marker.
        if (currentPosition >= rightProgress) {
            mVideoView.seekTo((int) leftProgress);
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            anim();
        }
    }

    /**
     * The check loop stops only when the video was playing; the marker is hidden and its animation
     * cancelled in every case.
     */
    private void videoPause() {
        isSeeking = false;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            handler.removeCallbacks(run);
        }
        Log.d(TAG, "----videoPause----->>>>>>>");
        if (positionIcon.getVisibility() == View.VISIBLE) {
            positionIcon.setVisibility(View.GONE);

        }
        positionIcon.clearAnimation();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.seekTo((int) leftProgress);
            videoStart();
        }
        save_only.animate().alpha(1).setDuration(1000).start();
        sava_and_publish.animate().alpha(1).setDuration(1000).start();
        back_record.animate().alpha(1).setDuration(1000).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing through videoPause also stops the one-second check loop.
        if (mVideoView != null && mVideoView.isPlaying()) {
            videoPause();
        }
    }

    /**
     * Stops each source of delayed work (animator, thumbnail thread, both handlers) before
     * removing the thumbnail cache and the source video.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mExtractVideoInfoUtil != null) {
            mExtractVideoInfoUtil.release();
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        if (mExtractFrameWorkThread != null) {
            mExtractFrameWorkThread.stopExtract();
        }
        mUIHandler.removeCallbacksAndMessages(null);

        handler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(OutPutFileDirPath)) {
            PictureUtils.deleteFile(new File(OutPutFileDirPath));//删除缩略图
        }
        // The file given in the intent is deleted whenever this screen is destroyed, whatever the
        // outcome.
        File videoDelete = new File(Videopath);
        videoDelete.delete();
    }

    /**
     * Receives thumbnail frames from ExtractFrameWorkThread: a message with what 0 carries a
     * VideoEditInfo in obj.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<VideoEditActivity> mActivity;

        MainHandler(VideoEditActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference yields null once the activity has been collected, and messages
            // that arrive then are dropped.
            final VideoEditActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 0) {
                if (activity.videoEditAdapter != null) {
                    //抽取出的帧信息加入列表
                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    activity.videoEditAdapter.addItemVideoInfo(info);
                }
            }
        }
    }

    /**
     * 处理点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_record:   //剪辑完后的返回按钮，保存草稿箱
                back_record.setClickable(true);
                // After a successful cut execFFmpegBinary sets the text to the close label, so
                // back saves a draft; before that it only leaves.
                if (back_record.getText().equals("关闭")) {
                    savetoDraftBox();
                } else {
                    finish();
                }
                break;
            case R.id.next_btn:  //裁剪了
                // Hides the editing controls and shows the in-progress panel; back_record stays
                // hidden until FFmpeg reports success or failure.
                next_btn.setVisibility(View.GONE);
                back_record.setVisibility(View.INVISIBLE);
                identity_img_tip_container.setVisibility(View.GONE);
                editBox.setVisibility(View.GONE);
                produce_ar_container.setVisibility(View.VISIBLE);
                File videoPath = new File(Videopath);
                Log.e("dbg==edit=>>",(int)leftProgress/1000+"xxx"+Edittime+"ddddd");
                final File outputFile = new File("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");
                if (!outputFile.exists()) {
                    try {
                        outputFile.createNewFile(); //不存在新建一个
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The start is leftProgress in whole seconds and the length is Edittime:
                // leftProgress 12,600 and Edittime 27 give -ss 12 -t 27. -codec copy copies the
                // streams without re-encoding, so the real start follows the input's keyframes; -y
                // overwrites the previous output.
                String sta = (int)(leftProgress/1000)+"";
                String dur = ""+Edittime;
                Log.e("dbg===time==>",sta+"dur"+dur);
                execFFmpegBinary(new String[]{"-y", "-ss", sta, "-t", dur, "-accurate_seek", "-i", Videopath, "-codec","copy", "-avoid_negative_ts", "1", outputFile.getAbsolutePath()});
                break;
            case R.id.sava_and_publish: //上传并发布
                upload_tips.setVisibility(View.VISIBLE);
                save_only.animate().alpha(0).setDuration(1000).start();
                sava_and_publish.animate().alpha(0).setDuration(1000).start();
                back_record.animate().alpha(0).setDuration(1000).start();
                // The progress bar starts at a random value from 0 to 9 before ProgressBarUtil is
                // asked to animate it toward 100.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress((int) (Math.random() * 10));
                ProgressBarUtil.setAnimation(mProgressBar,100);
                // Without a login, LoginActivity opens, and the faded buttons come back in
                // onResume.
                if (!UserInfo.getIns().isLogin()){ //判断是否登录
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                   if (NetworkCheckUtil.isNetworkAvailable(VideoEditActivity.this)){
                       mProgressBar.setProgress((int) (Math.random() * 10));
                       ProgressBarUtil.setAnimation(mProgressBar,100);
                       uploadAndPublish();
                   }else {
                       cn.ar365.mmlighthour.utils.Toast.show(VideoEditActivity.this, "请检查网络");
                   }

                }
                break;
            case R.id.save_only: //仅保存
                upload_tips.setVisibility(View.VISIBLE);
                save_only.animate().alpha(0).setDuration(1000).start();
                sava_and_publish.animate().alpha(0).setDuration(1000).start();
                back_record.animate().alpha(0).setDuration(1000).start();
                back_record.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                // uploadSaveOnly runs its own login check after it writes the cover frame.
                uploadSaveOnly();
                break;
        }
    }

    /**
     * Makes a JPEG cover from a frame of the cut video, uploads the cover and the video with their
     * sizes and creation time, then passes the returned id to shareToSquare.
     */
    private void uploadAndPublish() {
        File targeTbeUploadFile = new File("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(targeTbeUploadFile.getAbsolutePath());
        // With no time argument the retriever returns a representative frame of its own choosing.
        Bitmap bitmap =  media.getFrameAtTime();
        File identity_imgfile = new File("/data/user/0/cn.ar365.mmlighthour", "identity_img.jpeg");
        FileOutputStream outstr1 = null;
        try {
            outstr1 = new FileOutputStream(identity_imgfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // JPEG at quality 80; the bitmap's own size becomes the cover width and height sent with
        // the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG,80, outstr1);
        try {
            outstr1.flush();
            outstr1.close();
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        upload_imagePath = identity_imgfile.getAbsolutePath();
        upload_imageWidth = ""+bitmap.getWidth();
        upload_imageHeight = ""+bitmap.getHeight();
        File upload_images = new File(upload_imagePath);
        NetTool.getIns().uploadFile(VideoEditActivity.this, upload_images, targeTbeUploadFile,
                upload_imageHeight, upload_imageWidth, upload_videoHeight, upload_videoWidth, upload_creatTime, new HttpListener() {
                    String id = "";

                    @Override
                    public void onSucceed(int what, Response response) {
                        Log.e("dbg===upload=>", response.get().toString());
                        Gson gson = new Gson();
                        try {
                        UploadEntity upload_returnEntity = gson.fromJson(response.get().toString(), UploadEntity.class);
                        id = upload_returnEntity.getResult().getId();
                            // The share request goes out, and CutScreenActivity opens and this
                            // screen finishes without waiting for the reply, so these callbacks
                            // can run after finish.
                            NetTool.getIns().shareToSquare(VideoEditActivity.this, id, new HttpListener() {
                                @Override
                                public void onSucceed(int what, Response response) {
                                    Toast.makeText(VideoEditActivity.this, "上传并发布广场成功", Toast.LENGTH_SHORT).show();
                                    WaitDialogUtils.closeDialog();
                                    targeTbeUploadFile.delete(); //删除视频文件
                                    upload_tips.animate().alpha(0).setDuration(1000).start();
                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                    // A failed share keeps the cut as a numbered draft.
                                    savetoDraftBox();
                                    VideoEditActivity.this.finish();
                                }
                            });
                            Intent it = new Intent(VideoEditActivity.this, CutScreenActivity.class);
                            it.putExtra("imagePath", upload_imagePath);
                            it.putExtra("imageHeight", upload_imageHeight);
                            it.putExtra("imageWidth", upload_imageWidth);
                            it.putExtra("id", id);
                            startActivity(it);
                            VideoEditActivity.this.finish();//回收


                        } catch (JsonSyntaxException e) {
                        Toast.makeText(VideoEditActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        back_record.setVisibility(View.VISIBLE);
                    }

                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        // A failed upload also falls back to a draft, which finishes the screen
                        // when the counter allows.
                        LongLog.loge(response.get() + "----");
                        Toast.makeText(VideoEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        mProgressBar.setVisibility(View.GONE);
                        savetoDraftBox();//保存到草稿箱
                    }
                });

    }

    /**
     * 未上传的保存到草稿箱
     * 保存封面和视频
     */
    private void savetoDraftBox() {

        // Rewrites identity_img.jpeg from the cut video, copies it and the video into numbered
        // draft files, registers that name with SPUtils, increments the stored counter and
        // finishes. With a counter above 100 the cover is still rewritten, but no draft is made
        // and the screen stays open.
        File targeTbeUploadFile = new File("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(targeTbeUploadFile.getAbsolutePath());
        Bitmap bitmap =  media.getFrameAtTime();
        File identity_imgfile = new File("/data/user/0/cn.ar365.mmlighthour", "identity_img.jpeg");
        FileOutputStream outstr1 = null;
        try {
            outstr1 = new FileOutputStream(identity_imgfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG,80, outstr1);
        try {
            outstr1.flush();
            outstr1.close();
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The counter is stored as a string under "UploadName" and parsed as an int.
        String upload_Name = (String) SPUtils.get("UploadName", "");
        int UploadNaum =Integer.parseInt(upload_Name);
        if (UploadNaum<=100){

            // Index 7 gives not_upload_0007.jpeg and .mp4; index 12 gives not_upload_00012. That
            // file name is also the target list name and the video URL key, as for public targets.
            File draftImageFile = new File("/data/user/0/cn.ar365.mmlighthour", "not_upload_000"+UploadNaum+".jpeg");
            File draftVideoFile = new File("/data/user/0/cn.ar365.mmlighthour", "not_upload_000"+UploadNaum+".mp4");
            SPUtils.setTargetNameList("not_upload_000"+UploadNaum);
            SPUtils.setVideoUrl("not_upload_000"+UploadNaum,"/data/user/0/cn.ar365.mmlighthour/not_upload_000"+UploadNaum+".mp4");
            if (!draftImageFile.exists()) {
                try {
                    draftImageFile.createNewFile(); //不存在新建一个
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!draftVideoFile.exists()) {
                try {
                    draftVideoFile.createNewFile(); //不存在新建一个
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Once both copies succeed the two temporary paths are deleted; an IOException from
            // either copy skips both deletes.
            File tmpFile = new File(upload_imagePath);
            File delVideo = new File(upload_videoPath);
            try {
                FileUtil.copyFile(identity_imgfile, draftImageFile);
                FileUtil.copyFile(targeTbeUploadFile, draftVideoFile);
                tmpFile.delete();//删除临时封面
                delVideo.delete();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only logs which draft files now exist in the data directory.
            File dataDir = new File("/data/user/0/cn.ar365.mmlighthour");
            File[] fileList = dataDir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].getName().contains("not_upload")){
                    Log.e("我是被复制的", fileList[i].getName());
                }
            }
            // The next draft takes the next index, e.g. 7 then 8.
            UploadNaum=UploadNaum+1;

            SPUtils.put("UploadName", UploadNaum+"");

            finish();//回收
        }
    }







    /**
     * Makes the cover the same way as uploadAndPublish but does not share the upload: success
     * opens CutScreenActivity directly, and failure saves a draft and finishes.
     */
    private void uploadSaveOnly() {
        File targeTbeUploadFile = new File("/data/user/0/cn.ar365.mmlighthour/out_edited_video.mp4");//要上传的视频全名
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(targeTbeUploadFile.getAbsolutePath());
        Bitmap bitmap =  media.getFrameAtTime(); //取一帧作为封面
        File identity_imgfile = new File("/data/user/0/cn.ar365.mmlighthour", "identity_img.jpeg");
        FileOutputStream outstr1 = null;
        try {
            outstr1 = new FileOutputStream(identity_imgfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG,80, outstr1);
        try {
            outstr1.flush();
            outstr1.close();
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        upload_imagePath = identity_imgfile.getAbsolutePath();
        upload_imageWidth = ""+bitmap.getWidth();
        upload_imageHeight = ""+bitmap.getHeight();
        back_record.setVisibility(View.INVISIBLE);
        // Login is checked after the cover is written, so the cover file exists on both branches.
        if (!UserInfo.getIns().isLogin()){
            startActivity(new Intent(this, LoginActivity.class));
        }else {
                File upload_images = new File(upload_imagePath);
            mProgressBar.setProgress((int) (Math.random() * 10));
            ProgressBarUtil.setAnimation(mProgressBar,100);
            NetTool.getIns().uploadFile(VideoEditActivity.this, upload_images, targeTbeUploadFile,
                    upload_imageHeight, upload_imageWidth, upload_videoHeight, upload_videoWidth, upload_creatTime, new HttpListener() {
                        String id = "";

                        @Override
                        public void onSucceed(int what, Response response) {
                            Log.e("dbg===upload=>", response.get().toString());
                            Gson gson = new Gson();
                            try {
                                UploadEntity upload_returnEntity = gson.fromJson(response.get().toString(), UploadEntity.class);
                                id = upload_returnEntity.getResult().getId();
                                // The cut video is removed once the reply is read; else it stays
                                // for a draft.
                                targeTbeUploadFile.delete();
                                mProgressBar.setVisibility(View.GONE);
                                upload_tips.animate().alpha(0).setDuration(1000).start();
                                Intent it = new Intent(VideoEditActivity.this, CutScreenActivity.class);
                                it.putExtra("imagePath", upload_imagePath);
                                it.putExtra("imageHeight", upload_imageHeight);
                                it.putExtra("imageWidth", upload_imageWidth);
                                it.putExtra("id", id);
                                startActivity(it);
                                VideoEditActivity.this.finish();//回收
                            } catch (JsonSyntaxException e) {
                                Toast.makeText(VideoEditActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                                back_record.setVisibility(View.VISIBLE);
                            }



                        }

                        @Override
                        public void onFailed(int what, Response response) {
                            Toast.makeText(VideoEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            mProgressBar.setVisibility(View.GONE);
                            WaitDialogUtils.closeDialog();
                            savetoDraftBox();//保存到草稿箱
                            // This finish also runs when savetoDraftBox saved nothing because the
                            // counter was above 100.
                            finish();//回收
                        }
                    });
        }
    }


    /**
     * 获取转换后的时间戳
     *
     * @return 转换后的时间戳
     */

    public static long changeZoneTime() {
        // Subtracts the zone's raw offset from the current epoch milliseconds, with daylight
        // saving not counted; in a UTC+8 zone localOff is 28,800,000 and gmtOff 0, so the result
        // is eight hours before now.
        Date date = new Date();
        TimeZone local = TimeZone.getDefault();
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        Date result = null;
        if (date != null) {
            int localOff = local.getRawOffset();
            int gmtOff = gmt.getRawOffset();
            result = new Date(date.getTime() - (localOff - gmtOff));
        }
        //日期转换为时间戳
        return result.getTime();
    }


}
