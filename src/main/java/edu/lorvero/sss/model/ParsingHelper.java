package edu.lorvero.sss.model;

import edu.lorvero.sss.model.project.SchedulingBlock;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helps SSS file parser clients parse their files, collecting any errors found along the way.
 */
public class ParsingHelper
{
    public static final String DELIM = ";";
    public static final String MULTI_VALUE_DELIM = ","; 
    public static final String COMMENT_MARKER = "#";
    /**
     * Passed as the default to textToBoolean; when it is returned for an optional empty value, the
     * auto-unboxing throws NullPointerException.
     */
    public static final Boolean BOOL_NO_DEFAULT = null;
    public static final boolean BOOL_OPTIONAL = true;
    public static final boolean BOOL_REQUIRED = false;
    /**
     * Shows that readVersion has not run yet, so getVersion falls back to the client's latest
     * version.
     */
    private static final int VERSION_NOT_READ = -1; 

    private ParsingHelperClient client;

    public ParsingHelper(ParsingHelperClient parser)
    {
        if (parser == null)
        {
            throw new IllegalArgumentException("PROGRAMMER ERROR: parser is NULL.");
        }

        this.client = parser;
        // The calendar and both formats use the scheduling block zone, so parsed dates and
        // day-of-month checks agree.
        this.calendar = Calendar.getInstance(SchedulingBlock.PREFERRED_DATE_ZONE);

        this.dateParser = new SimpleDateFormat("yyyy-MM-dd");
        dateParser.setTimeZone(SchedulingBlock.PREFERRED_DATE_ZONE);
        this.dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTimeParser.setTimeZone(SchedulingBlock.PREFERRED_DATE_ZONE);
        this.errors = new ArrayList<String>();

        version = VERSION_NOT_READ;
    }

    private boolean parsingProblem = false;
    private Calendar calendar;
    private SimpleDateFormat dateParser;
    private SimpleDateFormat dateTimeParser;
    private List<String> errors;
    private int version;

    /**
     * Attempts to read the next line which is neither empty nor a comment.
     * 
     * @return The next data line, or null if there are no more lines.
     */
    public String getNextDataLine()
    {
        String line = getNextLine();

        while (line != null && lineLooksLikeData(line) == false)
        {
            line = getNextLine();
        }

        return line;
    }

    /**
     * @return The next line. If there is an I/O exception, it will be caught, an error will be added, and
     * the operation will be retried. It will retry a total of ten times before throwing an exception.
     */
    private String getNextLine()
    {
        int attempt = 0;

        // Makes up to ten reads. Only the first failure is recorded, so the error list gets one
        // entry however many retries fail.
        while (++attempt <= 10)
        {
            try
            {
                String line = client.getLineNumberReader().readLine();

                if (line != null)
                {
                    // Lines are trimmed, so indented comment lines and blank lines with only
                    // whitespace count as non-data.
                    line = line.trim();
                }

                return line;
            }
            catch (IOException ex)
            {
                if (attempt == 1)
                {
                    putError("I/O Exception: " + ex.getMessage());
                }
            }
        }

        throw new RuntimeException("Failed " + attempt + " times while attempting to read a line.");
    }

    /**
     * @param line The line to check
     * @return False if the line is empty or is a comment line.
     */
    private boolean lineLooksLikeData(String line)
    {
        return line != null && line.isEmpty() == false && line.startsWith(COMMENT_MARKER) == false;
    }

    /**
     * @param text The text to parse
     * @param colNum The column number (used in error messages)
     * @param colName The column name (used in error messages)
     * @param optional True if the data is optional
     * @param defaultValue Value returned if the data is optional and missing; ignored if the data is required.
     * @return The Y/N value represented by text. It returns true if and only if text is "Y" or "y",
     * and it returns false if and only if "N" or "n".
     */
    public boolean textToBoolean(String text, int colNum, String colName, boolean optional, Boolean defaultValue)
    {
        // Resets the flag on every call, so hadProblemParsingMostRecentValue reports only this
        // call.
        parsingProblem = false;

        if ("Y".equalsIgnoreCase(text))
        {
            return true;
        }
        if ("N".equalsIgnoreCase(text))
        {
            return false;
        }

        if (text == null)
        {
            text = "";
        }

        // A null text is treated as empty here. An optional empty value returns defaultValue,
        // which must not be null.
        if (text.isEmpty() && optional)
        {
            return defaultValue;
        }

        parsingProblem = true;
        putLineError("Expected one of Y, y, N, or n in column " + colNum + " (" + colName + ") but found '" + text + "'.");

        return false;
    }

