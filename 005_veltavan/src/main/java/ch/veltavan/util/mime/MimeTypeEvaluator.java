package ch.veltavan.util.mime;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Mime type utilities
 */
public class MimeTypeEvaluator
{
  private static final Properties mimeTypes = new Properties();
  private static Set<String> textBased = new HashSet<String>();

  static
  {
    textBased.add("application/atom+xml");
    textBased.add("application/javascript");
    textBased.add("application/json");
    textBased.add("application/rss+xml");
    textBased.add("application/soap+xml");
    textBased.add("application/xhtml+xml");
    textBased.add("application/xml");
    textBased.add("application/xml-dtd");
    textBased.add("application/xop+xml");
    textBased.add("application/x-yaml");
    
    try (InputStream in = MimeTypeEvaluator.class.getResourceAsStream("MimeTypeMappings.properties"))
    {
      mimeTypes.load(in);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Tries to find the mime type of a file extension.
   * 
   * @param fileExtension for example "js"
   * @return mime type for the file extension
   */
  public static String ofFileExtension(String fileExtension)
  {
    if (StringUtils.isEmpty(fileExtension))
    {
      return "";
    }
    String mimeType = mimeTypes.getProperty(fileExtension.toLowerCase());
    return StringUtils.defaultString(mimeType);
  }
  
  /**
   * Tries to find the mime type of a filename. This method tries to extract the
   * extension out of the filename before trying to find the mime-type.
   * 
   * @param filename any filename with or without a "." as extension seperator
   * @return mime type for the file or an empty string if not found
   */
  public static String ofFilename(String filename)
  {
    var ext = StringUtils.substringAfterLast(filename, ".");
    return ofFileExtension(ext);
  }
  
  /**
   * Tries to determine if the given mime type is likely to contain a character based
   * payload. 
   * 
   * @param mimeType for example "text/html"
   * @return true if the payload of the mime type is most likely a character based payload.
   */
  public static boolean isCharacterBasedMimeType(String mimeType)
  {
    if (Strings.CS.startsWith(mimeType, "text/") || textBased.contains(mimeType))
    {
      return true;
    }
    return false;
  }

  /**
   * Tries to determine if the given file extension is likely to contain a character based
   * payload. 
   * 
   * @param fileExtension for example "js"
   * @return true if the payload of the file extension is most likely a character based payload
   */
  public static boolean isCharacterBasedFileExtension(String fileExtension)
  {
    String mimeType = ofFileExtension(fileExtension);
    return isCharacterBasedMimeType(mimeType);
  }
}
