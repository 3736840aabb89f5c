/*
 * Plain holder for one saved frame; VideoEditAdapter loads its path as a local file.
 */
package cn.ar365.mmlighthour.videoutil;

/**
 * One extracted thumbnail: where it is saved.
 */
public class VideoEditInfo {

    public String path; //缩略图地址
}
