package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.Binary;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Accessor-methods to read documents in different formats
 *
 *
 */
@PublicAPI
public interface IDocumentContentReader {

  /**
   * sets the encoding which is used to hook back on all other html/stream functions
   *
   * @param fileEncoding nonnull value to be used as encoding on read/write operations
   * @return same reader
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  IDocumentContentReader useEncoding(String fileEncoding);

  /**
   * sets the encoding with the charset which shall be used to hook back on all other html/stream methods
   *
   * @param fileEncoding nonnull value to be used as encoding on read/write operations
   * @return same reader
   * @throws NullPointerException if the parameter is null
   */
  @PublicAPI
  IDocumentContentReader useEncoding(Charset fileEncoding);

  /**
   * Gives access to the java-file representing the content
   *
   * @return the content as file
   * @deprecated a documents content might be read from DB and have no file-representation on disk
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  @PublicAPI
  File asJavaFile();

  /**
   * Gives access to the java-file representing the content
   *
   * @return a VarFile referencing the doc-file
   * @deprecated a documents content might be read from DB and have no file-representation on disk
   */
  @Deprecated(since = "13.2.0", forRemoval = true)
  @PublicAPI
  ch.veltavan.ivy.scripting.objects.File asIvyFile();

  /**
   * Reads the full file into a string with the given encoding<br>
   * Provide the encoding by {@link #useEncoding(String)} or {@link #useEncoding(Charset)}. Default encoding is the
   * {@link Charset#defaultCharset()}
   * <p>
   * If you don't want to read the complete file content into memory, please use the {@link #asStream()} method.
   * </p>
   *
   * @return this file as a string
   */
  @PublicAPI
  String asString();

  /**
   * Provides the file content as a Reader with the given encoding<br>
   * Provide the encoding by {@link #useEncoding(String)}
   *
   * @return this file as a {@link Reader}
   */
  @PublicAPI
  Reader asReader();

  /**
   * Reads the complete file into a IvyScript {@link Binary} object. If you don't want to read the complete file into
   * the memory, use the {@link #asStream()} connector.
   *
   * @see #asStream()
   * @return binary representation of content
   */
  @PublicAPI
  Binary asBinary();

  /**
   * Streams th data into an inputstream
   *
   * <p>
   * This method delivers an {@link InputStream} which contains the file content.
   * </p>
   *
   * @return this file as an {@link InputStream}
   */
  @PublicAPI
  InputStream asStream();
}
