package com.pelsarix.archive.date;

import com.pelsarix.archive.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * Parses the REST API's date texts by style: DATE_TIME "2024-03-05 07:00:00", DATE "2024-03-05".
 */
public class DateUtils {
    public static final int DATE_TIME = 1;
    public static final int DATE = 2;

    /**
     * Null when the text is null or not of that style.
     */
    public static Date parse(String text, int style) {
        try {
            return DateUtil.getFormat(style == DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
