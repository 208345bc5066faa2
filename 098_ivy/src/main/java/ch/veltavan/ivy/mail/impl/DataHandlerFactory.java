/*
 * Wraps attachment content in jakarta.activation DataHandlers whose data sources open a stream
 * only when content is requested, so building an attachment reads nothing. Both factory methods
 * hand InputStreamDataSource a stream supplier, and the file variant derives the name and MIME
 * type from the file name itself.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.MailException;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

public class DataHandlerFactory
{

  public static DataHandler create(Path file)
  {
    var name = file.getFileName().toString();
    var contentType = MimeTypeEvaluator.ofFilename(name);
    // Falls back to text/plain when the evaluator returns no type for the name, for example a file
    // whose extension it does not recognise.
    if (contentType == null || contentType.isEmpty())
    {
      contentType = "text/plain";
    }
    return new DataHandler(
            new InputStreamDataSource(() -> stream(file), contentType, name));
  }

  public static DataHandler create(Supplier<InputStream> inputStream, String contentType, String name)
  {
    return new DataHandler(new InputStreamDataSource(inputStream, contentType, name));
  }

  private static InputStream stream(Path file)
  {
    try
    {
      return Files.newInputStream(file);
    }
    catch (IOException ex)
    {
      // An IOException while opening the file leaves the supplier as MailException; getInputStream
      // then rewraps it as an IOException that names the source.
      throw new MailException(ex);
    }
  }

  private static class InputStreamDataSource implements DataSource
  {
    private final String name;
    private final Supplier<InputStream> inputStream;
    private final String contentType;

    public InputStreamDataSource(Supplier<InputStream> inputStream, String contentType,
        String name)
    {
      this.inputStream = inputStream;
      this.contentType = contentType;
      this.name = name;
    }

    @Override
    public String getContentType()
    {
      return contentType;
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
      try
      {
        // Each call invokes the supplier again, so every read of the content gets a new stream,
        // which the reader must close.
        return this.inputStream.get();
      }
      catch (Exception ex)
      {
        throw new IOException("Failed to get input stream for " + name, ex);
      }
    }

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
      throw new UnsupportedOperationException();
    }
  }
}
