/*
 * Finds the declared character set of a markup document. It looks first for an encoding in a
 * leading XML declaration, then for a meta charset attribute anywhere. It returns the name only if
 * the JVM supports it, otherwise null.
 */
package ch.veltavan.text.html;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlEncodingDecoder {

  /**
   * Anchored at the start and barring any earlier tag, so only a declaration before every other
   * tag matches; for example, encoding="ISO-8859-1" yields ISO-8859-1.
   */
  public static final Pattern PATTERN_XML_ENCODING = Pattern.compile(
    "\\A[^<>]*<[\\?]xml[^<>]*[\\s]encoding[\\s]?=[\\s]?[\"']([a-z0-9_-]+)",
    Pattern.CASE_INSENSITIVE);
  public static final Pattern PATTERN_HTML_CHARSET = Pattern.compile(
    "<[\\s]*meta[^<>]+\\bcharset[\\s]*=[\\s]*(?:['\"][\\s]*)?([a-z0-9_-]+)",
    Pattern.CASE_INSENSITIVE);

  public static String getEncoding(String document) {
    String encoding = xml(document);
    if (encoding == null) {
      encoding = html(document);
    }
    if (encoding != null && Charset.isSupported(encoding)) {
      return encoding;
    }
    return null;
  }

  private static String xml(String document) {
    Matcher matcher = PATTERN_XML_ENCODING.matcher(document);
    if (matcher.find()) {
      return matcher.group(1).trim();
    }
    return null;
  }

  private static String html(String document) {
    Matcher matcher = PATTERN_HTML_CHARSET.matcher(document);
    if (matcher.find()) {
      return matcher.group(1).trim();
    }
    return null;
  }

}
