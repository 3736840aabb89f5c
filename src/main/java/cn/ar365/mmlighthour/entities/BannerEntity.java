/*
 * Holds the home screen's carousel and menu entries in one answer. banner is a plain list of
 * picture and link pairs, while secondbanner is a list whose elements each fill a different pair
 * of fields. Because of that, which getters return data depends on an element's position in that
 * list.
 */
package cn.ar365.mmlighthour.entities;

import java.util.List;

/**
 * The carousel and the home menu: {"result":{"data":{"banner":[{"image":"…","url":"…"}],
 * "secondbanner":[{"second_image":"…","second_url":["…","…"]},{"ar_image":"…","ar_url":[{"photo":"…",
 * "video":"…"}]},{"case_image":"…","case_url":["…"]},{"store_image":"…","store_url":["…"]}]}}}.
 * The four second banners come in this order: guide, AR examples, print, store.
 */
public class BannerEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<BannerBean> banner;
            private List<SecondbannerBean> secondbanner;

            public List<BannerBean> getBanner() {
                return banner;
            }

            public List<SecondbannerBean> getSecondbanner() {
                return secondbanner;
            }

            public static class BannerBean {
                private String image;
                private String url;

                public String getImage() {
                    return image;
                }

                public String getUrl() {
                    return url;
                }
            }

            /**
             * One shape serves four kinds of element: each JSON object fills only its own image
             * and URL pair and leaves the other six fields null. For example, the first element
             * has second_image and second_url set, and getAr_url() returns null.
             */
            public static class SecondbannerBean {
                private String second_image;
                /**
                 * A list even for a single link; the sample guide element holds two.
                 */
                private List<String> second_url;
                private String ar_image;
                /**
                 * Unlike the three other URL lists, this one holds ArUrlBean objects, not strings.
                 */
                private List<ArUrlBean> ar_url;
                private String case_image;
                private List<String> case_url;
                private String store_image;
                private List<String> store_url;

                public String getSecond_image() {
                    return second_image;
                }

                public List<String> getSecond_url() {
                    return second_url;
                }

                public String getAr_image() {
                    return ar_image;
                }

                public List<ArUrlBean> getAr_url() {
                    return ar_url;
                }

                public String getCase_image() {
                    return case_image;
                }

                public List<String> getCase_url() {
                    return case_url;
                }

                public String getStore_image() {
                    return store_image;
                }

                public List<String> getStore_url() {
                    return store_url;
                }

                /** An AR target: its picture and the video it plays. */
                public static class ArUrlBean {
                    private String photo;
                    private String video;

                    public String getPhoto() {
                        return photo;
                    }

                    public String getVideo() {
                        return video;
                    }
                }
            }
        }
    }
}
