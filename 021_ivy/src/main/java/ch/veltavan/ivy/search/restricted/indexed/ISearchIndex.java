package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Transactions opened here belong to this instance and must only be applied to the index that
 * opened them.
 */
public interface ISearchIndex
{
  /**
   * Removes the whole index. After this, exists() stays false until recreateIndex runs again.
   */
  void delete() throws IndexException;
  
  /**
   * Rebuilds the index from the full object list and reports progress to monitor. This is what
   * makes exists() true again after delete().
   */
  void recreateIndex(List<IIndexedObject> allObjects, IProgressMonitor monitor) throws IndexException;

  /**
   * {@link #recreateIndex(List, IProgressMonitor)} without progress; a failing index comes as
   * unchecked exception.
   */
  default void recreateIndex(List<IIndexedObject> allObjects)
  {
    try
    {
      recreateIndex(allObjects, new NullProgressMonitor());
    }
    catch (IndexException ex)
    {
      throw new IllegalStateException("Could not recreate the search index", ex);
    }
  }
  
  /**
   * Bulk form of add(IIndexedObject): each object is inserted as a new addition rather than
   * updated.
   */
  void addAll(List<IIndexedObject> newlyCreatedIndexes) throws IndexException;
  
  /**
   * @return <code>true</code> only if the index does exist and delete() was not called before.
   * When the index is recreated {@link #recreateIndex(List, IProgressMonitor)}, exists() state is raised.
   */
  boolean exists();
  
  /**
   * Returns a the index folder.
   * 
   * @return a folder which should contain all index related files.
   */
  File getIndexFolder();
  
  /**
   * Inserts the object to the index as a new addition. The Object must not be locked by any other
   * processes.
   * 
   * @param indexedObject The object to add.
   * @throws IndexException whenever this index or adding the object to it failed
   */
  void add(IIndexedObject indexedObject) throws IndexException;
  
  /**
   * Updates the object in the index. The original version of this object must exist in the index.
   * The objects are stored as a whole and not as a single fields (the object is deleted and completely
   * reinserted to the index).
   * 
   * @param indexedObject The object to be updated.
   * @throws IndexException whenever this index, retrieval or updating the object to it failed
   */
  void update(IIndexedObject indexedObject) throws IndexException;
  
  /**
   * Deletes the indexed object from the index
   * 
   * @param indexedObject The object to be deleted.
   * @throws IndexException whenever this index, retrieval or updating the object to it failed
   */
  void delete(IIndexedObject indexedObject) throws IndexException;
  
  /**
   * Starts a new index transaction for this index instance.
   * 
   * Usage example for indexing a document:
   * <pre>
   * IIndexTransaction transaction = myIndex.openTransaction();
   * indexDocu(document, transaction);
   * transaction.apply();
   * transaction.close();
   * </pre>
   * 
   * Usage example for deindexing a document:
   * <pre>
   * IIndexTransaction transaction = myIndex.openTransaction();
   * deindexDocu(document, transaction);
   * transaction.apply();
   * transaction.close();
   * </pre>
   * 
   * you may never execute a transaction for a different index instance :-)!
   * 
   * @return a new index transaction, which <b>is already opened for work</b>.
   */
  IIndexTransaction openTransaction() throws IndexException;
}
