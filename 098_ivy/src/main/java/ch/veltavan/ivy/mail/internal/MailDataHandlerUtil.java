/*
 * Builds JavaBeans Activation data handlers for mail content, either from a file path or from a
 * content object value. A path is wrapped in a file data source whose MIME type comes from the
 * file name through a shared type map, with text/plain as the fallback. A content object value is
 * wrapped in a read-only data source. That source reads its bytes from the value and takes its
 * type from the parent's file extension and its name from the parent's URI.
 */
package ch.veltavan.ivy.mail.internal;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.FileTypeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class MailDataHandlerUtil
{
  private static final Logger LOGGER = Logger.getLogger(MailDataHandlerUtil.class);
  private static final FileTypeMap FILE_CONTENT_TYPE_MAP = new FileContentTypeMap();
  
  private MailDataHandlerUtil()
  {
  }
  
  public static DataHandler getDataHandlerFor(Path file)
  {
    FileDataSource fileDataSource = new FileDataSource(file.toFile());
    // Without this custom map, the file data source would fall back to the activation framework's
    // default type map.
    fileDataSource.setFileTypeMap(FILE_CONTENT_TYPE_MAP);
    return new DataHandler(fileDataSource);
  }

  public static DataHandler getDataHandlerFor(ContentObjectValue coValue)
  {
    return new DataHandler(new CovDataSource(coValue));
  }

  private static class FileContentTypeMap extends FileTypeMap
  {
    @Override
    public String getContentType(File file)
    {
      // Only the file name decides the type; the file's content is never inspected.
      return getContentType(file.getName());
    }

    @Override
    public String getContentType(String filename)
    {
      String contentType = MimeTypeEvaluator.ofFilename(filename);
      // A null or empty lookup falls back to text/plain, so this map never returns an empty type;
      // for example, a name with an extension the evaluator does not know comes back as
      // text/plain.
      if (StringUtils.isEmpty(contentType))
      {
        contentType = "text/plain";
        LOGGER.debug(new StringBuilder().append("Using ").append(contentType)
                .append(" as content type of file ").append(filename)
                .append(" because it could not be determined").toString());
      }
      return contentType;
    }
  }
  
  private static class CovDataSource implements DataSource
  {
    private final ContentObjectValue coValue;

    public CovDataSource(ContentObjectValue coValue)
    {
      this.coValue = coValue;
    }

    @Override
    public String getContentType()
    {
      // Unlike the file map, there is no text/plain fallback here; the evaluator's result is
      // returned as is.
      return MimeTypeEvaluator.ofFileExtension(coValue.parent().meta().fileExtension());
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
      // A new stream is obtained on each call, so the framework can read the content more than
      // once.
      return coValue.read().inputStream();
    }

    @Override
    public String getName()
    {
      return coValue.parent().uri();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
      // The source is read-only, so any attempt to write through the handler fails here.
      throw new UnsupportedOperationException();
    }
    
  }
}
