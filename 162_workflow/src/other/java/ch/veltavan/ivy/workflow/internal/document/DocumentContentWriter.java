/*
 * Replaces the content of one LegazyDocument's file with data from a file, Binary, stream, reader,
 * string or another document. Each withContentFrom checks its argument and wraps the source in a
 * StreamSupplier. stream() then opens the target and the source under Sudo.get, copies, closes
 * both, updates the document's modification data and size, and returns the same document. The
 * encoding only converts Reader and String sources and must be chosen before the withContentFrom
 * call.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.IDocumentContentWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.ReaderInputStream;

public class DocumentContentWriter implements IDocumentContentWriter
{
  private final LegazyDocument document;
  private Charset encoding = Charset.defaultCharset();

  public DocumentContentWriter(LegazyDocument document)
  {
    this.document = document;
  }

  @Override
  public IDocumentContentWriter useEncoding(String fileEncoding)
  {
    this.encoding = Charset.forName(fileEncoding);
    return this;
  }

  @Override
  public IDocumentContentWriter useEncoding(Charset fileEncoding)
  {
    this.encoding = fileEncoding;
    return this;
  }

  @Override
  public IDocument withContentFrom(File content)
  {
    API.checkParameterNotNull(content, "content");
    // The source is opened lazily, only after the target has been opened, so a missing source file
    // fails after the target was already truncated.
    return stream(() -> Files.newInputStream(content.toPath()));
  }

  @Override
  public IDocument withContentFrom(ch.veltavan.ivy.scripting.objects.File content)
  {
    API.checkParameterNotNull(content, "content");
    return stream(() -> Files.newInputStream(content.getJavaFile().toPath()));
  }

  @Override
  public IDocument withContentFrom(Binary content)
  {
    API.checkParameterNotNull(content, "content");
    return stream(() -> new ByteArrayInputStream(content.toByteArray()));
  }

  @Override
  public IDocument withContentFrom(InputStream content)
  {
    API.checkParameterNotNull(content, "content");
    // stream() closes the caller's stream once it has been copied, so the stream cannot be reused
    // afterwards.
    return stream(() -> content);
  }

  @Override
  public IDocument withContentFrom(Reader content)
  {
    API.checkParameterNotNull(content, "content");
    // Characters are encoded with the encoding current at this call; with UTF-8, for example, one
    // 'é' becomes two bytes.
    return stream(() ->
            ReaderInputStream.builder().setReader(content)
              .setCharset(encoding).get());
  }

  @Override
  public IDocument withContentFrom(String content)
  {
    API.checkParameterNotNull(content, "content");
    return stream(() -> new ByteArrayInputStream(content.getBytes(encoding)));
  }

  @Override
  public IDocument withContentFrom(IDocument content)
  {
    API.checkParameterNotNull(content, "content");
    return stream(() -> content.read().asStream());
  }

  private IDocument stream(StreamSupplier content)
  {
    return Sudo.get(() -> {
      // FileUtils.openOutputStream creates missing parent directories and truncates an existing
      // file, so the old content is gone before the source is read. Resources close in reverse
      // order, input first.
      try (FileOutputStream out = FileUtils.openOutputStream(document.getFile());
              InputStream in = content.get())
      {
        IOUtils.copy(in, out);
      }
      catch (IOException ex)
      {
        throw new PersistencyException("Cannot write content of document '" + document.getPath() + "'", ex);
      }

      // Reached only after a complete copy; if copying fails, the exception skips the metadata
      // update.
      document.updateModificationAndSize();
      return document;
    });
  }

  /**
   * Lets a source throw IOException while it is opened, so opening failures reach the same catch
   * in stream() and are wrapped like copy failures.
   */
  @FunctionalInterface
  public static interface StreamSupplier
  {
    public InputStream get() throws IOException;
  }
}
