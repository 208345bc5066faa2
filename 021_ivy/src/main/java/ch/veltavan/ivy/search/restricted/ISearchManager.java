package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import com.google.inject.ProvidedBy;

import java.util.List;

/**
 * Guice obtains the implementation through SearchManagerFactory, which also keeps the created
 * instance for the static SearchManagerFactory.getSearchManager lookup.
 */
@ProvidedBy(SearchManagerFactory.class)
public interface ISearchManager extends IManager
{
  /**
   * Returns the search engine for the search space.
   *
   * @param searchSpace the search space to get the search engine for
   *
   * @return search engine. Is never null.
   * @throws SearchException - if the search engine could not be created / obtained
   */ 
  ISearchEngine getSearchEngine(ISearchSpace searchSpace) throws SearchException;

  /**
   * Releases the search engine for this search space. Note that search spaces are reference counted. If a client gets
   * two search engines by calling {@link #getSearchEngine(ISearchSpace)} on the same search space, she must also
   * call release twice on this search space. Only after all obtained engines are released will the search engine
   * return to the inactive state.
   *
   * @param searchSpace search space to release.
   */
  void releaseSearchEngine(ISearchSpace searchSpace);

  /**
   * Each registered system must return a system identifier that no other registered system
   * returns.
   */
  void registerSearchableSystem(ISearchableSystem<?, ?> system);

  void unregisterSearchableSystem(ISearchableSystem<?, ?> system);

  boolean isSearchableSystemRegistered(ISearchableSystem<?, ?> system);

  List<ISearchableSystem<? extends ISearchableField, ?>> getRegisteredSearchableSystems();

  /**
   * Lists the registered systems that are index based, whose search spaces the index-based query
   * code in SearchFactory and SearchUtil works on.
   */
  List<IIndexedSearchableSystem<? extends ISearchableIndexField>> getRegisteredIndexBasedSearchableSystems();
}
