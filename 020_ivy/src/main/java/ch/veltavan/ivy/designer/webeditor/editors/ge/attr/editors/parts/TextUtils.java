/*
 * Shortens display text to a maximum length and adds an ellipsis when text is cut; null text or a
 * negative limit yields an empty string.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

public final class TextUtils {

    private static final String ELLIPSIS = "...";

    private TextUtils() {
      // Helper class
    }

    public static String shortenText(String text, int maxLength)
    {
      if (text == null || maxLength < 0) {
        return  "";
      }

      if (text.length() <= maxLength) {
        return text;
      }
      else {
        // The result is maxLength plus three characters long, so "AttributeNameLong1" with 15
        // gives "AttributeNameLo...".
        return text.substring(0, maxLength) + ELLIPSIS;
      }
    }

}
