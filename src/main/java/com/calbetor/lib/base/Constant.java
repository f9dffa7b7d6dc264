/*
 * Holds the cap on how many reply characters get logged.
 */
package com.calbetor.lib.base;

public class Constant {

    /**
     * 日志中最多打印的返回结果字符数
     */
    public static final int LOG_LENGTH = 200;
}
