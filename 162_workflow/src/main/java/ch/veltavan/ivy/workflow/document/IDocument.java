package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.io.DataStreamProvider;

/**
 * <p>
 * A document represents a single binary file, that is stored by the Axon Ivy engine and can therefore be used from any
 * client (like IvyScript or in DataClasses)
 * </p>
 *
 */
@PublicAPI
public interface IDocument extends DataStreamProvider {

  /**
   * The unique ID of a Document
   *
   * @return the technical id of this document
   */
  @PublicAPI
  String uuid();

  /**
   * Returns the ID of the document. Hint: This method only works if the Document is already committed, otherwise -1
   * will be returned. In a typical scripting use-case, the method is only called once the {@link IDocument} is fetched
   * from the persistency layer once.
   *
   * @return the technical id of this document
   * @deprecated use {@link #uuid()}
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  long getId();

  /**
   * The name of the file, without the path.
   *
   * @return filename without any path
   */
  @PublicAPI
  String getName();

  /**
   * The full-path on which the document is stored. Must not be <code>null</code>
   *
   * @return non-relative path to the document
   */
  @PublicAPI
  Path getPath();

  /**
   * The relative-path (segments) on which the document is stored. Must not be <code>null</code>.
   *
   * @return path inside the configured document-root
   */
  @PublicAPI
  Path getRelativePath();

  /**
   * Retrieves the size of the document
   *
   * @return file-size in byte
   */
  @PublicAPI
  long getSize();

  /**
   * Read-Accessor to receive the content of this document to use it in different Formats
   *
   * @return a reader
   */
  @PublicAPI
  IDocumentContentReader read();

  /**
   * Write-Accessor to write content of this document to use it in different Formats
   *
   * @return a writer
   */
  @PublicAPI
  IDocumentContentWriter write();

  /**
   * Information who created this file and at which time, it was created in Ivy.<br>
   * If this document was created from a filesystem Object, the last modified time of the object is delivered.
   *
   * @return time stamp and user that created this file
   */
  @PublicAPI
  ModificationInfo getCreation();

  /**
   * Information who modified this file at what time. The modified time of a file or folder refers to the time when the
   * engine generated the object or node. It does not necessarily mean the last time the file or folder has been
   * modified (e.g. on disk). Therefore it should not be used as a documented indication of last modification time. New
   * objects started by a human user are also marked as modified.
   *
   * @return time stamp and user that last modified this file
   */
  @PublicAPI
  ModificationInfo getLastModification();
}
