package ch.veltavan.ivy.designer.cm.ui.awt.editor;

import ch.veltavan.text.html.HtmlEncodingDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides static helper methods for determining character encodings of files.<br>
 */
public final class FileEncoderDecoder
{
  private FileEncoderDecoder() {
    //nothing to do
  }

  /**
   * Get the platform encoding of the running JVM. For example "UTF-8".
   *
   * @return the value of the <code>file.encoding</code> system property.
   */
  public static String platformEncoding()
  {
    return System.getProperty("file.encoding");
  }

  /**
   * <p>Get the canonical name for a given encoding </p>
   *
   * @param paramEncoding The encoding name to check.
   * @return Canonical name of the given encoding
   * @throws UnsupportedEncodingException if the given encoding is not supported.
   */
  public static String getCanonicalEncodingFor(String paramEncoding) throws UnsupportedEncodingException
  {
    String encoding = paramEncoding;
    // This rejects null and names the JVM does not support before the search.
    if(isUnsupportedEncoding(encoding))
    {
      throw new UnsupportedEncodingException(encoding);
    }
    SortedMap<String, Charset> charsets = Charset.availableCharsets();
    Iterator<String> charsetNames = charsets.keySet().iterator();
    boolean found = false;
    while (!found && charsetNames.hasNext())
    {
      Charset current = charsets.get(charsetNames.next());
      // A match on the canonical name keeps the input as given, so "utf-8" stays "utf-8". Only an
      // alias match swaps in the canonical name, so "utf8" becomes "UTF-8".
      found = current.name().equalsIgnoreCase(encoding);
      Iterator<String> aliases = current.aliases().iterator();
      while (!found && aliases.hasNext())
      {
        if (aliases.next().equalsIgnoreCase(encoding))
        {
          encoding = current.name();
          found = true;
        }
      }
    }
    if (!found)
    {
      throw new UnsupportedEncodingException(encoding);
    }
    return encoding;
  }

  /**
   * <p>Check if the given encoding name is supported by the running JVM.</p>
   * <pre>
   * boolean _isUnsupportedEncoding = FileEncoderDecoder.isUnsupportedEncoding(encoding);
   * </pre>

   * @param encoding Encoding of which we want to know if it is supported.
   * @return If supported, the result is false. Otherwise it is true.
   */
  public static boolean isUnsupportedEncoding(String encoding)
  {
    boolean isUnsupported = false;
    if (encoding == null || Charset.isSupported(encoding) == false)
    {
      isUnsupported = true;
    }
    return isUnsupported;
  }

  /**
   * The choice is made by lowercased name suffix, so "PAGE.HTML" counts as HTML. Other files and
   * any exception give null.
   */
  public static String probeFile(File file)
  {
    try {
      String fileName = file.getName().toLowerCase();
      if (isXml(fileName)) {
        return xmlEncoding(file);
      }
      if (!isHtml(fileName)) {
        return null;
      }
      return htmlEncoding(file);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Only the first line is checked. With no declaration match it answers "utf-8", and with an
   * empty group it answers null. A read error leaves the line empty, which also gives "utf-8". An
   * empty file gives a null line, and the resulting exception turns into null in probeFile.
   */
  private static String xmlEncoding(File file) {
    String line = "";
    try(var r = new BufferedReader(new FileReader(file))) {
      line = r.readLine();
    } catch (IOException e) {
      //ignore
    }
    Pattern p = HtmlEncodingDecoder.PATTERN_XML_ENCODING;
    Matcher m = p.matcher(line);
    if (m.find()) {
      String encoding = m.group(1);
      if (StringUtils.isNotEmpty(encoding)) {
        return encoding;
      }
    } else {
      return "utf-8";
    }
    return null;
  }
  
  private static String htmlEncoding(File file) {
    String contents = "";
    try {
      // The whole file is read with the default charset. A read error, including undecodable
      // bytes, leaves the contents empty and yields null.
      contents = Files.readString(file.toPath(), Charset.defaultCharset());
    } catch (IOException e) {
      //ignore
    }
    Pattern p = HtmlEncodingDecoder.PATTERN_HTML_CHARSET;
    Matcher m = p.matcher(contents);
    if (m.find()) {
      String encoding = m.group(1);
      if (!StringUtils.isBlank(encoding)) {
        return encoding;
      }
    }
    return null;
  }

  private static boolean isXml(String fileName) {
    // "xhtml" is matched here first, so such files are probed as XML, not HTML.
    if (!fileName.endsWith("xml") && !fileName.endsWith("xhtml")) {
      return false;
    }
    return true;
  }
  
  private static boolean isHtml(String fileName) {
    if (!fileName.endsWith("html") && !fileName.endsWith("htm") && !fileName.endsWith("jsp")) {
      return false;
    }
    return true;
  }
}
