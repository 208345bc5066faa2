package ch.veltavan.ivy.mail.impl;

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

/**
 * Util class for creating the {@link DataHandler} of a {@link Path} or {@link ContentObjectValue}.
 * 
 */
public class MailDataHandlerUtil {

  private static final Logger LOGGER = Logger.getLogger(MailDataHandlerUtil.class);
  /**
   * One shared instance; the map holds no state.
   */
  private static final FileTypeMap FILE_CONTENT_TYPE_MAP = new FileContentTypeMap();

  private MailDataHandlerUtil() {}

  /**
   * Get the {@link DataHandler} for the given file.
   * 
   * @param file the file path
   * 
   * @return the {@link DataHandler} for the given file
   */
  public static DataHandler getDataHandlerFor(Path file) {
    var fileDataSource = new FileDataSource(file.toFile());
    // The content type is taken from the file name through the map below rather than from the
    // default type map.
    fileDataSource.setFileTypeMap(FILE_CONTENT_TYPE_MAP);
    return new DataHandler(fileDataSource);
  }

  /**
   * Get the {@link DataHandler} for the given content object.
   * 
   * @param coValue the content object
   * 
   * @return the {@link DataHandler} for the given content object
   */
  public static DataHandler getDataHandlerFor(ContentObjectValue coValue) {
    return new DataHandler(new CovDataSource(coValue));
  }

  private static class FileContentTypeMap extends FileTypeMap {

    @Override
    public String getContentType(File f) {
      return getContentType(f.getName());
    }

    @Override
    public String getContentType(String filename) {
      var contentType = MimeTypeEvaluator.ofFilename(filename);
      if (StringUtils.isEmpty(contentType)) {
        // Unknown or missing extensions fall back to text/plain, so a file attachment always gets
        // a content type.
        contentType = "text/plain";
        LOGGER.debug("Using " + contentType + " as content type of file " + filename + " because it could not be determined");
      }
      return contentType;
    }

  }

  /**
   * Read-only data source backed by a content object value.
   */
  private static class CovDataSource implements DataSource {

    private final ContentObjectValue coValue;

    public CovDataSource(ContentObjectValue coValue) {
      this.coValue = coValue;
    }

    @Override
    public String getContentType() {
      // The type comes from the parent's file extension, not from the content bytes.
      return MimeTypeEvaluator.ofFileExtension(coValue.parent().meta().fileExtension());
    }

    @Override
    public InputStream getInputStream() throws IOException {
      return coValue.read().inputStream();
    }

    @Override
    public String getName() {
      // The parent's URI serves as the attachment name.
      return coValue.parent().uri();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
      // Writing is not supported; this source only reads.
      throw new UnsupportedOperationException();
    }

  }

}
