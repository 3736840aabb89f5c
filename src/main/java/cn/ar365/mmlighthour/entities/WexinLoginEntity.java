package cn.ar365.mmlighthour.entities;

/**
 * The answer to a WeChat login, the same shape as a phone login's.
 */
public class WexinLoginEntity extends LoginAuthEntity {
}
