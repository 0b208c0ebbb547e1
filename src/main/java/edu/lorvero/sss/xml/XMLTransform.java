package edu.lorvero.sss.xml;

/**
 * Encodes text so that it can be carried as character data inside an XML element,
 * and decodes it again.  Markup characters are replaced by their predefined entities,
 * so an XML message held in a string travels as plain text rather than as markup.
 */
public class XMLTransform
{

    /**
     * Replaces the markup characters &amp;, &lt;, &gt;, &quot; and &apos; with their entities.
     * 
     * @param text the text to encode; null gives null
     * @return the encoded text
     */
    public static String encode(String text)
    {
        // Null passes through, so callers need not test first.
        if (text == null)
        {
            return null;
        }
        // Each replaced character grows the text. "a<b" has 3 characters and becomes "a&lt;b" with
        // 6.
        StringBuilder buff = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Only these five are replaced. Every other character, control characters included, is
            // copied unchanged.
            switch (c)
            {
                // The '&' must be escaped too, or decode would turn a literal "&lt;" in the input
                // into "<".
                case '&':  buff.append("&amp;");  break;
                case '<':  buff.append("&lt;");   break;
                case '>':  buff.append("&gt;");   break;
                case '"':  buff.append("&quot;"); break;
                case '\'': buff.append("&apos;"); break;
                default:   buff.append(c);        break;
            }
        }
        return buff.toString();
    }

    /**
     * Reverses {@link #encode(String)}.
     * 
     * @param text the text to decode; null gives null
     * @return the decoded text
     */
    public static String decode(String text)
    {
        if (text == null)
        {
            return null;
        }
        // &amp; goes last, so "&amp;lt;" decodes to "&lt;" and not to "<".
        return text.replace("&lt;", "<")
                   .replace("&gt;", ">")
                   .replace("&quot;", "\"")
                   .replace("&apos;", "'")
                   .replace("&amp;", "&");
    }

} // end class XMLTransform
