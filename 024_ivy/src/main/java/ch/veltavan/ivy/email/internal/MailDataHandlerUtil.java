/*
 * Builds JavaBeans Activation DataHandlers for mail content, either from a file on disk or from a
 * content-object value. For files, a FileDataSource gets a custom FileTypeMap. That map takes the
 * content type first from the JDK's URLConnection file name map, then from a static extension
 * table, and otherwise falls back to text/plain with a warning. For content-object values, a
 * read-only DataSource adapter exposes the value's MIME type, binary stream and URI. The extension
 * table is filled once in the static initializer and afterwards only read.
 */
package ch.veltavan.ivy.email.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("restriction")
public class MailDataHandlerUtil
{
  private static final FileTypeMap fileNameToMimeTypeMap = new FileContentTypeMap();
  private static final Logger LOGGER = Logger.getClassLogger(MailDataHandlerUtil.class);
  /**
   * Maps a lowercase extension, without the dot, to a MIME type; it is consulted only when the JDK
   * file name map returns null.
   */
  private static final Map<String,String> extensionToMimeTypeMap = new HashMap<>();

  static
  {
    extensionToMimeTypeMap.put( "svg", "image/svg+xml" );
    extensionToMimeTypeMap.put( "svgz", "image/svg+xml" );
    extensionToMimeTypeMap.put( "woff", "application/font-woff" );
    extensionToMimeTypeMap.put( "wof2", "application/font-woff2" );
    extensionToMimeTypeMap.put( "woff2", "application/font-woff2" );
    extensionToMimeTypeMap.put( "ttf", "application/font-ttf" );
    extensionToMimeTypeMap.put( "eot", "application/vnd.ms-fontobject" );
    extensionToMimeTypeMap.put( "otf", "application/font-otf" );
    extensionToMimeTypeMap.put( "doc", "application/msword" );
    extensionToMimeTypeMap.put( "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" );
    extensionToMimeTypeMap.put( "xls", "application/vnd.ms-excel" );
    extensionToMimeTypeMap.put( "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" );
    extensionToMimeTypeMap.put( "ppt", "application/vnd.ms-powerpoint" );
    extensionToMimeTypeMap.put( "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" );
    extensionToMimeTypeMap.put( "odt", "application/vnd.oasis.opendocument.text" );
    extensionToMimeTypeMap.put( "ods", "application/vnd.oasis.opendocument.spreadsheet" );
    extensionToMimeTypeMap.put( "odp", "application/vnd.oasis.opendocument.presentation" );
  }

  private MailDataHandlerUtil()
  {
  }

  public static DataHandler getDataHandlerFor(File file)
  {
    FileDataSource fileDataSource = new FileDataSource(file);
    // Without this, FileDataSource would use the default FileTypeMap; setting it sends
    // content-type lookups through FileContentTypeMap.
    fileDataSource.setFileTypeMap(fileNameToMimeTypeMap);
    return new DataHandler(fileDataSource);
  }

  public static DataHandler getDataHandlerFor(IContentObjectValue coValue)
  {
    CovDataSource covDataSource = new CovDataSource(coValue);
    DataHandler cmsDataHandler = new DataHandler(covDataSource);
    return cmsDataHandler;
  }

  private static class FileContentTypeMap extends FileTypeMap
  {

    @Override
    public String getContentType(File file)
    {
      return getContentType(file.getName());
    }

    @Override
    public String getContentType(String fileName)
    {
      // Example: if the JDK map returns null for "logo.SVG", the extension "SVG" is lowercased to
      // "svg" and the table yields "image/svg+xml".
      String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
      if (contentType == null)
      {
        // Lowercasing makes the table lookup case-insensitive; a name without an extension gives
        // an empty string, which has no entry and so ends in the text/plain fallback.
        String ext = StringUtils.lowerCase(FilenameUtils.getExtension(fileName).toLowerCase());
        contentType = extensionToMimeTypeMap.get(ext);
      }
      if (contentType == null)
      {
        // Unknown types are sent as text/plain rather than failing the mail; the warning names the
        // file so the mapping can be configured.
        contentType = "text/plain";
        LOGGER.warn("The content type of file ´{0}´ could not be determined,"
                + " we assume ´{1}´. Content types can be configured in the file ´jre/lib/content-type.properties´"
                + " of the Engine or Designer", fileName, contentType);
      }
      return contentType;
    }

  }

  /**
   * Read-only adapter: all reads are forwarded to the content-object value on each call, and
   * writing always fails.
   */
  private static class CovDataSource implements DataSource
  {
    private IContentObjectValue coValue;

    public CovDataSource(IContentObjectValue coValue)
    {
      this.coValue = coValue;
    }

    public String getContentType()
    {
      // The MIME type is taken from the content object's type, not from the name returned by
      // getName.
      return coValue.getContentObjectType().getMimeType().getName();
    }

    public InputStream getInputStream() throws IOException
    {
      return coValue.getContentAsBinaryStream();
    }

    public String getName()
    {
      return coValue.getContentObject().getUri();
    }

    public OutputStream getOutputStream() throws IOException
    {
      // DataHandler write operations that need this stream will see this IOException.
      throw new IOException("Not implemented");
    }
  }

}
