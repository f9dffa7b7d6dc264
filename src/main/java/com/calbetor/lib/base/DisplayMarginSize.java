/*
 * Mutable holder for margins in pixels; all fields are public and default to zero.
 */
package com.calbetor.lib.base;

/**
 * 屏幕安全边距，单位为像素
 */
public class DisplayMarginSize {
    public int top;
    public int left;
    public int bottom;
    public int right;
    public int height;
}
