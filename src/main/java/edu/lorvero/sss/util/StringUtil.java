package edu.lorvero.sss.util;

import edu.lorvero.sss.math.MathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.axis.utils.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The StringUtil is a utility for commonly used String functions that may not have been previous implemented in other places. It is a singleton
 */
public class StringUtil {
    private final static Logger LOG = LoggerFactory.getLogger(StringUtil.class);

    /**
     * The line separator as defined by the system properties.
     */
    public static final String EOL = System.getProperty("line.separator");

    /**
     * Shared by every caller of the singleton; the precision overload changes its digit limits for
     * the span of one call, so concurrent use can mix settings.
     */
    private final DecimalFormat numberFormatter = new DecimalFormat("0.0");

    /**
     * A fraction-digit limit large enough that doubles are effectively never rounded.
     */
    private static final int NO_ROUND = 1000;

    private static StringUtil SINGLETON = null;

    /**
     * The constructor is private because this is a singleton. Use StringUtil.getInstance() to get the instance.
     */
    private StringUtil() {
        this.numberFormatter.setMaximumFractionDigits(NO_ROUND);
    }

    /**
     * Gets the singleton instance of StringUtil.
     * 
     * @return The singleton instance of StringUtil.
     */
    public static StringUtil getInstance() {
        // Lazy creation without synchronization; two threads can each build an instance.
        if (SINGLETON == null)
            SINGLETON = new StringUtil();

        return SINGLETON;
    }

    /**
     * Trims any leading and trailing white space from the passed in string. If the passed in string is null, then an empty string is
     * always returned.
     * 
     * @param str The string to be trimmed of white space.
     * @return A trimmed non-null string.
     */
    public String normalizeString(String str) {
        String nStr = "";

        if (str != null)
            nStr = str.trim();

        return nStr;
    }

    /**
     * Lowercases the entire string capitalizes the first letter of each word.
     * 
     * @param str The string to act on.
     */
    public String lowerAndCapitalizeFirstLetterOfEachWord(String str) {
        // Throws NullPointerException on null, unlike capitalizeFirstLetterOfEachWord, which
        // returns null.
        return capitalizeFirstLetterOfEachWord(str.toLowerCase());
    }

    /**
     * Capitalizes the first letter of each word.
     * 
     * @param str The string to act on.
     */
    public String capitalizeFirstLetterOfEachWord(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder buff = new StringBuilder(str);
        // Starting as true capitalizes the first non-whitespace character. Only characters after
        // whitespace are capitalized, so "o'neil-smith" becomes "O'neil-smith".
        boolean previousCharWasSpace = true;
        for (int index = 0; index < buff.length(); index++) {
            char currChar = buff.charAt(index);

            if (!Character.isWhitespace(currChar)) {
                if (previousCharWasSpace) {
                    buff.setCharAt(index, Character.toUpperCase(currChar));
                }
                previousCharWasSpace = false;
            } else {
                previousCharWasSpace = true;
            }
        }

        return buff.toString();
    }

    /**
     * Generates a spacer string, using tabs.
     * 
     * @param multiplier The number of tabs to use.
     * @return A spacer string.
     */
    public String getSpacer(int multiplier) {
        // A negative multiplier makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        StringBuilder sp = new StringBuilder(multiplier);
        for (int i = 0; i < multiplier; i++) {
            sp.append("\t");
        }

        return sp.toString();
    }

    /**
     * Formats the number using scientific notation if it falls outside of the input range. Otherwise it will a more standard double to string representation.
     * 
     * @param number - A double to represent.
     * @param stdBeg - Beginning of the range.
     * @param stdEnd - End of the range.
     * @return The string representation of this double as described above.
     */
    public String format(double number, double stdBeg, double stdEnd) {
        double absVal = Math.abs(number);

        // The range test uses the absolute value with both ends inclusive: with range 1 to 1000,
        // -5.25 gives "-5.25" and 12345.0 gives "12345.0"; Double.toString switches to scientific
        // notation only below 1e-3 or at 1e7 and above.
        return (stdBeg <= absVal && absVal <= stdEnd ? numberFormatter.format(number) : Double.toString(number));
    }

