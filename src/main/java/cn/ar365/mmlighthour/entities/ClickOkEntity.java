/*
 * Carries only the status code of a like or unlike answer; 200 reports success.
 */
package cn.ar365.mmlighthour.entities;

/**
 * The answer to a like or unlike: {"code":200}.
 */
public class ClickOkEntity {
    private int code;

    public int getCode() {
        return code;
    }
}
