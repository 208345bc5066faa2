package ch.veltavan.ivy.workflow.document;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Entry point for stored documents. Documents are looked up by uuid, by path, or by the deprecated
 * numeric id. getAllBelow includes every nested folder, while getAllDirectBelow returns only the
 * documents directly inside the given folder. add creates an empty document at a path, and the
 * String variant expects segments separated by "/". delete accepts a document, a uuid, a path or
 * the deprecated id, and the Path variant may name a file or a folder. delete(IDocument) and move
 * throw NullPointerException on null arguments.
 */
@PublicAPI
public interface IDocumentService {

  /**
   * Retrieve an existing document by its id.
   *
   * @param id the identifier of an document
   * @return the document with the provided id
   * @deprecated use {@link #get(String)}
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  IDocument get(long id);

  /**
   * Get the Document that is related to the provided uuid.
   *
   * @param uuid the identifier of an document
   * @return the {@link IDocument} object for the corresponding id
   */
  @PublicAPI
  IDocument get(String uuid);

  /**
   * Retrieve an existing file for the provided path. The file does also include its path stored within the engine.
   *
   * @param path the path to a file
   * @return the document for the provided path
   */
  @PublicAPI
  IDocument get(Path path);

  /**
   * Get all documents that exist on the enigne.
   *
   * @return List<IDocument> containing all documents for the current Application of the current user.
   */
  @PublicAPI
  List<IDocument> getAll();

  /**
   * Use this method to retrieve all files that are on a certain position below a given folder.
   *
   * @param path to get all files from
   * @return a list of IDocument objects that represent all the files located below the given path.
   */
  @PublicAPI
  List<IDocument> getAllBelow(Path path);

  /**
   * Gives access to all {@link IDocument documents} placed in the given path. This will return all {@link IDocument} of
   * **this path** only. Subfolders are not included. Use {@link IDocumentService#getAllBelow(Path)} to obtain all
   * documents located below that folder.
   *
   * @param folder the folder for which all contained documents will be returned.
   * @return List of {@link IDocument} that are located directly on that folder.
   */
  @PublicAPI
  List<IDocument> getAllDirectBelow(Path folder);

  /**
   * Adds an empty file to the provided path.
   *
   * @param path the path to put the file into
   * @return the file reference
   */
  @PublicAPI
  IDocument add(Path path);

  /**
   * Adds an empty file to the provided path.
   *
   * @param path the path to put the file into, segments need to be divided by a "/"-sign
   * @return the file reference
   * @see ch.veltavan.ivy.scripting.objects.File#getAbsolutePath()
   */
  @PublicAPI
  IDocument add(String path);

  /**
   * Will delete this provided file.
   *
   * @param file to be deleted
   * @throws NullPointerException if the provided file was null.
   */
  @PublicAPI
  void delete(IDocument file);

  /**
   * Moves an existing document to the provided path.
   *
   * @param document {@link IDocument} to move.
   * @param newPath the path to move the document to
   * @throws NullPointerException if either document or path was {@code null}.
   */
  @PublicAPI
  void move(IDocument document, Path newPath);

  /**
   * Will delete a file with the specified id.
   *
   * @param id of the file to delete.
   * @deprecated use {@link #delete(String)}
   */
  @PublicAPI
  @Deprecated(since = "11.2", forRemoval = true)
  void delete(long id);

  /**
   * Will delete a file with the specified id.
   *
   * @param uuid of the file to delete.
   */
  @PublicAPI
  void delete(String uuid);

  /**
   * deletes a file with the specified path.
   *
   * @param path of the file or folder to delete.
   */
  @PublicAPI
  void delete(Path path);
}
