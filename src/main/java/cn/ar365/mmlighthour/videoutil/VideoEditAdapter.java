/*
 * Shows extracted video frames in a RecyclerView. The caller adds one VideoEditInfo as each frame
 * is saved, and the adapter announces only that new position. Every row is an ImageView of the
 * same fixed width, and Glide loads the saved file into it.
 */
package cn.ar365.mmlighthour.videoutil;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义加载图片的VideoEditAdapter: the horizontal strip of extracted thumbnails, each itemWidth
 * wide and as high as the strip.
 */
public class VideoEditAdapter extends RecyclerView.Adapter<VideoEditAdapter.EditViewHolder> {

    /**
     * Grows only through addItemVideoInfo, so positions follow the order in which frames were
     * added.
     */
    private List<VideoEditInfo> lists = new ArrayList<VideoEditInfo>();
    private Context mContext;
    private int itemW;

    public VideoEditAdapter(Context context, int itemW) {
        this.mContext = context;
        this.itemW = itemW;
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width comes from the constructor's itemW, so every frame takes the same space in the
        // strip; the height follows the strip.
        img.setLayoutParams(new RecyclerView.LayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT));
        return new EditViewHolder(img);
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        // The path is treated as a local file path, and Glide decodes and scales the file into the
        // recycled ImageView.
        Glide.with(mContext).load(new File(lists.get(position).path)).into(holder.img);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * 抽取出的帧加入列表
     */
    public void addItemVideoInfo(VideoEditInfo info) {
        lists.add(info);
        // Only the appended last index is announced, so rows already shown stay bound and are not
        // reloaded.
        notifyItemInserted(lists.size() - 1);
    }

    static class EditViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        EditViewHolder(ImageView itemView) {
            super(itemView);
            img = itemView;
        }
    }
}
