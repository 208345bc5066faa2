/*
 * Reads a document's content from the blob service by uuid, either as a raw stream or loaded fully
 * into memory as bytes, a string or a Binary. Text conversions use the charset held by this
 * reader, which defaults to the platform charset and can be changed with useEncoding before
 * reading.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.blob.storage.core.BlobService;
import ch.veltavan.ivy.scripting.objects.Binary;
import ch.veltavan.ivy.workflow.document.IDocumentContentReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Optional;

/**
 * Implements an reader to access the document content blob.
 *
 *
 * @see IDocumentContentReader
 */
public class DocumentContentReader implements IDocumentContentReader {

  private final BlobService blobService;
  private final Document document;
  private Charset encoding = Charset.defaultCharset();

  public DocumentContentReader(BlobService blobService, Document document) {
    this.blobService = blobService;
    this.document = document;
  }

  @Override
  public IDocumentContentReader useEncoding(Charset fileEncoding) {
    API.checkParameterNotNull(fileEncoding, "fileEncoding");
    this.encoding = fileEncoding;
    return this;
  }

  @Override
  public IDocumentContentReader useEncoding(String fileEncoding) {
    API.checkParameterNotNull(fileEncoding, "fileEncoding");
    this.encoding = Charset.forName(fileEncoding);
    return this;
  }

  @Override
  public File asJavaFile() {
    // The blob service may report no file on disk; in that case null is returned instead of a
    // File.
    java.nio.file.Path path = blobService.readAsPath(document.uuid()).path();
    if (path == null) {
      return null;
    }
    return path.toFile();
  }

  @SuppressWarnings("deprecation")
  @Override
  public ch.veltavan.ivy.scripting.objects.File asIvyFile() {
    var result = blobService.readAsPath(document.uuid());
    if (result.path() == null) {
      return null;
    }
    // The Ivy file is built from the blob root plus the path relative to it. For example, root
    // /data and path /data/a/b.bin give the relative path a/b.bin.
    var relative = result.root().relativize(result.path());
    return new ch.veltavan.ivy.scripting.objects.File(result.root().toFile(), relative.toString());
  }

  @Override
  public InputStream asStream() {
    // The caller owns the returned stream and must close it.
    return stream();
  }

  @Override
  public Reader asReader() {
    // The encoding is captured at this point, so useEncoding must be called before asReader.
    return new InputStreamReader(stream(), encoding);
  }

  @Override
  public Binary asBinary() {
    return byteArray()
            .map(Binary::new)
            .orElse(null);
  }

  @Override
  public String asString() {
    return byteArray()
            .map(bytes -> new String(bytes, encoding))
            .orElse(null);
  }

  private InputStream stream() {
    return blobService.read(document.uuid());
  }

  /**
   * Loads all bytes at once and closes the stream. A null stream gives an empty Optional, which
   * makes asBinary and asString return null. A read failure becomes an unchecked exception that
   * names the document path.
   */
  private Optional<byte[]> byteArray() {
    try (var in = stream()) {
      if (in == null) {
        return Optional.empty();
      }
      return Optional.of(in.readAllBytes());
    }
    catch (IOException ex) {
      throw new RuntimeException("Could not read document '" + document.getPath() + "'", ex);
    }
  }
}
