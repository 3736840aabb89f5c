/*
 * Plays a work's video over its cover image and offers a bottom menu to delete the work, save a
 * snapshot with a QR code, or open a cutting screen for sharing. onCreate reads the URLs, size
 * strings and id from the launching Intent and picks a portrait or landscape layout by comparing
 * the sizes. initView then sizes the cover, player and stamp image, and playVideo starts playback.
 * The id string drives the menu: a "d" in it enables delete, the value "draft" hides save and
 * delete, and every "d" is removed before the id is passed on or encoded.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.function.SaveImgToAlbumUtil;
import cn.ar365.mmlighthour.mediaplayer.NiceUtil;
import cn.ar365.mmlighthour.mediaplayer.NiceVideoPlayer;
import cn.ar365.mmlighthour.mediaplayer.NiceVideoPlayerManager;
import cn.ar365.mmlighthour.mediaplayer.TxVideoPlayerController;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.AppConstants;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.QRCodeUtil;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.utils.WaitDialogUtils;

import com.bumptech.glide.Glide;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Acts as the click listener for its own toolbar buttons and for the menu rows inflated in
 * setDialog, so every click is routed through the one switch in onClick.
 */
public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private String imageUrl = "";
    private String videoUrl = "";
    private String shareUrl = "";
    /**
     * Kept as strings and parsed to int on each use in onCreate and initView.
     */
    private String imageHeight = "";
    private String imageWidth = "";
    private int videoHeight, videoWidth;
    private ImageView backLast, moreSelect, identity_video_img, iv_qr_code;
    private NiceVideoPlayer mNiceVideoPlayer;
    /**
     * A new dialog is built by each setDialog call; the delete callbacks and the cancel row close
     * whichever one was created last.
     */
    private Dialog mCameraDialogSave;
    /**
     * Container whose drawing cache becomes the saved image.
     */
    private LinearLayout identity_photo_container;
    private ImageView iv_share_image_tips;
    /**
     * Work id as received; it may contain the letter d as a marker or be "draft", and both are
     * checked in setDialog and onClick.
     */
    private String id = "";
    /**
     * Assigned only in setDialog when the id contains "d", so it stays null for ids without that
     * letter.
     */
    private TextView tv_delete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("imageUrl");
        videoUrl = intent.getStringExtra("videoUrl");
        shareUrl = intent.getStringExtra("shareurl");
        imageHeight = intent.getStringExtra("imageHeight");
        imageWidth = intent.getStringExtra("imageWidth");
        id = intent.getStringExtra("id");//作品id
        // Both size extras must be numeric strings, since parseInt throws on null or non-numeric
        // text; taller-than-wide images get the portrait layout, and square or wide ones get the
        // landscape layout.
        if (Integer.parseInt(imageHeight) > Integer.parseInt(imageWidth)) {
            setContentView(R.layout.activity_play_video);
        } else {
            setContentView(R.layout.activity_play_video_land);
        }
        // initView must run after setContentView so findViewById searches the chosen layout, and
        // before playVideo, which uses the player it looks up.
        initView();
        playVideo();

    }

    private void playVideo() {
        mNiceVideoPlayer.setPlayerType(222);
        mNiceVideoPlayer.setUp(videoUrl, null);
        Log.e("abc==>width-->height", videoHeight + videoWidth + "");
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        NiceUtil.showActionBar(this);

        // The controller's own cover view shows the same cover image, center-cropped, with the
        // launcher image as placeholder until Glide finishes loading.
        ImageView imageView = controller.imageView();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(imageUrl).placeholder(R.mipmap.launcher_img)
                .crossFade().into(imageView);

        mNiceVideoPlayer.setController(controller);
        controller.setLenght(mNiceVideoPlayer.getDuration());
        mNiceVideoPlayer.setController(controller);
        mNiceVideoPlayer.start();
    }

    private void initView() {
        backLast = (ImageView) findViewById(R.id.back_play_video);
        backLast.setOnClickListener(this);
        moreSelect = (ImageView) findViewById(R.id.more_select);
        moreSelect.setOnClickListener(this);
        mNiceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.player);
        identity_photo_container = (LinearLayout) findViewById(R.id.identity_photo_container);
        identity_video_img = (ImageView) findViewById(R.id.identity_video_img);
        iv_share_image_tips = (ImageView) findViewById(R.id.iv_share_image);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        Glide.with(this).load(imageUrl).into(identity_video_img);

        int imageViewHeight = Integer.parseInt(imageHeight);
        int imageViewWidth = Integer.parseInt(imageWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mNiceVideoPlayer.getLayoutParams();
        LinearLayout.LayoutParams lvp = (LinearLayout.LayoutParams) identity_video_img.getLayoutParams();
        LinearLayout.LayoutParams shareLp = (LinearLayout.LayoutParams) iv_share_image_tips.getLayoutParams();
        // The float cast makes this a fractional height-to-width ratio: 1200 by 1000 gives 1.2,
        // not the integer 1.
        double ratio = (float) imageViewHeight / imageViewWidth;
        //竖屏
        if (imageViewHeight > imageViewWidth) {
            // Moderately tall images (ratio under 1.48) are sized from half the screen height:
            // with screenHeight 1920 and ratio 1.2, a is 960 and bWidth is 800, so cover and
            // player become 800 by 960 px.
            if (ratio < 1.48) {
                int a = (MmlightHourApplication.screenHeight / 2);
                int bWidth = (int) (a / ratio);

                //图片宽高
                lvp.width = bWidth;
                lvp.height = a;
                lvp.leftMargin = dp2px(this, 10);
                lvp.rightMargin = dp2px(this, 10);
                lvp.topMargin = dp2px(this, 10);
                identity_video_img.setLayoutParams(lvp);

                //播放器宽高
                layoutParams.width = bWidth;
                layoutParams.height = a;
                mNiceVideoPlayer.setLayoutParams(layoutParams);

                //盖章size
                shareLp.width = 1500 * dp2px(this, 90) / 404;
                shareLp.height = dp2px(this, 90);
                iv_share_image_tips.setLayoutParams(shareLp);

            } else {
                // Taller images (ratio 1.48 or more) are sized from the width instead: with
                // screenWidth 1080 and density 3, b is 1080 - 270 - 180 = 630, and a 1080 by 1920
                // image (ratio about 1.78) gets aHeight of about 1120.
                int b = MmlightHourApplication.screenWidth - dp2px(this, 90) - dp2px(this, 60);
                int aHeight = (int) (b * ratio);

                //图片宽高
                lvp.width = b;
                lvp.height = aHeight;
                identity_video_img.setLayoutParams(lvp);

                //播放器宽高
                layoutParams.width = b;
                layoutParams.height = aHeight;
                mNiceVideoPlayer.setLayoutParams(layoutParams);

                //盖章size
                shareLp.width = 454 * (aHeight - dp2px(this, 70)) / 2100;
                shareLp.height = aHeight - dp2px(this, 70);
                iv_share_image_tips.setLayoutParams(shareLp);
            }
        } else if (imageViewHeight == imageViewWidth) {    //正方形

            // Square images get a square cover and player whose side is the screen width minus
            // 40dp, with the same 90dp stamp as the moderate portrait case.
            int wid = MmlightHourApplication.screenWidth - dp2px(this, 40);
            //图片宽高
            lvp.width = wid;
            lvp.height = wid;
            lvp.leftMargin = dp2px(this, 10);
            lvp.rightMargin = dp2px(this, 10);
            lvp.topMargin = dp2px(this, 10);
            identity_video_img.setLayoutParams(lvp);

            //播放器宽高
            layoutParams.width = wid;
            layoutParams.height = wid;
            mNiceVideoPlayer.setLayoutParams(layoutParams);

            //盖章size
            shareLp.height = dp2px(this, 90);
            shareLp.width = 1500 * dp2px(this, 90) / 404;
            iv_share_image_tips.setLayoutParams(shareLp);

        } else if (imageViewHeight < imageViewWidth) {  //横屏

            // Wide images keep a square cover view, but the player height follows the ratio: a
            // 1920 wide by 1080 high image gives 0.5625, so a 960 px wide player is 540 px high.
            int wid = MmlightHourApplication.screenWidth - dp2px(this, 40);

            //图片宽高
            lvp.width = wid;
            lvp.height = wid;
            lvp.leftMargin = dp2px(this, 10);
            lvp.rightMargin = dp2px(this, 10);
            lvp.topMargin = dp2px(this, 10);
            identity_video_img.setLayoutParams(lvp);

            //播放器宽高
            layoutParams.width = wid;
            layoutParams.height = (int) (wid * ratio);
            mNiceVideoPlayer.setLayoutParams(layoutParams);

            //盖章size
            shareLp.width = MmlightHourApplication.screenWidth;
            shareLp.height = MmlightHourApplication.screenWidth * 404 / 1500;
        }
    }


    /**
     * Builds and shows the bottom menu on every call, showing or hiding delete and save by the id,
     * with the window stretched to screen width at the root's natural height.
     */
    private void setDialog() {
        mCameraDialogSave = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.play_video_pop_window, null);

        // Any id containing "d" reveals the delete row and routes its clicks to onClick.
        if (id.contains("d")) {
            tv_delete = ((TextView) root.findViewById(R.id.ar_img_delete));
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(this);
        }
        TextView share = ((TextView) root.findViewById(R.id.save_ar_img));
        // "draft" itself contains "d", so tv_delete was assigned just above, and hiding it here
        // does not touch a null field.
        if (id.equals("draft")) {
            share.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }
        share.setOnClickListener(this);
        root.findViewById(R.id.ar_img_share).setOnClickListener(
                this);
        root.findViewById(R.id.save_cancle).setOnClickListener(
                this);
        //set view add to dialog
        mCameraDialogSave.setContentView(root);
        Window window = mCameraDialogSave.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        params.width = displayMetrics.widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs for both dimensions, so the measured height is
        // the content's natural height, which then sizes the dialog window.
        root.measure(0, 0);
        params.height = root.getMeasuredHeight();
        params.alpha = 9f;
        window.setAttributes(params);
        mCameraDialogSave.show();
    }

    /**
     * Dispatches by view id for both the activity's buttons and the menu rows; the menu rows exist
     * only in a dialog built by setDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_play_video:
                finish();
                break;
            case R.id.more_select:
                setDialog();
                break;
            case R.id.ar_img_delete:
                // replace strips every "d" from the id before it goes to the delete request; the
                // field keeps its marker, so the menu offers delete again after a failure.
                final String workId = id.replace("d", "");
                // The loading dialog is cancelled in both callbacks, so it closes whatever the
                // request's outcome.
                final Dialog dialog = WaitDialogUtils.createLoadingDialog(PlayVideoActivity.this, "正在删除作品");
                NetTool.getIns().deleteArContentByToken(this, workId, new HttpListener() {
                    @Override
                    public void onSucceed(int what, Response response) {
                        dialog.cancel();
                        Toast.show(PlayVideoActivity.this, "删除作品成功");
                        mCameraDialogSave.cancel();
                        tv_delete.setVisibility(View.GONE);
                        // Finishing returns to the previous screen once the work is gone.
                        finish();
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        dialog.cancel();
                        Toast.show(PlayVideoActivity.this, "删除作品失败");
                        // On failure only the dialogs close, and the activity stays open.
                        mCameraDialogSave.cancel();
                    }
                });

                break;
            case R.id.save_ar_img:
                //保存应用内的图片
                if (id.equals("draft")) {
                    SaveImgToAlbumUtil.SaveAppImgToPhone(imageUrl, PlayVideoActivity.this,
                            "时光胶囊" + System.currentTimeMillis());
                }

                String shareId = id;
                // An id without "d" is encoded as is.
                if (shareId.contains("d")) {
                    shareId = shareId.replace("d", "");
                }

                //存二维码
                Bitmap bitmap = QRCodeUtil.createQRCodeBitmap("http://api.sharehost.example/share?t=" + shareId, 90, 90);
                iv_qr_code.setImageBitmap(bitmap);

                // Enabling and building the drawing cache turns the container's current rendering
                // into a bitmap; the cache stays enabled afterwards.
                identity_photo_container.setDrawingCacheEnabled(true);
                identity_photo_container.buildDrawingCache();
                Bitmap shareBitmap = identity_photo_container.getDrawingCache();

                // The ".jpeg" suffix selects JPEG at quality 75, and override = true replaces any
                // same-named file.
                String saved = saveBitMapToFile(PlayVideoActivity.this, "小时光" + System.currentTimeMillis() + ".jpeg", shareBitmap, true);

                // saveBitMapToFile returns null on any failure, which selects the failure message.
                Toast.show(this, saved != null ? "保存成功" : "保存失败");

                break;
            case R.id.save_cancle:
                mCameraDialogSave.cancel();
                break;
            case R.id.ar_img_share:
                // The original size strings are forwarded unchanged, and the id without its "d".
                Intent intentCut = new Intent(this, CutScreenActivity.class);
                intentCut.putExtra("imagePath", imageUrl);
                intentCut.putExtra("imageHeight", imageHeight);
                intentCut.putExtra("imageWidth", imageWidth);
                intentCut.putExtra("id", id.replace("d", ""));
                startActivity(intentCut);
                break;
        }
    }


    /**
     * Converts dp to pixels by display density, adding 0.5 so the int cast rounds to nearest: 10dp
     * at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size, filled white first; a view
     * with zero width or height makes createBitmap throw.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Playback is released through the shared manager each time the activity stops being
        // visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // If the player manager reports that it handled the back press, the activity stays open;
        // otherwise normal back handling runs.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }


    /**
     * 保存图片到本地
     *
     * @param context
     * @param fileName 要保存的图片名字
     * @param bitmap   图片对象
     * @param override 如果文件存在是否替换
     * @return 保存路径，失败时为 null
     */
    public String saveBitMapToFile(Context context, String fileName, Bitmap bitmap, boolean override) {
        // A null context or bitmap, or an empty name, returns null before any file work.
        if (context == null || bitmap == null) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String savePath = "";
        File file;
        FileOutputStream fos = null;
        try {
            // Both branches build the same path under AppConstants.ScreenPath; the mounted branch
            // creates missing folders with mkdirs, while the other uses mkdir, which creates only
            // the last folder.
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                savePath = AppConstants.ScreenPath + File.separator + fileName;
                File savedir = new File(AppConstants.ScreenPath);

                if (!savedir.exists()) {
                    savedir.mkdirs();
                }
            } else {
                savePath = AppConstants.ScreenPath + File.separator + fileName;
                File savedir = new File(AppConstants.ScreenPath);
                if (!savedir.exists()) {
                    savedir.mkdir();
                }
            }

            file = new File(savePath);
            // The file is written only when none exists or override is true; with override false
            // and an existing file, nothing is written, yet the scan broadcast is still sent.
            if (!file.exists() || override) {
                file.delete();
                fos = new FileOutputStream(file);
                // Any name not ending in ".jpeg" is written as PNG, a lossless format that ignores
                // the quality argument.
                if (fileName.endsWith(".jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                // 写入缓存到文件
                fos.flush();
            }

            // 通知系统扫描SD卡，在系统扫描SD卡之后该图片才可以在本地图库和联系人图片中显示出来
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

            android.util.Log.i("FileSave", "saveDrawableToFile " + fileName + " success, save path is " + savePath);

        } catch (Exception e) {
            // Any exception while creating folders, opening or writing the file is logged and
            // makes the method return null.
            android.util.Log.e("FileSave", "saveDrawableToFile: " + fileName + " , error", e);
            return null;
        } finally {
            // The stream is closed on every path that opened it, including after an exception; a
            // close failure is only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    android.util.Log.e("FileSave", "saveDrawableToFile, close error", e);
                }
            }
        }

        // The path is returned even when an existing file was kept unchanged.
        return savePath;
    }
}
