package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;

import java.util.List;

/**
 * Hits of one query. getHit and getHits share one order (descending score);
 * getHitsOrderedByNamespace uses ascending namespace, so a position in one list does not match the
 * same position in the other.
 */
public interface IIndexedSearchResult extends AutoCloseable
{

  /**
   * Ends use of this result once its hits have been read.
   */
  public void close();

  /**
   * The number of matching hits.
   */
  public int countHits();

  /**
   * Returns a specific result denoted by an index. 0 is the best match.
   * 
   * @param index of a hit in the list. The hits are ordered descending of their score.
   * 
   * @return an indexed object which describes the data object
   * @throws IndexException Is thrown if access to the index data fails.
   */
  public IIndexedObject getHit(int index) throws IndexException;

  /**
   * Returns all search results.
   * 
   * @return ordered descending by its score. 0 is the best match.
   * @throws IndexException
   * @deprecated
   * @see #getHits()
   */
  @Deprecated
  public List<IIndexedObject> getAllHits() throws IndexException;

  /**
   * Returns all hits ordered by its <code>namespace</code>.
   * This method should be prefered over {@link #getAllHits()} because the hit positions
   * are not qualified by its score but by its namespaces.
   * 
   * @return a list indexes items sorted by ascending value of namespace {@link IIndexedObject#getNamespace()}
   */
  public List<IIndexedObject> getHitsOrderedByNamespace() throws IndexException;

  /**
   * Returns a list of all documents that are hit by this query, ordered by its score.
   * Be aware that hits cannot be ordered by its namespace, use only when you need score ordering
   * When not, prefer {@link #getHitsOrderedByNamespace()}.
   * 
   * @return the hits, ordered descending by its score.
   * @see #getHit(int)
   * @see #getHitsOrderedByNamespace()
   */
  public List<IIndexedObject> getHits() throws IndexException;

  /**
   * The search space whose index this result was read from.
   */
  public ISearchSpace getSearchSpace();
}
