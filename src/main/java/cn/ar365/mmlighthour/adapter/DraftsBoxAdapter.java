/*
 * Lists draft images, stored as file paths, in a RecyclerView; each row is sized to the screen
 * width and offers play, delete, save-to-album and upload actions. Each path names a .jpeg whose
 * paired video is the same path with .mp4. Delete and a successful upload remove both files, drop
 * the path from the shared list and refresh. Uploads need a logged-in user, otherwise the login
 * screen opens instead; they send the scaled image size and a GMT-shifted timestamp from
 * changeZoneTime. The static helpers convert dp to pixels and read image bounds without decoding
 * pixels.
 */
package cn.ar365.mmlighthour.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.function.SaveImgToAlbumUtil;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.ui.LoginActivity;
import cn.ar365.mmlighthour.ui.PlayVideoActivity;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.utils.WaitDialogUtils;

import com.bumptech.glide.Glide;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DraftsBoxAdapter extends RecyclerView.Adapter<DraftsBoxAdapter.DraftsBoxViewHolder>{

    /**
     * Replaced by the list passed to the constructor; this adapter removes entries from that same
     * list, so the caller's list reflects deletions.
     */
    private List<String> mDatas = new ArrayList<String>();
    private Context mContext;

    public DraftsBoxAdapter(Context context,List<String> datas){
        mContext = context;
        mDatas = datas;
    }

    @NonNull
    @Override
    public DraftsBoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //绑定View
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_draft_box_item,parent,false);
        return new DraftsBoxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DraftsBoxViewHolder holder, final int position) {

        mContext.getResources().getDisplayMetrics();
        if (!mDatas.isEmpty()) {
            // The existing layout params are edited in place and reapplied, so the row's image
            // view takes the computed size.
            ViewGroup.LayoutParams para = holder.iv_image.getLayoutParams();

            // The full bitmap is decoded here only to read its size. If it comes back null
            // (missing or unreadable file), the row's image and click handlers are cleared.
            Bitmap bitmap = BitmapFactory.decodeFile(mDatas.get(position));
            int height = 0;
            int width = 0;
            if (bitmap != null) {
                height = bitmap.getHeight();
                // Heights of 1280 px or more are halved and the width follows the ratio. For
                // example, 1080x1920 becomes height 960 and width 540.
                if (height >= 1280) {
                    height = height/2;
                }
                // Multiplying before dividing keeps integer precision; a 720x1000 image keeps
                // height 1000 and width 720, because only heights from 1280 up are halved.
                width = bitmap.getWidth() * height / bitmap.getHeight();
                Log.e("zxjjjjj==height",height+"");
                Log.e("zxjjjjj==width",width+"");
                // The view is stretched to the screen width minus 20 dp, and its height follows
                // the image ratio; on a 1080 px screen at density 3 (60 px margin), a 540x960
                // image gives width 1020 and height 960 * 1020 / 540 = 1813.
                int iv_image_height = height * (MmlightHourApplication.screenWidth - dp2px(mContext,20)) / width;
                int iv_image_width = MmlightHourApplication.screenWidth - dp2px(mContext,20);
                Log.e("zxjjjjj==iv_image_height",iv_image_height+"");
                Log.e("zxjjjjj==iv_image_width",iv_image_width+"");
                para.height = iv_image_height;
                para.width = iv_image_width;
                holder.iv_image.setLayoutParams(para);
                // Copies of the scaled size are taken for the listeners, which pass on this
                // possibly halved size, not the view's on-screen size.
                int finalHeight = height;
                int finalWidth = width;
                Glide.with(mContext).load(mDatas.get(position)).asBitmap().into(holder.iv_image);
                holder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File imageFile = new File(mDatas.get(position));
                        File videoFile = new File(mDatas.get(position).replace(".jpeg",".mp4"));

                        // 播放
                        Intent intent1 = new Intent(mContext, PlayVideoActivity.class);
                        // The video path comes from swapping .jpeg for .mp4; a path without .jpeg
                        // is passed unchanged as the video path, and the sizes travel as strings.
                        intent1.putExtra("imageUrl",mDatas.get(position));
                        intent1.putExtra("videoUrl",mDatas.get(position).replace(".jpeg",".mp4"));
                        intent1.putExtra("shareUrl",mDatas.get(position));
                        intent1.putExtra("imageHeight",finalHeight+"");
                        intent1.putExtra("imageWidth",finalWidth+"");
                        intent1.putExtra("id","draft");
                        mContext.startActivity(intent1);

                    }
                });

                holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click uses the position captured at bind time; notifyDataSetChanged
                        // after the removal rebinds every row, so the remaining listeners get
                        // fresh positions.
                        File imageFile = new File(mDatas.get(position));
                        File videoFile = new File(mDatas.get(position).replace(".jpeg",".mp4"));
                        imageFile.delete();
                        videoFile.delete();
                        mDatas.remove(position);
                        Toast.show(mContext,"删除成功");
                        notifyDataSetChanged();
                    }
                });

                // These file handles are created at bind time and captured by the upload callback,
                // which deletes them and removes the list entry by path rather than by position.
                File imgfile1 = new File(mDatas.get(position));
                File videofile1 = new File(mDatas.get(position).replace(".jpeg",".mp4"));
                holder.tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toast appears only when SaveAppImgToPhone reports success; a failed
                        // save shows nothing. The album name is a fixed prefix plus the current
                        // milliseconds.
                        if (SaveImgToAlbumUtil.SaveAppImgToPhone(mDatas.get(position), mContext, "小时光" + System.currentTimeMillis())) {
                            Toast.show(mContext,"已保存到本地相册");
                        }
                    }
                });
                holder.tv_upload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a login no upload is attempted; the user is sent to the login
                        // screen and must tap upload again afterwards.
                        if (!UserInfo.getIns().isLogin()) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            // The loading dialog is dismissed in both the success and the failure
                            // callback.
                            final Dialog dialog = WaitDialogUtils.createLoadingDialog(mContext,"正在上传");
                            // The context is cast to Activity, so this adapter must be built with
                            // an Activity context for uploads to work; the scaled height and width
                            // are each passed twice.
                            NetTool.getIns().uploadFile((Activity) mContext,imgfile1,videofile1,finalHeight+"",finalWidth+"",finalHeight+"",finalWidth+"",changeZoneTime()+"",new HttpListener() {
                                @Override
                                public void onSucceed(int what, Response response) {
                                    dialog.dismiss();
                                    Toast.show(mContext,"上传成功");
                                    imgfile1.delete();
                                    videofile1.delete();
                                    // Removing by path takes out the right entry even if rows
                                    // shifted while the upload ran.
                                    mDatas.remove(imgfile1.getPath());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed(int what, Response response) {
                                    dialog.dismiss();
                                    Toast.show(mContext,"上传失败");
                                }
                            });
                        }
                    }
                });
            } else {
                // Rows whose file cannot be decoded are cleared, so a recycled holder shows no
                // earlier image and ignores taps.
                Glide.clear(holder.iv_image);
                holder.iv_image.setOnClickListener(null);
                holder.tv_delete.setOnClickListener(null);
                holder.tv_save.setOnClickListener(null);
                holder.tv_upload.setOnClickListener(null);
            }
        }
    }


    /**
     * Holds the row's image and its three action labels, looked up once per inflated row.
     */
    public class DraftsBoxViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_image;
        private TextView tv_delete,tv_save,tv_upload;
        public DraftsBoxViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_delete = itemView.findViewById(R.id.tv_delete);
            tv_save = itemView.findViewById(R.id.tv_save);
            tv_upload = itemView.findViewById(R.id.tv_upload);
        }
    }

    public static int dp2px(Context c, float dpVal) {
        // Adding 0.5 before truncating rounds to nearest: 20 dp at density 1.33 is 26.6, plus 0.5
        // gives 27.1, so 27.
        return (int) (dpVal * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns width first, then height, read from the file header alone, so no pixel memory is
     * allocated.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
         */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Shifts the current time by the device zone's raw offset from GMT; at UTC+8 the result is
     * 28,800,000 ms less than the current time. Raw offsets leave out daylight saving.
     */
    public static long changeZoneTime () {
        Date date = new Date();
        TimeZone zoneA = TimeZone.getDefault(); // 当前设备默认时区
        TimeZone zoneB = TimeZone.getTimeZone("GMT"); // 伦敦时区
        Date date1 = null;
        if (date != null) {
            //时区转化，减去当前时区与GMT的偏移
            int rawOffset = zoneA.getRawOffset() - zoneB.getRawOffset();
            date1 = new Date(date.getTime() - rawOffset);
        }

        return date1.getTime();
    }

    @Override
    public int getItemCount() {
        if (!mDatas.isEmpty()) {
            return mDatas.size();
        }else {
            return 0;
        }
    }
}
