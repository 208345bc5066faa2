/*
 * Small string utilities for text shown and edited in the graphical editor: escaping of &, < and
 * >, line-ending and whitespace cleanup, counting the characters saved by four entity forms, and
 * substring reads and edits guarded by bounds checks. validData is the shared guard; when it
 * fails, the read methods return null and the edit methods return their input unchanged. The
 * leading and trailing space tests delegate to SelectionHelper's whitespace scanning.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.utils.HTMLUtil;

public final class StringHelper {

  private StringHelper() {
  }

  private static final String LESSTHAN_CHAR = "<";
  private static final String GREATERTHAN_CHAR = ">";
  private static final String AND_CHAR = "&";
  private static final String RETURN_CHAR = "\r";
  /**
   * Regex character class matching tab, line feed and carriage return, but not the plain space.
   */
  private static final String SPACE_PATTERN = "[\t\n\r]";

  public static final String WHITE_SPACE = " ";
  public static final String ENCODED_WHITE_SPACE = "&#160;";
  public static final String ENCODED_AND_CHAR = "&amp;";
  public static final String ENCODED_LESSTHAN_CHAR = "&lt;";
  public static final String ENCODED_GREATERTHAN_CHAR = "&gt;";

  /**
   * Source lengths of the entities, 5, 4 and 4, used when counting saved characters.
   */
  public static final int ENCODED_AND_LENGTH = ENCODED_AND_CHAR.length();
  public static final int ENCODED_LESSTHAN_LENGTH = ENCODED_LESSTHAN_CHAR.length();
  public static final int ENCODED_GREATERTHAN_LENGTH = ENCODED_GREATERTHAN_CHAR.length();

  /**
   * Replace the line ending '\r' by a whitespace on GE document
   * 
   * @param text
   * @return the text without the line ending
   */
  public static String replaceLineEndingByWhitespace(String text) {
    // String.valueOf turns null into the text "null", so null input yields "null" rather than an
    // exception.
    String noneNullText = String.valueOf(text);
    return noneNullText.replace(RETURN_CHAR, WHITE_SPACE);
  }

  public static String cleanTabAndLineTerminator(String text) {
    if (StringUtils.isEmpty(text)) {
      return "";
    }
    // Tabs and line terminators are removed, not replaced: "a\tb\r\nc" becomes "abc".
    return text.replaceAll(SPACE_PATTERN, "");
  }

  public static boolean hasWhitespaceAtStart(String text) {
    // Null or empty counts as starting with whitespace; otherwise only the first character is
    // tested.
    if (StringUtils.isEmpty(text)) {
      return true;
    }
    return HTMLUtil.isHTMLWhitespaceString(text.substring(0, 1));
  }

  public static boolean hasWhitespaceAtTheEnd(String text) {
    // Null or empty counts as ending with whitespace; otherwise only the last character is tested.
    if (StringUtils.isEmpty(text)) {
      return true;
    }
    return HTMLUtil.isHTMLWhitespaceString(text.substring(text.length() - 1));
  }

  /**
   * Replaces every &#160;&#160;&#160; with &#160; &#160;.
   * 
   * @param text
   */
  public static String cleanUpTripleEncodedWhitespace(String text) {
    // With offsets 0 and 0, validData only rejects null, so null is returned as is.
    if (StringHelper.validData(text, 0, 0)) {
      // Replacement runs left to right without overlap, so six encoded spaces in a row become two
      // "&#160; &#160;" groups.
      return text.replaceAll("&#160;&#160;&#160;", "&#160; &#160;");
    }
    return text;
  }

  public static String getPreviousCharacters(String data, int offset, int count) {
    String result = null;
    // For "hello", offset 3 and count 2, the range is 1 to 3 and the result is "el"; a start below
    // 0 or an offset past the end gives null.
    int startOffset = offset - count;
    if (validData(data, startOffset, offset)) {
      result = data.substring(startOffset, offset);
    }

    return result;
  }

  public static String getNextCharacters(String data, int offset, int count) {
    String result = null;
    int endOffset = offset + count;
    if (validData(data, offset, endOffset)) {
      result = data.substring(offset, endOffset);
    }
    return result;
  }

  public static String deleteChars(String data, int startOffset, int endOffset) {
    // Out-of-range offsets leave data unchanged; for "abcd", offsets 1 and 3 give "ad".
    if (validData(data, startOffset, endOffset)) {
      return new StringBuilder(data).delete(startOffset, endOffset).toString();
    }
    return data;
  }

  public static String replaceChars(String data, int startOffset, int endOffset, String newChars) {
    if (validData(data, startOffset, endOffset)) {
      return new StringBuilder(data).replace(startOffset, endOffset, newChars).toString();
    }
    return data;
  }

  public static boolean validData(String data, int startOffset, int endOffset) {
    // Only the two outer bounds are checked: startOffset at least 0 and endOffset at most the
    // length.
    if (data != null && startOffset >= 0 && endOffset <= data.length()) {
      return true;
    }

    return false;
  }

  public static String tryEscapse(String data) {
    if (validData(data, 0, 0)) {
      // "&" must be encoded first, or the "&" produced by "&gt;" and "&lt;" would be encoded
      // again.
      String result = data.replaceAll(AND_CHAR, ENCODED_AND_CHAR);
      // These characters are not regex metacharacters, so replaceAll matches them literally: "a<b"
      // becomes "a&lt;b".
      result = result.replaceAll(GREATERTHAN_CHAR, ENCODED_GREATERTHAN_CHAR);
      return result.replaceAll(LESSTHAN_CHAR, ENCODED_LESSTHAN_CHAR);
    }
    return data;
  }

  public static int getAdjustSpecialCharsOffset(String data) {
    if (data == null) {
      // Null counts as no saved characters.
      return 0;
    }

    // countMatches counts non-overlapping occurrences, so "&#160;&#160;" counts 2.
    int encodedWhitespaceCount = StringUtils.countMatches(data, ENCODED_WHITE_SPACE);
    int encodedAndCount = StringUtils.countMatches(data, ENCODED_AND_CHAR);
    int encodedLessThanCount = StringUtils.countMatches(data, ENCODED_LESSTHAN_CHAR);
    int encodedGreaterThanCount = StringUtils.countMatches(data, ENCODED_GREATERTHAN_CHAR);

    // Each entity collapses to a single character, so every match saves its length minus one. For
    // example, "&amp;&#160;" gives 4 + 5 = 9.
    return encodedWhitespaceCount * (ENCODED_WHITE_SPACE.length() - 1)
            + encodedAndCount * (ENCODED_AND_LENGTH - 1)
            + encodedLessThanCount * (ENCODED_LESSTHAN_LENGTH - 1)
            + encodedGreaterThanCount * (ENCODED_GREATERTHAN_LENGTH - 1);
  }

  public static boolean isStartedWithSpace(String data) {
    if (data == null) {
      return false;
    }

    // The scan returns 0 when the first character is not HTML whitespace and a positive offset
    // otherwise, so " a" gives 1 and true, while "a" and the empty string give 0 and false.
    int firstNormalCharOffset = SelectionHelper.getRightOffsetIsNotBetweenWhitespace(data, 0);
    if (firstNormalCharOffset > 0) {
      return true;
    }
    return false;
  }

  public static boolean isEndedWithSpace(String data) {
    if (data == null) {
      return false;
    }
    int textLength = data.length();
    // Starting from the length, the scan returns the length when the last character is not HTML
    // whitespace; for "a " it returns 1, below 2, so the text ends with a space. An empty string
    // gives 0, not below 0.
    int lastNormalCharOffset = SelectionHelper.getLeftOffsetIsNotBetweenWhitespace(data, textLength);
    if (lastNormalCharOffset < textLength) {
      return true;
    }
    return false;
  }
}
