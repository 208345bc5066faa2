/*
 * Gives one search space lazy access to its search index and creates queries bound to this engine.
 * getIndex builds the SearchIndex on first use. If that index holds content from legacy Lucene,
 * the search space is asked to recreate it. close releases the cached index so the next getIndex
 * builds a new one. The index-related methods are synchronized on the engine, so creation and
 * closing do not interleave.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryMultipleField;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQuerySingleField;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.ivy.search.restricted.indexed.SearchOperator;
import ch.veltavan.ivy.search.restricted.indexed.SearchQueryBuilder;
import ch.veltavan.log.Logger;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class SearchEngine implements ISearchEngine
{

  private SearchIndex index;
  private ISearchSpace searchSpace;
  private String projectName;
  private final static Logger LOGGER = Logger.getClassLogger(SearchEngine.class);

  public SearchEngine(ISearchSpace searchSpace)
  {
    assert searchSpace != null : "search space must not be null!";
    this.searchSpace = searchSpace;
    // The project name is read once here and passed to every SearchIndex that getIndex creates.
    projectName = searchSpace.getProject().getName();
  }

  @Override
  public synchronized boolean isReadyForSearch()
  {
    // Existence is checked again on every call even though the SearchIndex object is cached, so an
    // index created later is noticed.
    return getIndex().exists();
  }

  @Override
  public synchronized SearchIndex getIndex()
  {
    if (index == null)
    {
      index = new SearchIndex(searchSpace, projectName);
      // A missing index is still cached and returned; the legacy check is skipped because there is
      // no content to inspect.
      if (!index.exists())
        return index;
      // The legacy check runs only when a SearchIndex object is first created. A failed rebuild is
      // only logged, and the same index object is returned either way.
      if (index.containsContentFromLegacyLucene())
      {
        try
        {
          searchSpace.createSearchIndex(new NullProgressMonitor());
        }
        catch (IndexException ex)
        {
          LOGGER.warn("failed to clear search index with legacy content.", ex);
        }
      }
    }
    return index;
  }

  @Override
  public ISearchQuerySingleField createSingleFieldQuery(String queryString,
          ISearchableIndexField searchField)
  {
    if (searchField == null)
    {
      // Only the field is checked here; the query string is passed on unchecked.
      throw new IllegalArgumentException("To execute a search query, the search field must be specified");
    }

    return new SearchQuerySingleField(queryString, searchField, this);
  }

  @Override
  public ISearchSpace getSearchSpace()
  {
    return searchSpace;
  }

  @Override
  public ISearchQueryMultipleField createQuery(List<ISearchQueryTerm> terms,
          SearchOperator operator)
  {
    // A boolean query needs at least two terms: a null list or a list of one term is rejected, and
    // two or more are accepted.
    if (terms == null || terms.size() < 2)
    {
      throw new IllegalArgumentException(
              "A boolean " + operator.getStringRepresentation() + " query must have at least two terms");
    }

    return new SearchQueryMultipleField(terms, operator, this);
  }

  public synchronized void close()
  {
    if (index != null)
    {
      try
      {
        index.close();
        // The index is cleared only after a successful close. If closing fails, the old index
        // stays cached and later getIndex calls return it.
        index = null;
      }
      catch (IndexException ex)
      {
        LOGGER.warn("Could not close search index", ex);
      }
    }
  }

  @Override
  public SearchQueryBuilder.Field createSearchQueryBuilder()
  {
    return SearchQueryBuilder.create(this);
  }
}
