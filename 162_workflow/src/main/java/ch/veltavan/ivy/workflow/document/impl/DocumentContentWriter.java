/*
 * Writes new content into a document's blob from files, strings, readers, binaries, streams or
 * other documents. Each input is turned into a supplier of an InputStream and passed to one
 * private method. That method stores the content as a new blob when the document has never been
 * stored (id -1), and otherwise updates the existing blob. The store runs inside Sudo.get, and the
 * results from the blob service are copied back into the same Document object, which is then
 * returned.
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

/**
 * Implements an writer of document-content blobs
 *
 * @see IDocumentContentWriter
 */
public class DocumentContentWriter implements IDocumentContentWriter {

  private final BlobService blobService;
  private final Document document;
  /**
   * Only the String and Reader overloads use this charset, to turn text into bytes; it defaults to
   * the platform charset.
   */
  private Charset encoding = Charset.defaultCharset();

  public DocumentContentWriter(BlobService blobService, Document document) {
    this.blobService = blobService;
    this.document = document;
  }

  @Override
  public IDocumentContentWriter useEncoding(String fileEncoding) {
    this.encoding = Charset.forName(fileEncoding);
    return this;
  }

  @Override
  public IDocumentContentWriter useEncoding(Charset fileEncoding) {
    this.encoding = fileEncoding;
    return this;
  }

  @Override
  public IDocument withContentFrom(File content) {
    API.checkParameterNotNull(content, "content");
    return stream(() -> Files.newInputStream(content.toPath()));
  }

  @Override
  public IDocument withContentFrom(ch.veltavan.ivy.scripting.objects.File content) {
    API.checkParameterNotNull(content, "content");
    return stream(() -> Files.newInputStream(content.getJavaFile().toPath()));
  }

  @Override
  public IDocument withContentFrom(Binary content) {
    API.checkParameterNotNull(content, "content");
    return stream(() -> new ByteArrayInputStream(content.toByteArray()));
  }

  @Override
  public IDocument withContentFrom(InputStream content) {
    API.checkParameterNotNull(content, "content");
    // The caller's stream is closed by the try-with-resources in stream once the write ends.
    return stream(() -> content);
  }

  @Override
  public IDocument withContentFrom(Reader content) {
    API.checkParameterNotNull(content, "content");
    // The whole reader is buffered into a string before anything is written, then encoded with the
    // current encoding.
    try (StringWriter writer = new StringWriter()) {
      content.transferTo(writer);
      byte[] bytes = writer.toString().getBytes(encoding);
      return stream(() -> new ByteArrayInputStream(bytes));
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public IDocument withContentFrom(String content) {
    API.checkParameterNotNull(content, "content");
    // The supplier runs at once inside stream, so the encoding in effect when this method is
    // called is the one used.
    return stream(() -> new ByteArrayInputStream(content.getBytes(encoding)));
  }

  @Override
  public IDocument withContentFrom(IDocument content) {
    API.checkParameterNotNull(content, "content");
    // Streams the source document's blob into this one; the source stream is closed after the
    // write.
    return stream(() -> content.read().asStream());
  }

  /**
   * Lets suppliers throw IOException, which java.util.function.Supplier cannot.
   */
  @FunctionalInterface
  private interface StreamSupplier {
    InputStream get() throws IOException;
  }

  private IDocument stream(StreamSupplier content) {
    return Sudo.get(() -> {
      try (var in = content.get()) {
        var session = ISession.current();
        // With no current session, the update records a null modifier.
        var modifier = session == null ? null : session.getSessionUser();
        Blob blob = null;
        // a document without id has not been stored yet
        if (document.getId() == -1) {
          var data = CreateBlob.create()
                  .app(document.getApplication())
                  .creator(document.getCreation().getUser())
                  .legacyFilePath(document.getFilePath())
                  .path(document.path())
                  .inputStream(in)
                  .toCreateBlob();
          blob = blobService.create(data);
          // The new blob's id and uuid replace -1, so the next write on this document takes the
          // update branch.
          document.id(blob.id());
          document.uuid(blob.uuid());
        }
        else {
          UpdateBlob update = UpdateBlob.create()
                  .uuid(document.uuid())
                  .inputStream(in)
                  .modifier(modifier)
                  .toUpdateBob();
          blob = blobService.update(update);
          // The modifier and modification time come from the blob service's result, not from the
          // session user computed above.
          document.modifier(blob.modifier());
          document.modifiedAt(Date.from(blob.modifiedAt()));
        }
        // In both branches the size is taken from the stored blob, so the caller sees the stored
        // length without reloading.
        document.size(blob.size());
      }
      catch (IOException ex) {
        // An IOException from opening, reading or closing the input stream becomes unchecked.
        throw new RuntimeException(ex);
      }
      return document;
    });
  }

}