    /**
     * @param text The text to parse
     * @param colNum The column number (used in error messages)
     * @param colName The column name (used in error messages)
     * @param timeDefault The time used when text holds only a date
     * @return The Date represented by text. If the text is not a valid date of the required format
     * (yyyy-MM-dd or yyyy-MM-dd HH:mm:ss), then an exception will be thrown.
     * @throws ParseException Thrown text cannot be parsed as a date.
     */
    public Date textToDate(String text, int colNum, String colName, String timeDefault) throws ParseException
    {
        String msg = "Expected date of form {0} in column " + colNum + " (" + colName + ") but found '" + text + "'.";
        String[] dateTimes = new String[2];
        
        // Runs of spaces are collapsed before splitting, so exactly one date part and one time
        // part are required.
        if (text.contains(" "))
        {
            String singleSpaceText = text.replaceAll("( )+", " ");
            dateTimes = singleSpaceText.split(" ");

            if (dateTimes.length != "yyyy-MM-dd HH:mm:ss".split(" ").length)
            {
                String parseError = MessageFormat.format(msg, "yyyy-MM-dd HH:mm:ss");
                throw new ParseException(parseError, 0);
            }
        }
        else
        {
            dateTimes[0] = text;
            // A date with no time uses timeDefault. An empty timeDefault means the text is parsed
            // as a date alone, at midnight in the preferred zone.
            dateTimes[1] = timeDefault;
        }

        String[] dateParts = dateTimes[0].split("-");

        // The length check rejects single-digit parts such as "2024-1-5", which the lenient
        // SimpleDateFormat would otherwise accept.
        if (dateParts.length != 3 || dateTimes[0].trim().length() != 10)
        {
            String parseError = MessageFormat.format(msg, "yyyy-MM-dd");
            throw new ParseException(parseError, 0);
        }

        if (dateTimes[1].length() > 0)
        {
            String[] timeParts = dateTimes[1].split(":");

            if (timeParts.length != 3 || dateTimes[1].trim().length() > "HH:mm:ss".length())
            {
                String parseError = MessageFormat.format(msg, "yyyy-MM-dd HH:mm:ss");
                throw new ParseException(parseError, 0);
            }
        }

        Date parsedDate = null;
        String formatter = "yyyy-MM-dd HH:mm:ss";

        try
        {
            String dateToParse = dateTimes[0];

            if (dateTimes[1].length() > 0)
            {
                dateToParse = dateTimes[0] + " " + dateTimes[1];
                parsedDate = dateTimeParser.parse(dateToParse);
            }
            else
            {
                formatter = "yyyy-MM-dd";
                parsedDate = dateParser.parse(dateToParse);
            }
        }
        catch (ParseException ex)
        {
            String parseError = MessageFormat.format(msg, formatter);
            throw new ParseException(parseError, 0);
        }

        // The format is lenient and would roll an out-of-range day or month into the next month.
        // These explicit range checks reject that instead.
        int year = Integer.parseInt(dateParts[0]);
        int endYear = SchedulingBlock.APOCALYPSE_DATE.getYear();

        if (year > endYear)
        {
            throw new ParseException("Please use a year prior to " + endYear + " in column " + colNum + " (" + colName + ").", 0);
        }

        int month = Integer.parseInt(dateParts[1]);

        if (month < 1 || month > 12)
        {
            throw new ParseException("Please use a month between 01 and 12, inclusive, in column " + colNum + " (" + colName + ").", 0);
        }

        // Day 1 is set first so that getActualMaximum reports the length of the parsed month, e.g.
        // 29 for February 2024.
        calendar.set(year, month - 1, 1);
        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int day = Integer.parseInt(dateParts[2]);

        if (day < 1 || day > dayMax)
        {
            throw new ParseException("Please use a day between 01 and " + dayMax + ", inclusive, in column " + colNum + " (" + colName + ").", 0);
        }

        return parsedDate;
    }

