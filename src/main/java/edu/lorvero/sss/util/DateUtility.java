package edu.lorvero.sss.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Utility class for creating dates.
 */
public class DateUtility
{
    /**
     * A Date equal to 1752/09/14 @ 00:00:00.000 GMT
     */
    private static final Date LOW_DATE;

    /**
     *  A Date equal to 9999/12/31 @ 00:00:00.000 GMT
     */
    private static final Date HIGH_DATE;

    /**
     * clear() zeroes the milliseconds, which set() leaves untouched; the equality checks below
     * depend on exact millisecond values.
     */
    static
    {
        Calendar calendar = Calendar.getInstance();

        calendar.clear();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(1752, Calendar.SEPTEMBER, 14, 0, 0, 0);
        LOW_DATE = calendar.getTime();
        
        // The same GMT calendar is reused, and set overwrites every field except milliseconds,
        // which stay zero.
        calendar.set(9999, Calendar.DECEMBER, 31, 0, 0, 0);
        HIGH_DATE = calendar.getTime();
    }

    public static Date createEarlyDate()
    {
        // Date is mutable, so callers get a copy and cannot alter the shared bounds.
        return (Date)LOW_DATE.clone();
    }

    public static Date createLateDate()
    {
        return (Date)HIGH_DATE.clone();
    }

    public static boolean earlyDateEquals(Date yourDate)
    {
        // Exact millisecond equality; a null argument gives false.
        return (LOW_DATE.equals(yourDate));
    }

    public static boolean lateDateEquals(Date yourDate)
    {
        return (HIGH_DATE.equals(yourDate));
    }

    public static DateFormat makeIso8601Formatter()
    {
        // SimpleDateFormat is not thread-safe, so each caller gets its own instance.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    private static final GregorianCalendar GREG_CAL = new GregorianCalendar();
    private static DatatypeFactory XML_DATE_MAKER;

    public static XMLGregorianCalendar createXmlGregorianFor(Date dateTime)
            throws DatatypeConfigurationException
    {
        if (XML_DATE_MAKER == null)
        {
            XML_DATE_MAKER = DatatypeFactory.newInstance();
        }

        // GREG_CAL is shared between calls and uses the default time zone.
        synchronized (GREG_CAL)
        {
            GREG_CAL.setTime(dateTime);

            return XML_DATE_MAKER.newXMLGregorianCalendar(GREG_CAL);
        }
    }

    /**
     * Constructs an int representing the yyyyMMdd value for the given date.
     * The day is based on the default Time Zone.
     *
     * @return int yyyyMMdd
     */
    public static int calcYyMmDd(Date d)
    {
        return calcYyMmDd(d, TimeZone.getDefault());
    }

    /**
     * Constructs an int representing the yyyyMMdd value for the given date.
     * The day is based on the given Time Zone, or the default one if it is null.
     *
     * @return int yyyyMMdd
     */
    public static int calcYyMmDd(Date d,
                                 TimeZone tz)
    {
        if (tz == null)
        {
            tz = TimeZone.getDefault();
        }

        Calendar c = Calendar.getInstance(tz);

        c.setTime(d);

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1. For example, 2010 * 10000 + 3 * 100 + 5 =
        // 20100305.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        return (year * 10000) + (month * 100) + day;
    }

    public static boolean equalMillis(Date dt1,
                                      Date dt2)
    {
        // A null date maps to -1, so two nulls compare equal, and null also equals a Date one
        // millisecond before the epoch.
        long d1 = -1;

        if (null != dt1)
        {
            d1 = dt1.getTime();
        }

        long d2 = -1;

        if (null != dt2)
        {
            d2 = dt2.getTime();
        }

        boolean millisSame = (d2 == d1);

        return millisSame;
    }
}
