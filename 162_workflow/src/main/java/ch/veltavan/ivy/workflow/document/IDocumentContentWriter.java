package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Binary;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * <p>
 * Writes the content of a document.
 * </p>
 *
 */
@PublicAPI
public interface IDocumentContentWriter {

  /**
   * sets the encoding which is used to hook back on all other html/stream functions
   *
   * @param fileEncoding nonnull value to be used as encoding on read/write operations
   * @return same writer
   */
  @PublicAPI
  IDocumentContentWriter useEncoding(String fileEncoding);

  /**
   * sets the encoding with the charset which shall be used to hook back on all other html/stream methods
   *
   * @param fileEncoding nonnull value to be used as encoding on read/write operations
   * @return same writer
   */
  @PublicAPI
  IDocumentContentWriter useEncoding(Charset fileEncoding);

  /**
   * Copies the content of the provided {@link File} into the document.
   *
   * <p>
   * Hint: Don't work on the origin file from this point on, since there is no guarantee that the content of the
   * document will be changed even if the document is continously written afterwards.
   * </p>
   *
   * @param content the file to copy to content to the document
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(File content);

  /**
   * Copies the content of the provided {@link File} into the document.
   *
   * <p>
   * Hint: Don't work on the origin file from this point on, since there is no guarantee that the content of the
   * document will be changed even if the document is continously written afterwards.
   * </p>
   *
   * @param content the VarFile to copy to content from
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(ch.veltavan.ivy.scripting.objects.File content);

  /**
   * Sets the content of the file-object to the {@link String} value provided.
   * <p>
   * Change the encoding by {@link IDocumentContentWriter#useEncoding(String)}. The default encoding is
   * {@link Charset#defaultCharset()}.
   * </p>
   *
   * @param content the textdata to write to the file
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(String content);

  /**
   * Writes the full file from a {@link Reader} input
   *
   * <p>
   * The filesize and the filename is determined based on the final stored {@link IDocument}.
   * </p>
   *
   * <p>
   * This implementation will load the full data of the reader into the memory before doing any changes on the file
   * object!
   * </p>
   *
   * @param content data to write onto the specified file
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(Reader content);

  /**
   * Write a {@link Binary} as source to the given file
   *
   * @param content binary to write in the file
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(Binary content);

  /**
   * Writes the full file from an {@link InputStream}
   *
   * <p>
   * The filesize and the filename is determined based on the final stored file.
   * </p>
   *
   * @param content data to write onto the specified file
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(InputStream content);

  /**
   * Writes the full file from another {@link IDocument}
   *
   * <p>
   * Hint: Don't work on the origin {@link IDocument} from this point on, since there is no guarantee that the content
   * of the target document will be changed once the origin document is changed.
   * </p>
   *
   * @param content data to write onto the specified file
   * @return the edited document
   */
  @PublicAPI
  IDocument withContentFrom(IDocument content);
}