    /**
     * Formats the number so that fractions are not cut off.
     * 
     * @param number - A double to represent.
     * @return The string representation of this double as described above.
     */
    public String formatNoScientificNotation(double number) {
        // Infinity and NaN bypass the formatter, so the output matches Double.toString for those
        // values.
        return (Double.isInfinite(number) || Double.isNaN(number) ? Double.toString(number) : numberFormatter.format(number));
    }
    
    /**
     * Formats the number so that fractions are not cut off, and with various
     * precision.
     * 
     * @param number - A double to represent.
     * @param minFracDigits - minimum number of decimal places (for example, 2 means 5.00)
     * @param maxFracDigits -  maximum number of decimal places.
     *        Can be negative, for no formatting of decimal places.
     * @return The string representation of this double as described above.
     */
    public String formatNoScientificNotation(double number, int minFracDigits, int maxFracDigits) {

        String result;
       
        if (Double.isInfinite(number) || Double.isNaN(number)) {
            result = Double.toString(number);
        } else {
            if (maxFracDigits < 0) {
                // A negative maximum means no rounding, using the same large limit as the
                // constructor.
                maxFracDigits = NO_ROUND;
            }

            
            int oldMin = numberFormatter.getMinimumFractionDigits();
            int oldMax = numberFormatter.getMaximumFractionDigits();
            
            numberFormatter.setMinimumFractionDigits(minFracDigits);
            numberFormatter.setMaximumFractionDigits(maxFracDigits);
            result = numberFormatter.format(number);
            // Restores the shared formatter so later calls are not affected by this precision.
            numberFormatter.setMinimumFractionDigits(oldMin);
            numberFormatter.setMaximumFractionDigits(oldMax);
            
        }

        return result;
    }
    
    /**
     * Formats the number so that fractions are not cut off, plain non-scientific notation
     * 
     * @param number - A Bigdecimal to represent.
     * @return The string representation of this BigDecimal as described above.
     */
    public String formatNoScientificNotation(BigDecimal number) {
        if (MathUtil.doubleValueIsInfinite(number)) {
            // Values too large to be a double are shown as signed infinity text, not as their
            // digits.
            return (number.signum() > 0 ? "+infinity" : "-infinity");
        }
        
        // get rid of trailing zeros
        number = number.stripTrailingZeros();
        
        // if the scale is less than 1, at least render 1 digit, a 0.
        if (number.scale() < 1 || number.compareTo(BigDecimal.ZERO) == 0) {
            number = number.setScale(1);
        }

        return number.toPlainString();
    }
    
    /**
     * Formats the number so that fractions are not cut off, plain non-scientific notation,
     * with various precision.
     * 
     * @param number - A Bigdecimal to represent.
     * @return The string representation of this BigDecimal as described above.
     */
    public String formatNoScientificNotation(BigDecimal number, int minFracDigits, int maxFracDigits) {
        
        if (MathUtil.doubleValueIsInfinite(number)) {
            return (number.signum() > 0 ? "+infinity" : "-infinity");
        }
        
        // get rid of trailing zeros
        number = number.stripTrailingZeros();

        // pad up to minFracDigits, round down to maxFracDigits (unless negative)
        int scale = number.scale();
        // Zero needs its own branch: stripTrailingZeros on 0.000 returns scale 0, not the original
        // scale.
        if (number.compareTo(BigDecimal.ZERO) == 0) {
            number = number.setScale(minFracDigits);
        }
        // Padding only adds zeros and needs no rounding mode. A scale above the maximum is rounded
        // half up, so 2.345 with max 2 gives "2.35".
        if (scale < minFracDigits) {
            number = number.setScale(minFracDigits);
        } else if (scale > maxFracDigits && maxFracDigits >= 0) {
            number = number.setScale(maxFracDigits, RoundingMode.HALF_UP);
        }

        return number.toPlainString();
    }
    
    /**
     * Formats the number so that fractions are not cut off, plain non-scientific notation,
     * with the given number of significant digits.
     * 
     * @param number - A Bigdecimal to represent.
     * @param sigFigs - the number of significant digits to display
     * @return The string representation of this BigDecimal as described above.
     */
    public String formatNoScientificNotation(BigDecimal number, int sigFigs) {
        
        if (MathUtil.doubleValueIsInfinite(number)) {
            return (number.signum() > 0 ? "+infinity" : "-infinity");
        }
        
        return MathUtil.setSignificantDigits(number, sigFigs).toPlainString();
    }

