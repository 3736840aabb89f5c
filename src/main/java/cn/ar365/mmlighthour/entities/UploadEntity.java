/*
 * Gives the new work's id as a string, the form NetTool's publish and delete calls take, whereas
 * ArtSetEntity keeps ids as int.
 */
package cn.ar365.mmlighthour.entities;

/**
 * The answer to an upload: {"code":200,"result":{"id":"12"}}, the new work's id.
 */
public class UploadEntity {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
