/*
 * Shows a captured image as a shareable card, and lets the user share it to Weibo or WeChat, save
 * it to storage, open the AR scanner, or close the screen. A caller launches it through the static
 * startActivity, which reads only the image file's bounds and passes its path and pixel size as
 * string extras. onCreate parses those extras and picks one of two layouts by aspect ratio. It
 * then sizes the preview, overlay, share image, QR code and button views, and loads the image
 * either from a URL with Glide or from a local file. Every share or save action snapshots
 * mPhotoContainer through its drawing cache. The Weibo handler created in onCreate also receives
 * share results through onNewIntent and reports them through the WbShareCallback methods.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.utils.AppConstants;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.QRCodeUtil;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.utils.WeChatShareUtil;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Acts as its own click listener for every button and as the Weibo share callback. All user
 * actions route through onClick, and all Weibo outcomes route through the onWbShare methods.
 */
public class CutScreenActivity extends FragmentActivity implements View.OnClickListener, WbShareCallback {
    private WbShareHandler shareHandler;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private WeChatShareUtil weChatShareUtil;
    private ImageView mPreviewImg;
    private LinearLayout mPhotoContainer;
    private ImageView cut_image, share_image;
    private LinearLayout share_tips;
    private ImageView qRcode;
    private Bitmap bitmap1;
    /**
     * Both values come from the launching intent. id is used only to build the QR code URL.
     */
    String path;
    String id;
    private boolean result;
    private LinearLayout share_weibo, sharefriend, sharewechat, photo_download;
    /**
     * Set only when path names a local file that exists; the decoded image backs both the preview
     * and cut_image.
     */
    Bitmap bitmap;
    File targetFile;
    private ImageView ar_scan;
    private TextView close_cutscreen;
    private ImageView headImg;
    private ImageView print_image_btn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        Intent it = getIntent();

        // The imagePath extra must be present, because the http check near the end of onCreate
        // calls contains on it.
        path = it.getStringExtra("imagePath");
        id = it.getStringExtra("id");
        String height = it.getStringExtra("imageHeight");
        String imageWidth = it.getStringExtra("imageWidth");
        // Both size extras must parse as integers, or parseInt throws before any layout is set.
        // startActivity supplies them from the decoded bounds of the file.
        int image_height = Integer.parseInt(height);
        int image_width = Integer.parseInt(imageWidth);
        int scr_width = displayMetrics.widthPixels;
        int scr_height = displayMetrics.heightPixels;
        // Three cases pick the layout: portrait with a ratio under 1.48 and square images use the
        // land layout, taller portrait images use the portrait layout, and wider-than-tall images
        // use the land layout with full-width sizing.
        if (image_height > image_width) {
            // The float cast keeps the fraction. For example, 1600 by 1200 gives about 1.333
            // rather than the 1 that integer division would give.
            double ratio = (float) image_height / image_width;
            if (ratio < 1.48) {

                double card_width;
                double card_height;

                // scr_height / 2 is integer division done before widening to double. Example: a
                // 1920 px screen gives card_height 960, and with a ratio of 1.333, card_width is
                // 960 / 1.333 = 720.
                card_height = scr_height / 2;
                card_width = (float)card_height /ratio;
                Log.e("dev","card_height==>"+card_height+"card_width==>"+card_width+"proportion==>"+ratio);
                // setContentView must run before any findViewById in each branch, since the view
                // ids resolve against whichever layout was just inflated.
                setContentView(R.layout.cut_screen_activity_land);

                share_tips = (LinearLayout) findViewById(R.id.share_tips);
                share_image = (ImageView) findViewById(R.id.share_image);
                mPreviewImg = (ImageView) findViewById(R.id.previewImg);
                cut_image = (ImageView) findViewById(R.id.cut_image);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) share_image.getLayoutParams();
                // The share image keeps a 1500:404 shape at a fixed 90dp height. At density 3, the
                // height is 270 px and the width is 270 * 1500 / 404 = 1002 px after integer
                // truncation.
                params2.width = dp2px(this, 90) * 1500 / 404;
                params2.height = dp2px(this, 90);
                share_image.setLayoutParams(params2);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreviewImg.getLayoutParams();
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cut_image.getLayoutParams();
                // The preview and cut_image get identical sizes and 10dp margins, and both later
                // receive the same image.
                params.height = (int) (card_height);
                params.width = (int) card_width;
                params.rightMargin = dp2px(this, 10);
                params.leftMargin = dp2px(this, 10);
                params.topMargin = dp2px(this, 10);

                params1.height = (int) (card_height);
                params1.width = (int) card_width;
                params1.rightMargin = dp2px(this, 10);
                params1.leftMargin = dp2px(this, 10);
                params1.topMargin = dp2px(this, 10);

                cut_image.setLayoutParams(params1);
                // The params were edited in place, but setLayoutParams is what applies them and
                // requests a new layout pass.
                mPreviewImg.setLayoutParams(params);

                mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

            } else {
                Log.e("dev", "height==>" + image_height + "width==>" + image_width + "proportion==>" + ratio);
                // The card width is the screen width minus 90dp and 60dp, and the height follows
                // the image ratio. Example: a 1080 px screen at density 3 with a 1080 by 1920
                // image gives 1080 - 270 - 180 = 630 wide and 630 * 1.778 = 1120 high.
                double card_width = scr_width - dp2px(this, 90) - dp2px(this, 60);
                double card_height = card_width * ratio;
                setContentView(R.layout.cut_screen_activity);

                share_tips = (LinearLayout) findViewById(R.id.share_tips);
                mPreviewImg = (ImageView) findViewById(R.id.previewImg);
                cut_image = (ImageView) findViewById(R.id.cut_image);
                share_image = (ImageView) findViewById(R.id.share_image);
                mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

                LinearLayout.LayoutParams photo_params = (LinearLayout.LayoutParams) mPreviewImg.getLayoutParams();
                // In this layout the photo container sits in a FrameLayout, so its params must be
                // cast to FrameLayout.LayoutParams rather than LinearLayout ones.
                FrameLayout.LayoutParams  bitmap_params = (FrameLayout.LayoutParams) mPhotoContainer.getLayoutParams();

                photo_params.width = (int) card_width;
                photo_params.height = (int) card_height;
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cut_image.getLayoutParams();
                params1.height = (int) card_height;
                params1.width = (int) card_width;
                cut_image.setLayoutParams(params1);
                // The container is made 20dp taller than the card, giving 1120 + 60 = 1180 px in
                // the example above.
                bitmap_params.height = (int) card_height + dp2px(this, 20);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) share_image.getLayoutParams();
                // The share image is 70dp shorter than the card and keeps a 454:2100 shape. In the
                // example, the height is 1120 - 210 = 910 and the width is 910 * 454 / 2100 = 196
                // px.
                params2.width = ((int) card_height - dp2px(this, 70)) * 454 / 2100;
                params2.height = (int) card_height - dp2px(this, 70);

