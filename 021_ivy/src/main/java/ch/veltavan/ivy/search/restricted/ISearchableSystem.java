package ch.veltavan.ivy.search.restricted;

import java.util.Set;

/**
 * <p>
 * <code>ISearchableSystem</code> defines one system that is searchable. An instance
 * of this class must be registered to the {@link ISearchManager} in order to be added
 * to the searchable systems.
 * </p>
 *
 * @param <T> the type of the searchable fields of this system.
 *   Note that an object does not have to search in every field but all searchable
 *   fields have to be registered in this system to be used for searching.
 * @param <D> type of objects returned by this system
 */
public interface ISearchableSystem<T extends ISearchableField, D>
{
  /**
   * @return a unique identifier for this system. Clients MUST ensure that there is no 
   *   other <code>ISearchableSystem</code> that returns the same identifier. The returned
   *   string must not contain any fancy characters but only from {@link Character#isJavaIdentifierPart(char)}.
   */
  String getSystemIdentifier();

  /**
   * @return a nice name for this system. 
   */ 
  String getSystemName();

  /**
   * @return all fields of this search that are searchable
   */
  Set<T> getSearchableFields();

  /**
   * @return the rank of this system among the searchable systems; 0 unless a system sets another
   */
  default int priority()
  {
    return 0;
  }

  /**
   * Creates a search query that can be used to perform a search. This query can then be later executed by
   * {@link ISearchQuery#execute(IProgressMonitor)}.
   *
   * @param pattern pattern to search for
   * @param scope scope of search. Implementors should check that field scope and project scope are consistent.
   *   They can also throw a exception if a scope can not be executed for their implementation.
   * @return new search query according to the specified arguments. Never returns null.
   */
  ISearchQuery<T, D> createSearchQuery(String pattern, SearchScope<T> scope);
}
