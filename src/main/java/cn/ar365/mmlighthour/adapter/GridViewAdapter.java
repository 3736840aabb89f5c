/*
 * Shows a grid of drawable resources, one per cell, each with a download control. The download
 * decodes the full resource, saves it as a JPEG in a TimeBox folder on external storage and
 * registers it with the media store. Cells are recycled through a ViewHolder kept in the view's
 * tag. getItem and getItemId both return the position itself rather than the resource id.
 */
package cn.ar365.mmlighthour.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ar365.mmlighthour.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Replaced by the constructor's list; its entries are drawable resource ids.
     */
    private List<Integer> imgDatas = new ArrayList<Integer>();

    public GridViewAdapter(Context context,List<Integer> imgList){
        this.mContext = context;
        this.imgDatas = imgList;

    }

    @Override
    public int getCount() {
        return imgDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        private ImageView example_img;
        private LinearLayout mdownload;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for a new cell; recycled cells reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_example_item,parent,false);
            holder.example_img = convertView.findViewById(R.id.examp_img);
            holder.mdownload = convertView.findViewById(R.id.download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!imgDatas.isEmpty()) {
            // 显示图片的配置
            Bitmap bitmap = readBitMap(mContext,imgDatas.get(position));
            holder.example_img.setImageBitmap(bitmap);
            holder.mdownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), imgDatas.get(position));
                    saveImageToGallery(mContext,bitmap);
                    // The toast shows whatever the outcome, because saveImageToGallery reports no
                    // result.
                    Toast.makeText(mContext,"已保存到本地相册",Toast.LENGTH_SHORT).show();
                }
            });
        }

        return convertView;
    }

    /**
     * 保存图片到文件夹
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {

        // 首先保存图片

        File extDir = new File(Environment.getExternalStorageDirectory(),
                "TimeBox");
        // mkdir creates only this last folder level, under the external storage root.
        if (!extDir.exists()) {
            extDir.mkdir();
        }
        // The file is named after the current time in milliseconds.
        String fileName=System.currentTimeMillis()+".jpg";
        File file = new File(extDir, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the file is still lossy JPEG.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Also adds the image to the system gallery, with the file name as its title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        context.sendBroadcast(new Intent(    //通知媒体库扫描该文件
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // inPurgeable and inInputShareable let older platforms reclaim pixel memory; newer
        // platforms ignore them.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // A failure to close is only logged, and the decoded bitmap is still returned.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