    /**
     * Converts a collection of values to a String representation. For each value in the collection toString is called.
     * 
     * @param source The collection from which the String is built.
     * @param separator The separator to put between each value.
     * @return A String representation of the collection.
     */
    public String fromCollection(Collection<?> source, String separator) {
        return fromCollection(source, separator, false);
    }

    /**
     * Converts a collection of values to a String representation. For each value in the collection toString is called.
     * 
     * @param source The collection from which the String is built.
     * @param separator The separator to put between each value.
     * @param appendSeparatorToEnd If true, the separator is also appended to the end of the nth element in addition to the first n-1 elements. This can be useful when building up strings to be
     *        prepared for later parsing at a specific time.
     * @return A String representation of the collection.
     */
    public String fromCollection(Collection<?> source, String separator, boolean appendSeparatorToEnd) {
        StringBuilder buff = new StringBuilder();
        // Null elements become empty strings yet still get a separator, so their positions survive
        // the round trip through toCollection.
        for (Object value : source) {
            buff.append(value == null ? "" : value.toString()).append(separator);
        }
        
        // Removes exactly one trailing separator. An empty collection yields "".
        if (!appendSeparatorToEnd) {
            int buffSize = buff.length();
            if (buffSize > 0) {
                int separatorSize = separator.length();
                buff.delete(buffSize - separatorSize, buffSize);
            }
        }

        return buff.toString();
    }

    /**
     * Converts a String representation of a List back in to a Collection of Strings. If destination is null, a new ArrayList is allocated to store the bits and pieces. This is intended to reverse what fromCollection does as
     * long as the same separator String is used by both methods.
     * 
     * @param source The source String representation of the list.
     * @param separator The separator used to write the list out with.
     * @param destination The destination list collection.
     * @return The destination collection to which the extracted Strings are added.
     */
    public Collection<String> toCollection(String source, String separator, Collection<String> destination) {
        return toCollection(source, separator, destination, true);
    }

    /**
     * Converts a String representation of a List back in to a Collection of Strings. If destination is null, a new ArrayList is allocated to store the bits and pieces. This is intended to reverse what fromCollection does as
     * long as the same separator String is used by both methods.
     * 
     * @param source The source String representation of the list.
     * @param separator The separator used to write the list out with.
     * @param destination The destination list collection.
     * @param addMissingFinalSeparator If true, any text after the last separator is also added as an element.
     * @return The destination collection to which the extracted Strings are added.
     */
    public Collection<String> toCollection(String source, String separator, Collection<String> destination, boolean addMissingFinalSeparator) {
        if (destination == null) {
            destination = new ArrayList<String>();
        }

        if (source != null) {

            StringBuilder buff = new StringBuilder(source);
            int sepPos = -1;
            int sepLen = separator.length();
            // Text before each separator becomes an element, including empty ones: "a,,b," with
            // "," gives a, empty, b. An empty separator would loop forever, since indexOf("") is
            // always 0.
            while ((sepPos = buff.indexOf(separator)) > -1) {
                destination.add(buff.substring(0, sepPos));
                buff.delete(0, sepPos + sepLen);
            }

            // Trailing text without a closing separator is added only when this flag is set; an
            // empty tail is always dropped.
            if (addMissingFinalSeparator && buff.length() > 0) {
                destination.add(buff.toString());
            }
        }
        return destination;
    }