    /**
     * Converts a text string to an integer value. If the text is empty and optional, that's
     * just fine -- there will be no error. 
     * 
     * @param text The text to parse
     * @param colNum The column number (used in error messages)
     * @param colName The column name (used in error messages)
     * @param optional True if the data is optional.
     * @param defaultValue The default value in the event this column is optional and empty, or cannot be parsed
     * @return The integer value, or the defaultValue in the event of an optional column that is empty or
     * a value that cannot be parsed. 
     */
    public int textToInteger(String text, int colNum, String colName, boolean optional, int defaultValue)
    {
        int answer = defaultValue;

        parsingProblem = false;

        if (text == null)
        {
            text = "";
        }

        // A required field that is empty still goes to parseInt, which fails and records an error
        // while returning defaultValue.
        if (text.isEmpty() == false || optional == false)
        {
            try
            {
                answer = Integer.parseInt(text);
            }
            catch (NumberFormatException ex)
            {
                parsingProblem = true;
                putLineError("Expected an integer in column " + colNum + " (" + colName + ") but found '" + text + "'.");
            }
        }

        return answer;
    }

    /**
     * Converts a text string to a real (double precision floating point) number. If the text is 
     * empty and optional, that's just fine -- there will be no error.
     * 
     * @param text The text to parse
     * @param colNum The column number (used in error messages)
     * @param colName The column name (used in error messages)
     * @param optional True if the data is optional.
     * @param defaultValue The default value in the event this column is optional and empty, or cannot be parsed
     * @return The real (double) value, or the defaultValue in the event of an optional column that is empty or
     * a value that cannot be parsed. 
     */
    public double textToReal(String text, int colNum, String colName, boolean optional, double defaultValue)
    {
        double answer = defaultValue;

        parsingProblem = false;

        if (text == null)
        {
            text = "";
        }

        // A required field that is empty fails parsing here too, recording an error and returning
        // defaultValue.
        if (text.isEmpty() == false || optional == false)
        {
            try
            {
                answer = Double.parseDouble(text);
            }
            catch (NumberFormatException ex)
            {
                parsingProblem = true;
                putLineError("Expected a real number in column " + colNum + " (" + colName + ") but found '" + text + "'.");
            }
        }

        return answer;
    }

    /**
     * @return True if and only if there was a problem parsing the most recent value.
     */
    public boolean hadProblemParsingMostRecentValue()
    {
        return parsingProblem;
    }

    /**
     * Checks that the first column of the line parameter matches expectedHead and that it contains the
     * expected number of columns. If there is a problem, then it will add an error to the list of errors.
     * 
     * @param line The line on which to operate
     * @param expectedHead The expected string in the first column of the line
     * @param expectedCount The set of acceptable counts for the number of columns in the line
     * @return The values in the line, with leading and trailing whitespace removed. The number of 
     * elements in the array will be one less than the number of semicolon delimited parts in line;
     * the part after the last delimiter is left out.
     */
    public String[] checkHeadAndCount(String line, String expectedHead, Integer... expectedCount)
    {
        // The -1 limit keeps trailing empty fields, so "A;B;" splits into three parts and counts
        // as two columns.
        String[] columns = line.split(DELIM, -1);

        String actualHead = columns[0].trim();

        if (expectedHead != null && actualHead.equals(expectedHead) == false)
        {
            putLineError("PROGRAMMER ERROR: expected " + expectedHead + " but found " + actualHead + ".");
        }

        // Lines are expected to end with a delimiter, so the empty part after it is not counted as
        // a column.
        int actualCount = columns.length - 1;

        if (Arrays.asList(expectedCount).contains(actualCount) == false)
        {
            StringBuilder errMsg = new StringBuilder("Expected the number of columns to be ");

            errMsg.append(expectedCount[0]);

            int len = expectedCount.length;

            for (int i = 1; i < len - 1; ++i)
            {
                errMsg.append(", ").append(expectedCount[i]);
            }

            if (len > 1)
            {
                errMsg.append(" or ").append(expectedCount[len - 1]);
            }

            errMsg.append(" but found ").append(actualCount).append('.');

            putLineError(errMsg.toString());

            if (line.endsWith(DELIM) == false)
            {
                putLineError("Line must end with a '" + DELIM + "' character");
            }
        }

        // On a count mismatch the array still holds whatever columns were found, so callers must
        // check its length before indexing.
        String[] results = new String[columns.length - 1];

        for (int i = 0; i < results.length; ++i)
        {
            results[i] = columns[i].trim();
        }

        return results;
    }