                mPhotoContainer.setLayoutParams(bitmap_params);
                share_image.setLayoutParams(params2);
                mPreviewImg.setLayoutParams(photo_params);

            }
        } else if(image_height <= image_width){
            if (image_height == image_width) {
                Log.e("dev===>equal", "equal=====");
                // This is int division on two equal values, so proportion is 1.0.
                double proportion = image_width / image_height;
                setContentView(R.layout.cut_screen_activity_land);
                share_tips = (LinearLayout) findViewById(R.id.share_tips);
                share_image = (ImageView) findViewById(R.id.share_image);
                mPreviewImg = (ImageView) findViewById(R.id.previewImg);
                cut_image = (ImageView) findViewById(R.id.cut_image);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) share_image.getLayoutParams();
                params2.height = dp2px(this, 90);
                params2.width = dp2px(this, 90) * 1500 / 404;
                share_image.setLayoutParams(params2);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreviewImg.getLayoutParams();
                int hight = scr_width * 4/ 5;
                // Division binds tighter than subtraction, so only the 20dp margin is divided by
                // proportion. With proportion 1 and a 1080 px screen at density 3, hight is 864
                // and both the height and width come out to 864 - 60 = 804, a square.
                params.height = (int) (hight- dp2px(this, 20) / proportion);
                params.width = hight - dp2px(this, 20);
                params.rightMargin = dp2px(this, 10);
                params.leftMargin = dp2px(this, 10);
                params.topMargin = dp2px(this, 10);

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cut_image.getLayoutParams();
                params1.height = (int) (hight- dp2px(this, 20) / proportion);
                params1.width = hight - dp2px(this, 20);
                params1.rightMargin = dp2px(this, 10);
                params1.leftMargin = dp2px(this, 10);
                params1.topMargin = dp2px(this, 10);

                cut_image.setLayoutParams(params1);
                mPreviewImg.setLayoutParams(params);

                mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);
            } else {
                Log.e("dev===>not equal", "not equal");
                int proportion = image_width / image_height;

                setContentView(R.layout.cut_screen_activity_land);

                share_tips = (LinearLayout) findViewById(R.id.share_tips);
                share_image = (ImageView) findViewById(R.id.share_image);

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) share_image.getLayoutParams();
                // For wide images the share image spans the whole screen at a 1500:404 shape. A
                // 1080 px screen gives a height of 1080 * 404 / 1500 = 290 px.
                params2.width =  scr_width;
                params2.height = scr_width * 404 / 1500;
                share_image.setLayoutParams(params2);

                mPreviewImg = (ImageView) findViewById(R.id.previewImg);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPreviewImg.getLayoutParams();
                params.width =scr_width - dp2px(this, 20);
                // The height scales the width by the image's own height-to-width ratio in integer
                // arithmetic. Example: a 1080 px screen at density 3 with a 1920 by 1080 image
                // gives a width of 1020 and a height of 1020 * 1080 / 1920 = 573.
                params.height =(scr_width - dp2px(this, 20))*image_height/image_width;
                params.rightMargin = dp2px(this, 10);
                params.leftMargin = dp2px(this, 10);
                params.topMargin = dp2px(this, 10);
                mPreviewImg.setLayoutParams(params);


                cut_image = (ImageView) findViewById(R.id.cut_image);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) cut_image.getLayoutParams();
                params1.height = (scr_width - dp2px(this, 20))*image_height/image_width;
                params1.width = scr_width - dp2px(this, 20);
                params1.rightMargin = dp2px(this, 10);
                params1.leftMargin = dp2px(this, 10);
                params1.topMargin = dp2px(this, 10);
                cut_image.setLayoutParams(params1);

                mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

            }
        }

        WXAPIFactory.createWXAPI(this, APP_ID);
        weChatShareUtil = WeChatShareUtil.getInstance(this);

        // This must run in onCreate, because both the Weibo share action and onNewIntent
        // dereference shareHandler.
        initWeiBo();

        // The QR view exists in both layouts and is fixed at 90dp square, whichever branch ran
        // above.
        qRcode = (ImageView) findViewById(R.id.qr_code);
        LinearLayout.LayoutParams params_qRcode = (LinearLayout.LayoutParams) qRcode.getLayoutParams();
        params_qRcode.width = dp2px(this, 90);
        params_qRcode.height = dp2px(this, 90);


        ar_scan = (ImageView) findViewById(R.id.ar_scan);
        print_image_btn = (ImageView) findViewById(R.id.print_image);


        LinearLayout.LayoutParams  layoutParams1 = (LinearLayout.LayoutParams ) ar_scan.getLayoutParams();
        LinearLayout.LayoutParams  layoutParams2=(LinearLayout.LayoutParams)  print_image_btn.getLayoutParams();

        // The AR scan and print buttons share one size: a quarter of the stored screen width minus
        // 10dp, with a 200:70 shape. At 1080 px and density 3, that is 270 - 30 = 240 wide and 240
        // * 70 / 200 = 84 high.
        int arScanWidth = MmlightHourApplication.screenWidth / 4 - AppFunctionTool.dpTopx(this,10);
        int arScanHeight = (MmlightHourApplication.screenWidth / 4 - AppFunctionTool.dpTopx(this,10))*70/200;
        layoutParams1.width = arScanWidth;
        layoutParams1.height = arScanHeight;
        layoutParams2.width = arScanWidth;
        layoutParams2.height = arScanHeight;

        ar_scan.setLayoutParams(layoutParams1);
        ar_scan.setOnClickListener(this);

        print_image_btn.setLayoutParams(layoutParams2);
        print_image_btn.setOnClickListener(this);

        qRcode.setLayoutParams(params_qRcode);
        close_cutscreen = (TextView) findViewById(R.id.close_cutscreen);
        close_cutscreen.setOnClickListener(this);
        share_weibo = (LinearLayout) findViewById(R.id.share_weibo);
        share_weibo.setOnClickListener(this);
        sharefriend = (LinearLayout) findViewById(R.id.share_friends);
        sharefriend.setOnClickListener(this);
        photo_download = (LinearLayout) findViewById(R.id.photo_download);
        photo_download.setOnClickListener(this);
        sharewechat = (LinearLayout) findViewById(R.id.share_wechat);
        sharewechat.setOnClickListener(this);
        // The id extra is appended to the share URL. startActivity sets no id extra, so in that
        // case id is null and string concatenation appends the text null.
        Bitmap qRcodeBitmap = QRCodeUtil.createQRCodeBitmap("http://api.photoshare.example/share?t=" + id, 90, 90);
        qRcode.setImageBitmap(qRcodeBitmap);

        // Any path containing http is treated as a remote URL and loaded by Glide into both image
        // views. Anything else is treated as a file path.
        if (path.contains("http")) {
            if (!path.equals("")) {
                Glide.with(this).load(path).into(mPreviewImg);
                Glide.with(this).load(path).into(cut_image);
            } else {
                Toast.show(CutScreenActivity.this,"截图失败");
            }

        } else {
            targetFile = new File(path);
            if (targetFile.exists()) {
                // The file is decoded once, and a single BitmapDrawable is shared by the preview
                // and cut_image. A missing file only shows a failure toast and leaves both views
                // empty.
                bitmap = BitmapFactory.decodeFile(path);
                BitmapDrawable bDrawable = new BitmapDrawable(getResources(), bitmap);
                mPreviewImg.setImageDrawable(bDrawable);
                cut_image.setImageDrawable(bDrawable);

            } else {
                Toast.show(CutScreenActivity.this,"截图失败");
            }
        }
    }

    /**
     * Draws text near the bottom-right corner and returns a new bitmap. textSize, paddingRight and
     * paddingBottom are in dp and are converted to pixels. The last two arguments passed on are
     * the x position and the baseline y, not paddings.
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text,
                                               int textSize, int color, int paddingRight,
                                               int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, textSize));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x = bitmap width - text width - right padding, and y is the baseline above the bottom
        // padding. Example: a 1000 px bitmap, a text width of 200 and 10dp at density 3 give x =
        // 1000 - 200 - 30 = 770.
        return drawTextToBitmap(
                context,
                bitmap,
                text,
                paint,
                bounds,
                bitmap.getWidth() - bounds.width() - dp2px(context, paddingRight),
                bitmap.getHeight() - dp2px(context, paddingBottom));
    }

    /**
     * Draws the text at the given x and baseline y onto a mutable copy, so the caller's bitmap is
     * never drawn on. The Context and bounds parameters are not read here.
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap mbitmap,
                                           String text, Paint paint, Rect bounds, int paddingRight,
                                           int paddingBottom) {
        Bitmap.Config bitmapConfig = mbitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // getConfig can return null for some bitmap formats, so ARGB_8888 is used in that case to
        // make the copy possible.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap, and the true flag makes the copy mutable. Without the
        // copy, drawing on an immutable source would throw.
        mbitmap = mbitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(mbitmap);
        canvas.drawText(text, paddingRight, paddingBottom, paint);
        return mbitmap;
    }

    /**
     * Converts dp to pixels using the screen density. Adding 0.5 before truncating rounds positive
     * results to the nearest pixel; for example, 10dp at density 2.75 gives 27.5 + 0.5, which
     * truncates to 28.
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static launcher that measures the image and starts this screen with the extras onCreate
     * requires.
     */
    public static void startActivity(Activity activity, String path) {
        Intent intent = new Intent();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        intent.putExtra("imagePath", path);
        // The sizes are sent as strings because onCreate reads them with getStringExtra and parses
        // them.
        intent.putExtra("imageHeight", "" + options.outHeight);
        intent.putExtra("imageWidth", "" + options.outWidth);
        intent.setClass(activity, CutScreenActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every registered button by view id. Ids with no case are ignored.
        switch (v.getId()) {
            case R.id.close_cutscreen:
                finish();
                break;
            case R.id.share_weibo:
                share_tips.setVisibility(View.VISIBLE);
                // Sends an image-only Weibo message with no text object.
                sendMessageToWb(false,true);

                break;
            case R.id.share_friends:
                share_tips.setVisibility(View.VISIBLE);
                // The share and save cases reveal share_tips, enable the container's drawing cache
                // and take its cached bitmap as the image to send.
                mPhotoContainer.setDrawingCacheEnabled(true);
                mPhotoContainer.buildDrawingCache();
                Bitmap bitmapFr = mPhotoContainer.getDrawingCache();
                // The friends button passes 1 and the WeChat button passes 0 as the second
                // argument to sharePic. Otherwise the two cases are identical.
                weChatShareUtil.sharePic(bitmapFr, 1);

                break;
            case R.id.share_wechat:
                share_tips.setVisibility(View.VISIBLE);
                mPhotoContainer.setDrawingCacheEnabled(true);
                mPhotoContainer.buildDrawingCache();
                Bitmap bitmapWx = mPhotoContainer.getDrawingCache();
                weChatShareUtil.sharePic(bitmapWx, 0);

                break;
            case R.id.photo_download:
                share_tips.setVisibility(View.VISIBLE);
                mPhotoContainer.setDrawingCacheEnabled(true);
                mPhotoContainer.buildDrawingCache();
                Bitmap bitmap = mPhotoContainer.getDrawingCache();
                // The .jpeg suffix selects JPEG at quality 75 in saveBitMapToFile. The millisecond
                // timestamp keeps names apart, and replace true forces a write even if the name
                // exists.
                String saved = saveBitMapToFile(this, "小时光" + System.currentTimeMillis() + ".jpeg", bitmap, true);
                // A null result covers every failure path of saveBitMapToFile, so it picks the
                // failure message.
                Toast.show(CutScreenActivity.this, saved != null ? "保存成功" : "保存失败");
                break;
            case R.id.ar_scan:
                startActivity(new Intent(this,ArEngineActivity.class));
                break;
            case R.id.print_image:
                // The print button only shows a placeholder message.
                Toast.show(CutScreenActivity.this,"敬请期待");
                break;
        }
    }

    /**
     * Returns the saved path. It returns null for a null context or bitmap, an empty file name, or
     * any exception while writing.
     */
    public String saveBitMapToFile(Context context, String fileName, Bitmap bm, boolean replace) {
        if (context == null || bm == null) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileOutputStream outputStream = null;
        try {
            String save_path = null;
            // Both branches build the same save path. The mounted branch uses mkdirs, which also
            // creates missing parent directories, while the other uses mkdir, which creates only
            // the last directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                save_path = AppConstants.ScreenPath + File.separator + fileName;
                File file = new File(AppConstants.ScreenPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

            } else {
                save_path = AppConstants.ScreenPath + File.separator + fileName;
                File file = new File(AppConstants.ScreenPath);
                if (!file.exists()) {
                    file.mkdir();
                }
            }

            File file = new File(save_path);
            // The file is written when it does not exist yet or when replace is true. With replace
            // false and an existing file, nothing is written, but the scan broadcast still runs
            // and the path is still returned.
            if (!file.exists() || replace) {
                // Any existing file is deleted first so the new stream starts from an empty file.
                file.delete();
                outputStream = new FileOutputStream(file);
                // The format follows the file name. JPEG uses quality 75, and PNG is lossless, so
                // its quality value of 100 has no effect.
                if (fileName.endsWith(".jpeg")) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                } else {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
                outputStream.flush();
            }
            // Asks the media scanner to index the file so it appears in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);

            Log.i("FileSave", "saveDrawableToFile " + fileName
                    + " success, save path is " + save_path);
            // Returning inside try still runs the finally block, so the stream is closed on both
            // the success and error paths.
            return save_path;
        } catch (Exception e) {
            Log.e("FileSave", "saveDrawableToFile: " + fileName + " , error",
                    e);
        } finally {
            // The stream is null if the write was skipped or opening it failed. Close errors are
            // only logged and do not change the returned value.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Log.e("FileSave", "saveDrawableToFile, close error", e);
                }
            }
        }

        return null;
    }

    /**
     * 微博用
     */
    private void initWeiBo() {
        // Installs the Weibo SDK with the app key, the OAuth redirect URL and the requested
        // permission scopes. This must happen before the share handler is used.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        // Registers the handler with the SDK so shareMessage and doResultIntent can work.
        shareHandler.registerApp();
    }

    @Override
    public void onWbShareSuccess() {
        // The three callbacks are invoked by doResultIntent from onNewIntent once Weibo returns a
        // share result.
        Toast.show(CutScreenActivity.this,getString(R.string.toast_share_success));
    }

    @Override
    public void onWbShareCancel() {
        Toast.show(CutScreenActivity.this,getString(R.string.toast_share_canceled));
    }

    @Override
    public void onWbShareFail() {
        Toast.show(CutScreenActivity.this,getString(R.string.toast_share_failed));
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the returned intent to the Weibo handler, which calls back onWbShareSuccess,
        // onWbShareCancel or onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    private void sendMessageToWb(boolean hasText, boolean hasImage) {
        // Thin wrapper; the only caller passes hasText false and hasImage true.
        sendMultiMessage(hasText, hasImage);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        // Each object is attached only when its flag is set. With both flags false, an empty
        // message would be sent.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  // 初始化微博的分享消息

        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }

        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        // 发送请求消息到微博，唤起微博分享界面
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Builds text of the form #name#description from two string resources; for example, a name
        // X gives #X#description.
        textObject.text = "#" + getString(R.string.app_name) + "#" + getString(R.string.share_description);
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        // Building the image object also reveals share_tips and snapshots mPhotoContainer through
        // its drawing cache, just as the WeChat and save actions do.
        share_tips.setVisibility(View.VISIBLE);
        ImageObject imageObject = new ImageObject();
        mPhotoContainer.setDrawingCacheEnabled(true);
        mPhotoContainer.buildDrawingCache();
        Bitmap bitmap = mPhotoContainer.getDrawingCache();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

}