    /**
     * Converts a String into a valid XML Name. The two parameters given control how this is done. If the String passed in is not a valid XML Name, then each character that is not a valid XML Name
     * character (and therefore not a valid XML Name start character) is replaced by the char passed in as replacementForIllegalChars. If the first character is not valid XML Name start character then
     * replacementForIllegalChars is used in that role, either through replacement or prepending; a String cannot start with just any character.
     * 
     * @param name The String to be made a valid XML Name.
     * @param replacementForIllegalChars The character to be used if the char in name is not a valid XML Name character (and therefore not a valid start char) or valid start char.
     * @return The String modified such that it is a valid XML Name.
     */
    public String toXmlName(String name, char replacementForIllegalChars) {

        String xmlName;

        // A name that is already valid is returned unchanged, even if the replacement character is
        // invalid.
        if (!XMLChar.isValidName(name)) {

            if (!XMLChar.isName(replacementForIllegalChars)) {
                throwIllegalXmlChar(replacementForIllegalChars, "Name", false);
            }

            StringBuilder buff = new StringBuilder(name);
            int charCount = name.length();

            // Checked after the replacement test, so an empty name with a bad replacement reports
            // the replacement first.
            if (charCount == 0) {
                throw new IllegalArgumentException("Name must have at least one character.");
            }

            if (!XMLChar.isNameStart(buff.charAt(0))) {
                if (!XMLChar.isNameStart(replacementForIllegalChars)) {
                    throwIllegalXmlChar(replacementForIllegalChars, "Name", true);
                }

                if (!XMLChar.isName(buff.charAt(0))) {
                    // The first character is neither a valid start or valid subsequent character so replace it with
                    // replacementForIllegalChars.
                    buff.setCharAt(0, replacementForIllegalChars);
                }
                else {
                    // The first character was not a valid start character but it is a valid subsequent character so
                    // replacementForIllegalChars is prefixed to it.
                    buff.insert(0, replacementForIllegalChars);
                }
            }

            // Starts at 1 because index 0 has already been made a valid start character.
            for (int i = 1; i < buff.length(); i++) {
                if (!XMLChar.isName(buff.charAt(i))) {
                    buff.setCharAt(i, replacementForIllegalChars);
                }
            }

            xmlName = buff.toString();
        }
        else {
            xmlName = name;
        }

        return xmlName;
    }

    /**
     * Converts a String into a valid XML NCName. The two parameters given control how this is done. If the String passed in is not a valid XML NCName, then each character that is not a valid XML NCName
     * character (and therefore not a valid XML NCName start character) is replaced by the char passed in as replacementForIllegalChars. If the first character is not a valid XML NCName start character
     * then replacementForIllegalChars is used in that role, either through replacement or prepending; a String cannot start with just any character.
     * 
     * @param name The String to be made a valid XML NCName.
     * @param replacementForIllegalChars The character to be used if the char in name is not a valid XML NCName character (and therefore not a start char) or valid start char.
     * @return The String modified such that it is a valid XML NCName.
     */
    public String toXmlNCName(String name, char replacementForIllegalChars) {

        String xmlNCName;

        if (!XMLChar.isValidNCName(name)) {

            // Validated only when the name actually needs changing.
            if (!XMLChar.isNCName(replacementForIllegalChars)) {
                throwIllegalXmlChar(replacementForIllegalChars, "NCName", false);
            }

            StringBuilder buff = new StringBuilder(name);
            int charCount = name.length();

            if (charCount == 0) {
                throw new IllegalArgumentException("Name must have at least one character.");
            }

            if (!XMLChar.isNCNameStart(buff.charAt(0))) {
                if (!XMLChar.isNCNameStart(replacementForIllegalChars)) {
                    throwIllegalXmlChar(replacementForIllegalChars, "NCName", true);
                }

                if (!XMLChar.isNCName(buff.charAt(0))) {
                    // The first character is neither a valid start or valid subsequent character so replace it with
                    // replacementForIllegalChars.
                    buff.setCharAt(0, replacementForIllegalChars);
                }
                else {
                    // The first character was not a valid start character but it is a valid subsequent character so
                    // replacementForIllegalChars is prefixed to it.
                    buff.insert(0, replacementForIllegalChars);
                }
            }

            // Index 0 is skipped; it has already been made a valid NCName start.
            for (int i = 1; i < buff.length(); i++) {
                if (!XMLChar.isNCName(buff.charAt(i))) {
                    buff.setCharAt(i, replacementForIllegalChars);
                }
            }

            xmlNCName = buff.toString();
        }
        else {
            xmlNCName = name;
        }

        return xmlNCName;
    }