    /**
     * Checks column to see if it has the expected number of elements which are separated by commas.
     * 
     * @param column The column to check
     * @param expectedCount The expected number of fields in the column
     * @param colName The column name (used in error messages)
     * @param colNum The column number (used in error messages)
     * @return The comma-delimited fields with whitespace removed
     */
    public String[] checkValueCount(String column, int expectedCount, String colName, int colNum)
    {
        column = column.trim();

        String[] values = column.split(MULTI_VALUE_DELIM, -1);

        int actualCount = values.length;

        // A single trailing comma is allowed and not counted, e.g. "1,2," counts as 2 values.
        if (column.endsWith(MULTI_VALUE_DELIM))
        {
            --actualCount;
        }

        if (actualCount != expectedCount)
        {
            putLineError("Expected " + expectedCount + " values in column " + colNum + " (" + colName + ") but found " + actualCount + ".");
        }

        // When column is empty the split yields one empty value, so actualCount is 1.
        String[] results = new String[actualCount];

        for (int i = 0; i < results.length; ++i)
        {
            results[i] = values[i].trim();
        }

        return results;
    }

    /**
     * Puts an error on the list of errors. The error will be prefaced with the line number on which the error occurred. 
     * 
     * @param message The error message to put
     */
    public void putLineError(String message)
    {
        // The message is plain text, so any '%' in it must not be read as a format specifier.
        putLineError(message == null ? null : message.replace("%", "%%"), (Object) null);
    }

    /**
     * Puts an error on the list of errors. The error will be prefaced with the line number on which the error occurred. 
     * 
     * @param messageFormat The error message format to put
     * @param args The values used against the format
     */
    public void putLineError(String messageFormat, Object... args)
    {
        int lineNo = client.getLineNumberReader().getLineNumber();
        // The message is placed into the format string here and then formatted again with args, so
        // any '%' in it acts as a specifier.
        String message = String.format("Line %d: %s", lineNo, messageFormat);

        errors.add(String.format(message, args));
    }

    /**
     * Adds a message to this parsing helper's errors list, without a line number.
     * 
     * @param message The error message
     */
    public void putError(String message)
    {
        errors.add(message);
    }

    /**
     * @return True if there are any errors.
     */
    public boolean foundError()
    {
        return errors.isEmpty() == false;
    }

    /**
     * @return The list of errors.
     */
    public List<String> getErrors()
    {
        return errors;
    }

    /**
     * @return The number of errors.
     */
    public int getErrorCount()
    {
        return errors.size();
    }

    /**
     * Reads the VERSION line (if present) and returns the next data line. 
     * 
     * @param optional True if the VERSION line is optional
     * @return The next data line
     */
    public String readVersion(boolean optional)
    {
        String line = getNextDataLine();
        int latestVersion = client.getVersionLatest();

        // The head is matched by prefix here, but checkHeadAndCount then requires the first column
        // to be exactly VERSION.
        if (line != null && line.startsWith("VERSION"))
        {
            String[] columns = checkHeadAndCount(line, "VERSION", 2);

            if (columns.length >= 2)
            {
                try
                {
                    version = Integer.parseInt(columns[1]);

                    if (version < 1)
                    {
                        putLineError("Version '" + version + "' is less than the minimum of '1'.");
                        // A version that is out of range is clamped and parsing goes on, so
                        // callers always get a usable version.
                        version = 1;
                    }
                    else if (version > client.getVersionLatest())
                    {
                        putLineError("Version '" + version + "' is greater than the most recent version (" + latestVersion + ").");
                        version = latestVersion;
                    }
                }
                catch (NumberFormatException ex)
                {
                    putLineError("Problem interpreting '" + columns[1] + "' as an integer version number.");
                    version = latestVersion;
                }
            }

            line = getNextDataLine();
        }
        else
        {
            if (optional == false)
            {
                putLineError("Expected to see VERSION line before '" + line + "'.");
            }

            // If the VERSION line is missing, the line that was read is returned as the first data
            // line and the latest version is assumed.
            version = latestVersion;
        }

        return line;
    }

    /**
     * Retrieves the version that was set by a call to readVersion; if no version has been set, then it returns
     * this parser client's most recent version.
     * 
     * @return The version that was read from a submission.
     */
    public int getVersion()
    {
        return (version == VERSION_NOT_READ) ? client.getVersionLatest() : version;
    }
}
