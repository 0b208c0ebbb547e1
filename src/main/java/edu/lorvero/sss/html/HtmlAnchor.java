package edu.lorvero.sss.html;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Represents an HTML anchor element, {@code <a href="...">display text</a>}.
 *
 */
public class HtmlAnchor extends HtmlElement
{
   /**
    * Package-private so that AnchorHandler can append to it directly.
    */
   StringBuilder displayText = new StringBuilder();

   private HtmlAnchor () { super(HTML.Tag.A); }

   @Override public boolean isSimple () { return false; }

   /**
    * @return The text shown for the link, without any markup.
    */
   public String getDisplayText () { return displayText.toString(); }

   @Override void writeContentsAsHtml (final Writer device, final int padding, final int depth) throws IOException
   {
      StringBuilder buff = new StringBuilder(escapeText(displayText.toString()));
      // This runs after escaping; otherwise the & of each &nbsp; would itself become &amp;.
      replaceUnicodeNbspWith(buff, "&nbsp;");
      device.write(buff.toString());
   }

   /**
    * Reads the first anchor in a piece of HTML, such as the contents of a table cell.
    * Its attributes are kept and its display text is the text between its start and end
    * tags. If the HTML has no anchor, the anchor has no attributes and its display text
    * is all the text of the HTML.
    *
    * @param html The HTML to read.
    * @return The anchor; never null.
    */
   public static HtmlAnchor parse (String html)
   {
      AnchorHandler handler = new AnchorHandler();

      // Null HTML gives an anchor with no attributes and empty display text.
      if (html != null)
      {
         try
         {
            // The third argument tells the parser to ignore any charset declared in the HTML.
            new ParserDelegator().parse(new StringReader(html), handler, true);
         }
         catch (IOException ex)
         {
            // A StringReader does not fail.
            throw new RuntimeException(ex);
         }
      }

      // Falls back to all the text only when no a tag opened. An anchor that is present but empty
      // keeps its empty display text.
      if (handler.state == AnchorHandler.BEFORE)
         handler.anchor.displayText.append(handler.allText);

      return handler.anchor;
   }

   /**
    * Fills an anchor from the first a tag the parser reports, and keeps all text besides.
    */
   private static class AnchorHandler extends HTMLEditorKit.ParserCallback
   {
      static final int BEFORE = 0, INSIDE = 1, AFTER = 2;

      HtmlAnchor    anchor  = new HtmlAnchor();
      StringBuilder allText = new StringBuilder();
      int           state   = BEFORE;

      @Override public void handleStartTag (HTML.Tag t, MutableAttributeSet attrs, int pos)
      {
         // Only the first a tag counts; text after it reaches allText only.
         if (t.equals(HTML.Tag.A) && (state == BEFORE))
         {
            state = INSIDE;
            Enumeration<?> names = attrs.getAttributeNames();
            while (names.hasMoreElements())
            {
               Object name = names.nextElement();
               try
               {
                  anchor.addAttribute(new HtmlAttribute(name.toString(), attrs.getAttribute(name).toString()));
               }
               catch (IllegalArgumentException ex)
               {
                  // Not an HTML attribute, e.g. one the parser adds itself: not kept.
               }
            }
         }
      }

      @Override public void handleEndTag (HTML.Tag t, int pos)
      {
         // An anchor that is never closed stays INSIDE, so its display text runs to the end of the
         // HTML.
         if (t.equals(HTML.Tag.A) && (state == INSIDE))
            state = AFTER;
      }

      @Override public void handleText (char[] data, int pos)
      {
         // All text is collected in every state, for the case where no anchor is found.
         allText.append(data);
         if (state == INSIDE)
            anchor.displayText.append(data);
      }
   }
}