    /**
     * Always throws; it returns only formally, so callers do not stop after calling it.
     */
    private void throwIllegalXmlChar(char c, String type, boolean start) {

        StringBuilder errMsg = new StringBuilder("The value of replacementForIllegalChars, ");
        errMsg.append(c).append(", is not a legal character for ");

        if (start) {
            errMsg.append("the start of ");
        }

        errMsg.append("an XML ").append(type).append('.');

        throw new IllegalArgumentException(errMsg.toString());
    }

    /**
     * Converts a glob into it's SQL like equivalent. '*' and '?' become '%' and '_', and the backslash can be used to escape asterisks and question marks.
     * '%', '_' and the escape character itself are escaped with the value of escape, and single quote characters are doubled.
     * 
     * @param glob Some string that contains '*" and '?' characters.
     * @param escape The SQL like escape character.
     * @return The SQL like equivalent of glob.
     */
    public String globToSqlLike(String glob, char escape) {
        StringBuilder sql = new StringBuilder("");
        char[] chars = glob.toCharArray();
        
        int i;
        for (i = 0; i < chars.length; i++) {
            // A backslash before '*' or '?' emits that literal character; any other backslash is
            // copied as is and not escaped for SQL.
            if (chars[i] == '\\') {                
                if (i < chars.length - 1 && (chars[i + 1] == '*' || chars[i + 1] == '?')) {
                    i++;
                }
                sql.append(chars[i]);
            } else if (chars[i] == '%' || chars[i] == '_' || chars[i] == escape) {
                sql.append(escape);
                sql.append(chars[i]);
            } else if (chars[i] == '*') {
                sql.append("%");
            } else if (chars[i] == '?') {
                sql.append("_");
            } else if (chars[i] == '\'') {
                sql.append("''");
            } else if (chars[i] == '"') {
                // A double quote is copied as is; it needs no escaping in a single-quoted literal.
                sql.append(chars[i]);
            } else {
                sql.append(chars[i]);
            }
        }
        
        return sql.toString();
    }

    /**
     * Converts a glob into it's regex equivalent.
     * 
     * @param glob Some string that contains '*" and '?' characters.
     * @return The regex equivalent of glob.
     */
    public String globToRegex(String glob) {
        // The anchors make the pattern match the whole string, not a substring.
        StringBuilder regex = new StringBuilder("^");
        char[] chars = glob.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\\') {
                if (i < chars.length - 1 && (chars[i + 1] == '*' || chars[i + 1] == '?')) {
                    i++;
                    regex.append("\\");
                    regex.append(chars[i]);
                } else {
                    // A lone backslash becomes a literal backslash in the regex.
                    regex.append("\\\\");
                }
            } else if (mustBeEscapedForRegex(chars[i])) {
                regex.append("\\");
                regex.append(chars[i]);
            } else if (chars[i] == '*') {
                regex.append(".*");
            } else if (chars[i] == '?') {
                regex.append(".");
            } else {
                regex.append(chars[i]);
            }
        }
        regex.append("$");
        return regex.toString();
    }

    public Pattern globToPattern(String glob) {
        Pattern pattern;
        try {
            // Matching ignores case, including non-ASCII letters.
            pattern = Pattern.compile(globToRegex(glob), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException e) {
            // globToRegex escapes all metacharacters, so a syntax error here can come only from a
            // bug in that conversion.
            LOG.error("Programmer Error: ", e);
            throw new RuntimeException("Programmer Error: ", e);
        }
        
        return pattern;
    }
    
    /**
     * Determines if the character needs to be escaped to fit the regex syntax.
     * 
     * @param c Character to be tested.
     * @return true if it must be escaped, false otherwise.
     */
    private boolean mustBeEscapedForRegex(char c) {
        // '*' and '?' are left out because they are glob wildcards handled by the caller.
        char[] replace = {'^', '$', '(', ')', '{', '}', '[', ']', '+', '|', '.'};
        for (char r : replace) {
            if (c == r) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns a string identical to orig, but with each line break
     * replaced with a single space.
     * @param orig - the string to process
     * @return - a new string with replacements, or null if orig is null
     */
    public String replaceLineBreaksWithSpace(String orig) {
        String replaced = orig;
        if (orig != null) {
            // \R matches any line break, and CRLF counts as one break, so "a\r\nb" becomes "a b".
            replaced = orig.replaceAll("\\R", " ");
        }
        return replaced;
    }

}
