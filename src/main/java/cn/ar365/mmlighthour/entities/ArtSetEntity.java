/*
 * Holds the parsed list of the user's own works. The getters only read what the JSON filled in,
 * and photo and video reuse HomeContentEntity's beans, so a work carries the same picture and
 * video fields as a feed item.
 */
package cn.ar365.mmlighthour.entities;

import java.util.List;

/**
 * The logged-in user's own works: {"code":200,"result":{"data":[{"id":1,"square":"1",
 * "uploadTime":1530000000,"photo":{"url":"…","height":n,"width":n},"video":{"url":"…"}}]}}.
 * square is "1" when the work is published to the square; uploadTime is in seconds.
 */
public class ArtSetEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private int id;
            /**
             * Text, not a number, so compare it with "1" rather than 1.
             */
            private String square;
            /**
             * Seconds, so 1530000000 becomes 1530000000000 as milliseconds.
             */
            private long uploadTime;
            private HomeContentEntity.ResultBean.PhotoBean photo;
            private HomeContentEntity.ResultBean.VideoBean video;

            public int getId() {
                return id;
            }

            public String getSquare() {
                return square;
            }

            public long getUploadTime() {
                return uploadTime;
            }

            public HomeContentEntity.ResultBean.PhotoBean getPhoto() {
                return photo;
            }

            public HomeContentEntity.ResultBean.VideoBean getVideo() {
                return video;
            }
        }
    }
}
