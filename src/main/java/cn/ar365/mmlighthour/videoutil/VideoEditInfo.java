package cn.ar365.mmlighthour.videoutil;

/**
 * One extracted thumbnail: where it is saved and the video time it shows.
 */
public class VideoEditInfo {

    public String path; //缩略图地址
    public long time;   //在视频中的时间，单位ms
}
