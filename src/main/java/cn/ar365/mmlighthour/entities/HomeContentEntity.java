/*
 * Holds one page of feed items, and the same page shape serves both the home and the square
 * requests. Each item bundles its id, the caller's like state and count, the author's avatar, and
 * the cover picture and video.
 */
package cn.ar365.mmlighthour.entities;

import java.util.List;

/**
 * A page of the home or square feed: {"code":200,"result":[{"id":1,"liked":0,"liked_num":3,
 * "user":{"photo":"…"},"photo":{"url":"…","height":1920,"width":1080},"video":{"url":"…"}}]}.
 * liked is the caller's own like (0 or 1), always 0 for a guest.
 */
public class HomeContentEntity {
    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        private int liked;
        private int liked_num;
        private UserBean user;
        private PhotoBean photo;
        private VideoBean video;

        public int getId() {
            return id;
        }

        public int getLiked() {
            return liked;
        }

        /**
         * With setLiked_num, these are the only setters. They let a shown item change in place
         * after a like answer, e.g. liked 0 to 1 and liked_num 3 to 4, without loading the page
         * again.
         */
        public void setLiked(int liked) {
            this.liked = liked;
        }

        public int getLiked_num() {
            return liked_num;
        }

        public void setLiked_num(int liked_num) {
            this.liked_num = liked_num;
        }

        public UserBean getUser() {
            return user;
        }

        public PhotoBean getPhoto() {
            return photo;
        }

        public VideoBean getVideo() {
            return video;
        }

        public static class UserBean {
            private String photo;

            public String getPhoto() {
                return photo;
            }
        }

        /** The cover picture, also used by ArtSetEntity. */
        public static class PhotoBean {
            private String url;
            /**
             * Pixel size of the cover; height 1920 and width 1080 give a height-to-width ratio of
             * about 1.78.
             */
            private int height;
            private int width;

            public String getUrl() {
                return url;
            }

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }
        }

        /** The video, also used by ArtSetEntity. */
        public static class VideoBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
