package co.lorrefen.study.trend1.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * "2027-03-31" becomes "31 Mar 2027". A date in another form is shown as it came.
     */
    public static String convertDBDateToUIDate(String dbDate) {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dbDate));
        } catch (ParseException e) {
            return dbDate;
        }
    }
}
