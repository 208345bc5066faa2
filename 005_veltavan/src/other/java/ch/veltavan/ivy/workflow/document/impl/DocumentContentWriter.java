/*
 * Writes new content into a document's blob, sending every source into one private method as a
 * supplier of an InputStream. That method runs under Sudo.get. For a document whose id is -1 it
 * creates a blob, copying app, creator, legacy file path and path from the document, then takes
 * back the new id and uuid; otherwise it updates the blob by uuid with the session user as
 * modifier and takes back the modifier and modification time. Size is copied in both cases and the
 * same document is returned. The chosen encoding affects only String and Reader sources, so
 * useEncoding must come before withContentFrom.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.BlobService;
import ch.veltavan.ivy.blob.storage.core.CreateBlob;
import ch.veltavan.ivy.blob.storage.core.UpdateBlob;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.IDocumentContentWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Date;

public class DocumentContentWriter implements IDocumentContentWriter
{
  private final BlobService blobService;
  private final Document document;
  /**
   * Platform default unless useEncoding is called.
   */
  private Charset encoding = Charset.defaultCharset();

  public DocumentContentWriter(BlobService blobService, Document document)
  {
    this.blobService = blobService;
    this.document = document;
  }

  @Override
  public IDocumentContentWriter useEncoding(String fileEncoding)
  {
    // Charset.forName throws for illegal or unsupported names.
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
    // The caller's stream is closed by the try-with-resources in stream once it has been written.
    return stream(() -> content);
  }

  @Override
  public IDocument withContentFrom(Reader content)
  {
    API.checkParameterNotNull(content, "content");
    // The whole Reader is buffered as a String and then encoded; the Reader itself is not closed
    // here.
    try (var writer = new StringWriter();)
    {
      content.transferTo(writer);
      var bytes = writer.toString().getBytes(encoding);
      return stream(() -> new ByteArrayInputStream(bytes));
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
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
    // The source document is read inside the Sudo block, at the moment stream opens the supplier.
    return stream(() -> content.read().asStream());
  }

  private IDocument stream(StreamSupplier content)
  {
    return Sudo.get(() ->
    {
      try (var in = content.get())
      {
        var session = ISession.current();
        // Without a session, the modifier passed to an update is null.
        var modifier = session == null ? null : session.getSessionUser();
        Blob blob = null;
        // An id of -1 marks a document whose blob does not exist yet.
        if (document.getId() == -1)
        {
          var data = CreateBlob.create()
                  .app(document.getApplication())
                  .creator(document.getCreation().getUser())
                  .legacyFilePath(document.getFilePath())
                  .path(document.path())
                  .inputStream(in)
                  .toCreateBlob();
          blob = blobService.create(data);
          document.id(blob.id());
          document.uuid(blob.uuid());
        }
        else
        {
          var update = UpdateBlob.create()
                  .uuid(document.uuid())
                  .inputStream(in)
                  .modifier(modifier)
                  .toUpdateBob();
          blob = blobService.update(update);
          document.modifier(blob.modifier());
          document.modifiedAt(Date.from(blob.modifiedAt()));
        }
        document.size(blob.size());
      }
      catch (IOException ex)
      {
        // An IOException from opening, reading or closing the source is rethrown unchecked.
        throw new RuntimeException(ex);
      }
      return document;
    });
  }

  @FunctionalInterface
  private static interface StreamSupplier
  {
    /**
     * Unlike Supplier, this may throw IOException, so opening a file is deferred into the try
     * block.
     */
    InputStream get() throws IOException;
  }
}
