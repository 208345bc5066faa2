/*
 * Exposes the content of one LegazyDocument's file as a java.io.File, a scripting File, an
 * InputStream, a Reader, a Binary or a String. Every access to the document's file or path goes
 * through Sudo.get. The encoding starts as the platform default and only affects asReader and
 * asString, so it must be set before those calls.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.document.IDocumentContentReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DocumentContentReader implements IDocumentContentReader
{
  private final LegazyDocument document;
  private Charset encoding = Charset.defaultCharset();

  public DocumentContentReader(LegazyDocument document)
  {
    this.document = document;
  }

  @Override
  public IDocumentContentReader useEncoding(Charset fileEncoding)
  {
    API.checkParameterNotNull(fileEncoding, "fileEncoding");
    this.encoding = fileEncoding;
    return this;
  }

  @Override
  public IDocumentContentReader useEncoding(String fileEncoding)
  {
    API.checkParameterNotNull(fileEncoding, "fileEncoding");
    // Charset.forName throws for an unknown or illegal name, and the previous encoding then stays
    // in place.
    this.encoding = Charset.forName(fileEncoding);
    return this;
  }

  @Override
  public File asJavaFile()
  {
    return Sudo.get(() -> document.getFile());
  }

  @Override
  public ch.veltavan.ivy.scripting.objects.File asIvyFile()
  {
    return Sudo.get(() -> {
      try
      {
        return new ch.veltavan.ivy.scripting.objects.File(document.getPath().asString());
      }
      catch (IOException ex)
      {
        throw new PersistencyException("Could not read document '" + document.getPath() + "'", ex);
      }
    });
  }

  @Override
  public InputStream asStream()
  {
    // Each call opens a new stream on the file, and the caller owns it and must close it; the same
    // goes for asReader.
    return stream();
  }

  @Override
  public Reader asReader()
  {
    return new InputStreamReader(stream(), encoding);
  }

  @Override
  public Binary asBinary()
  {
    return new Binary(byteArray());
  }

  @Override
  public String asString()
  {
    return new String(byteArray(), encoding);
  }

  private InputStream stream()
  {
    try
    {
      // An IOException while opening, such as for a missing file, becomes a PersistencyException.
      // That exception must be unchecked, since this method declares none.
      return FileUtils.openInputStream(asJavaFile());
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Could not read document '" + Sudo.get(() -> document.getPath()) + "'",
              ex);
    }
  }

  private byte[] byteArray()
  {
    // Reads the whole file into memory and closes the stream before returning, so asBinary and
    // asString leave nothing for the caller to close but hold the full content at once.
    try (InputStream input = stream())
    {
      return IOUtils.toByteArray(input);
    }
    catch (IOException ex)
    {
      throw new PersistencyException("Could not read document '" + Sudo.get(() -> document.getPath()) + "'",
              ex);
    }
  }
}
