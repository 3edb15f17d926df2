/*
 * Holds four integer constants, one through four, each naming a kind of refresh.
 */
package com.pelsarix.archive.bean;

public class RefreshBean {
    public static final int TYPE_APP_CONFIG = 1;
    public static final int TYPE_LATEST_SECTION_LIST = 2;
    public static final int TYPE_CATEGORY_LIST = 3;
    public static final int TYPE_PROGRAM_LIST = 4;
}
