/*
 * Reads and writes the content of a single content object value. Values of STRING objects go
 * through the CMS string store, keyed by the parent URI and the value's locale; all other content
 * goes through the value's file, with text encoded in CMConstants.CHARSET. After each successful
 * write the CMS caches are invalidated and a CHANGED event is fired, always after the data has
 * been stored.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.CMConstants;
import ch.veltavan.ivy.cm.ContentManagementException;
import ch.veltavan.ivy.cm.ContentObjectReader;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.ContentObjectWriter;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEvent.Kind;
import ch.veltavan.util.io.resource.FileResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Objects;

public class ContentObjectReaderWriter implements ContentObjectReader, ContentObjectWriter
{
  private final ContentObjectValueImpl cov;

  public ContentObjectReaderWriter(ContentObjectValueImpl cov)
  {
    this.cov = cov;
  }

  @Override
  public String string()
  {
    // STRING objects never touch a file; their text comes straight from the string store.
    if (cov.parent().meta().contentObjectType() == ContentObjectType.STRING)
    {
      return cms().stringStore().findContentObjectValue(cov.parent().uri(), cov.locale());
    }

    // For file content the whole file is read into memory; a missing file yields an empty string
    // through the empty reader.
    try(var reader = reader())
    {
      try(StringWriter writer = new StringWriter())
      {
        reader.transferTo(writer);
        return writer.toString();
      }
    }
    catch (IOException ex)
    {
      throw new ContentManagementException("Could not get content as character stream", ex);
    }
  }

  @Override
  public void string(String content)
  {
    switch (cov.parent().meta().contentObjectType())
    {
      case STRING:
        String uri = cov.parent().uri();
        // The current value is read first, so writing identical content causes no store write, no
        // event and no invalidation.
        String oldValue = string();
        if (!Objects.equals(oldValue, content))
        {
          cms().stringStore().setContent(uri, cov.locale(), content);
          cms().event(new ContentManagementEvent(cov, Kind.CHANGED));
          cms().invalidateString(uri, cov.locale(), content);
        }
        break;
      case FILE:
        // Null content on a FILE object still writes an empty file rather than skipping the write.
        try(var reader = content == null ? Reader.nullReader() : new StringReader(content))
        {
          writeContentAsCharacterStream(reader);
        }
        catch (IOException ex)
        {
          throw new RuntimeException(ex);
        }
        break;
      default:
        // Any other type, such as a folder, cannot hold text and is rejected.
        throw new UnsupportedOperationException("Store type must be <string> or <FILE>");
    }
  }

  @Override
  public Reader reader()
  {
    // A null or missing file gives an empty reader instead of an error.
    FileResource file = cov.file();
    if ((file != null) && file.exists())
    {
      return new EncodedFileReader(file);
    }
    return Reader.nullReader();
  }

  @Override
  public byte[] bytes()
  {
    try(InputStream is = inputStream())
    {
      return is.readAllBytes();
    }
    catch (IOException ex)
    {
      throw new ContentManagementException("Could not read content object value", ex);
    }

  }

  @Override
  public InputStream inputStream()
  {
    try
    {
      // BINARY content streams the file bytes directly; CHARACTER content is read as text and
      // re-encoded with CMConstants.CHARSET into an in-memory stream.
      switch (cov.parent().meta().fileContentType())
      {
        case BINARY:
          FileResource file = cov.file();
          if ((file != null) && file.exists())
          {
            return file.read().inputStream();
          }
          return InputStream.nullInputStream();
        case CHARACTER:
          if (cov.parent().meta().contentObjectType() == ContentObjectType.STRING)
          {
            // The string store can return null for a missing entry, which becomes an empty stream.
            String contentAsString = string();
            if (contentAsString == null)
            {
              return InputStream.nullInputStream();
            }
            return new ByteArrayInputStream(contentAsString.getBytes(CMConstants.CHARSET));
          }

          // The text is copied whole into memory before being turned back into bytes.
          try (Reader contentAsReader = reader())
          {
            if (contentAsReader == null)
            {
              return InputStream.nullInputStream();
            }

            try (StringWriter writer = new StringWriter())
            {
              contentAsReader.transferTo(writer);
              return new ByteArrayInputStream(writer.toString().getBytes(CMConstants.CHARSET));
            }
          }
      }
    } catch (IOException ex)
    {
      throw new ContentManagementException(ex);
    }

    // should never get here
    return InputStream.nullInputStream();
  }

  private ContentManagementSystemImpl cms()
  {
    return cov.cms();
  }

  private void writeContentAsCharacterStream(Reader content)
  {
    // The writer buffers everything in memory; the bytes only reach the file when
    // try-with-resources closes it, so invalidation and the event below follow the actual file
    // write.
    try(var writer = new EncodedFileWriter(cov.file()))
    {
      // A null reader still closes the writer, leaving an empty file.
      if (content != null)
      {
        content.transferTo(writer);
      }
    }
    catch (IOException ex)
    {
      throw new ContentManagementException("Could not write content as character stream", ex);
    }

    cms().invalidateFiles();
    cms().event(new ContentManagementEvent(cov, Kind.CHANGED));
  }

  @Override
  public void inputStream(InputStream content)
  {

    byte[] bytes;
    try
    {
      // A null stream is stored as an empty file; otherwise the whole stream is read into memory
      // before anything is written.
      bytes = content == null ? new byte[0] : content.readAllBytes();
      writeContentAsBytes(bytes);
    }
    catch (IOException ex)
    {
      throw new ContentManagementException("Could not write content as binary stream", ex);
    }
  }

  @Override
  public void reader(Reader content)
  {
    writeContentAsCharacterStream(content);
  }

  @Override
  public void bytes(byte[] bytes)
  {
    writeContentAsBytes(bytes);
  }

  private void writeContentAsBytes(byte[] bytes)
  {
    // Null bytes are written as an empty file, so the file always exists after this call.
    byte[] b = bytes == null ? new byte[0] : bytes;
    cov.file().write().bytes(b);
    cms().invalidateFiles();
    cms().event(new ContentManagementEvent(cov, Kind.CHANGED));
  }

  /**
   * Collects all written bytes in memory and hands them to the file in a single write when closed.
   */
  private static class FileResourceOutputStream extends ByteArrayOutputStream
  {

    private final FileResource file;

    public FileResourceOutputStream(FileResource file)
    {
      this.file = file;
    }

    @Override
    public void close() throws IOException
    {
      file.write().bytes(toByteArray());
    }

  }

  /**
   * Writes flow through a buffer, then CHARSET encoding, then the in-memory byte collector, so
   * closing this writer flushes the data and writes the file.
   */
  private static class EncodedFileWriter extends BufferedWriter
  {

    private EncodedFileWriter(FileResource file)
    {
      super(new OutputStreamWriter(new FileResourceOutputStream(file), CMConstants.CHARSET));
    }

  }

  /**
   * Decodes the file's bytes with CMConstants.CHARSET, the same charset used for writing.
   */
  private static class EncodedFileReader extends BufferedReader
  {
    private EncodedFileReader(FileResource file)
    {
      super(new InputStreamReader(file.read().inputStream(), CMConstants.CHARSET));
    }
  }

}
