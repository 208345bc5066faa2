package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;

/**
 * A transaction used for indexing. You have to commit the transaction to persist the
 * changes done since opening the transaction.
 *
 */
@SuppressWarnings("javadoc")
public interface IIndexTransaction
{
  public void add(IIndexedObject indexedObject) throws IndexException;

  public void update(IIndexedObject indexedObject) throws IndexException;

  public void delete(IIndexedSearchQuery query) throws IndexException;

  public void delete(IIndexedObject indexedObject) throws IndexException;

  public void delete(String idOfObject) throws IndexException;

  /**
   * Persists the changes made since the transaction was opened; without this call they are not
   * kept.
   */
  public void commitQuietly();
}
