/*
 * Holds the server's latest version. num is text, the same type as the versionName that
 * UserInfo.initApp puts in AppConstants.VERSION, and url is where that version is fetched from.
 */
package cn.ar365.mmlighthour.entities;

/**
 * The current version and its download link: {"code":200,"result":{"data":{"num":"1.0","url":"…"}}}.
 */
public class VersionEntity {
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
            private String num;
            private String url;

            public String getNum() {
                return num;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
