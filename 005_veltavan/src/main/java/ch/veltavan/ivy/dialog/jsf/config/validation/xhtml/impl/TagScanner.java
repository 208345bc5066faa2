package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers used by the JDK SAX-based parser to recover source offsets
 * of tags and attribute values that the SAX stream does not directly expose.
 *
 * The scanners here work on the raw source text with simple pattern matching.
 */
public final class TagScanner {

  private TagScanner() {
    // utility class
  }

  /**
   * Scans forward from {@code ltIndex} (which must point at {@code '<'}) to find
   * the matching {@code '>'}. Quote characters are tracked so that {@code '>'}
   * inside an attribute value does not terminate the tag.
   *
   * @return the index of the matching {@code '>'}, or {@code content.length() - 1} if none
   *         is found (e.g. unterminated tag at EOF).
   */
  public static int findTagClose(String content, int ltIndex) {
    // 0 means outside any quoted value.
    char quote = 0;
    for (int i = ltIndex + 1; i < content.length(); i++) {
      char c = content.charAt(i);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
        continue;
      }
      if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return i;
      }
    }
    return content.length() - 1;
  }

  /**
   * Assumes the name follows '<' directly; end is exclusive. '<' at 10 with "h:form" gives 11 to
   * 17.
   */
  public static int[] qNameRange(int ltIndex, String qName) {
    int start = ltIndex + 1;
    return new int[] {start, start + qName.length()};
  }

  /**
   * tagText must end with '>'; true when the last non-blank character before it is '/', so "<br
   * />" is true and "<br>" is false.
   */
  public static boolean isSelfClosingTag(String tagText) {
    int i = tagText.length() - 2;
    while (i >= 0) {
      char c = tagText.charAt(i);
      if (Character.isWhitespace(c)) {
        i--;
      } else {
        return c == '/';
      }
    }
    return false;
  }

  /**
   * Locates the attribute value range (between quotes, exclusive) for
   * {@code attrQName} within the opening tag {@code tagText}, returning
   * absolute offsets in the document.
   */
  public static int[] attributeValueRange(String tagText, int tagTextOffset, String attrQName) {
    // The lookbehind keeps "id" from matching inside "styleid" or "f:id". Group 2 holds a
    // double-quoted value and group 3 a single-quoted one; the first match wins.
    Pattern pattern = Pattern.compile(
        "(?<![\\w:.-])" + Pattern.quote(attrQName) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    Matcher matcher = pattern.matcher(tagText);
    if (!matcher.find()) {
      return null;
    }
    int start = matcher.start(2) != -1 ? matcher.start(2) : matcher.start(3);
    int end = matcher.end(2) != -1 ? matcher.end(2) : matcher.end(3);
    return new int[] {tagTextOffset + start, tagTextOffset + end};
  }
}
