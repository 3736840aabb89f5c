/*
 * Check getCode() before reading the token: only 200 marks a login that produced one.
 */
package cn.ar365.mmlighthour.entities;

/**
 * The answer to a login: {"code":200,"result":{"token":"…"}}; another code means the login failed.
 */
public class LoginAuthEntity {
    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
