/*
 * Helpers for indexed search: merging results from several search spaces into one ranked list,
 * resolving which search spaces a scope covers, and retyping a list of search spaces.
 * getSearchSpaces is what SearchFactory uses to decide how many sub-queries to build.
 */
package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.search.internal.ScoredHit;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class SearchUtil
{

  @SuppressWarnings({"rawtypes", "unchecked"})
  public static List<IIndexedObject> mergeResults(Collection<IIndexedSearchResult> results, int maxResults) throws IndexException
  {
    List<ScoredHit> scoredHits = new ArrayList<ScoredHit>();
    IIndexedSearchableSystem<?> searchableSystem = null;

    // The same set instance is handed to addScoredHits for every result.
    Set<String> namespaces = new HashSet<String>();

    Iterator<IIndexedSearchResult> resultsIterator = results.iterator();
    while (resultsIterator.hasNext())
    {
      IIndexedSearchResult result = resultsIterator.next();

      // The first result fixes the searchable system. Any later result whose system is not equal
      // to it makes the whole merge fail with IllegalArgumentException.
      if (searchableSystem != null)
      {
        if (!searchableSystem.equals(result.getSearchSpace().getSearchableSystem()))
        {
          throw new IllegalArgumentException("All given search results must be from the same searchable systems. Found one with '" + searchableSystem + " and one with " + result.getSearchSpace().getSearchableSystem());
        }
      }
      else
      {
        searchableSystem = result.getSearchSpace().getSearchableSystem();
      }

      ((ch.veltavan.ivy.search.internal.SearchResult)result).addScoredHits(scoredHits, namespaces);
    }

    // Ordering follows ScoredHit's own comparison, so the hits of all spaces are ranked together
    // before the list is cut.
    Collections.sort(scoredHits);

    // if we want now to return all results then set maxResults to max possible value 
    if (maxResults < 0)
    {
      // A negative limit means no limit. For 5 hits, maxResults -1 returns all 5, while maxResults
      // 3 returns the first 3 after sorting.
      maxResults = Integer.MAX_VALUE;
    }

    List<IIndexedObject> mergedResults = new ArrayList<IIndexedObject>();
    Iterator<ScoredHit> iterator = scoredHits.iterator();
    while (iterator.hasNext())
    {
      ScoredHit scoredHit = iterator.next();
      IIndexedObject indexedObject = scoredHit.getHit();

      mergedResults.add(indexedObject);
      if (mergedResults.size() >= maxResults)
      {
        // we have the maximum number of results to return
        break;
      }
    }

    return mergedResults;
  }

  public static <T extends ISearchableField> Set<ISearchSpace> getSearchSpaces(ISearchableSystem<T, ?> searchableSystem, SearchScope<T> scope)
  {
    // Systems that are not index based have no search spaces, so they get an empty set.
    if (searchableSystem instanceof IIndexedSearchableSystem) {
      IIndexedSearchableSystem<ISearchableIndexField> indexedBasedSystem = (IIndexedSearchableSystem<ISearchableIndexField>) searchableSystem;
      @SuppressWarnings("unchecked") //checked; T is subtype of ISearchableIndexField
      SearchScope<ISearchableIndexField> indexedScope = (SearchScope<ISearchableIndexField>) scope;
      return getSearchSpaces(indexedBasedSystem, indexedScope);
    }
    return Collections.emptySet();
  }
  
  public static <T extends ISearchableIndexField> Set<ISearchSpace> getSearchSpaces(IIndexedSearchableSystem<T> searchableSystem, SearchScope<T> scope)
  {
    Set<ISearchSpace> spaces = new LinkedHashSet<ISearchSpace>();

    // Required projects take precedence when both flags are set, because the dependent branch is
    // only an else. The linked set drops duplicate spaces reached from several listed projects, so
    // a space shared by projects A and B appears once, in first-seen order.
    if (!scope.isSearchInWorkspace())
    {
      for (IProject project : scope.getProjectsToSearchIn())
      {
        if (scope.isSearchInRequiredProjects())
        {
          spaces.addAll(searchableSystem.getSearchSpacesFor(project, ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS));
        }
        else if (scope.isSearchInDependentProjects())
        {
          spaces.addAll(searchableSystem.getSearchSpacesFor(project, ProjectRelationSearchScope.CURRENT_AND_ALL_DEPENDENT_PROJECTS));
        }
        else
        {
          spaces.add(searchableSystem.getSearchSpaceFor(project));
        }
      }
    }
    else
    {
      // An empty project list means the workspace, so every space of the system is searched.
      spaces.addAll(searchableSystem.getAllSearchSpaces());
    }

    return spaces;
  }

  @SuppressWarnings("unchecked") //the same list is returned, only its element type is widened
  public static List<ISearchSpace> convertToSearchSpaces(List<? extends ISearchSpace> searchSpaces)
  {
    // Returns the same list object, not a copy, only viewed with the wider element type.
    return (List<ISearchSpace>)searchSpaces;
  }
}
