package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.exceptions.IndexException;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Links one project, and usually its dependent projects, to an index and to the searchable system
 * that owns it. Queries made by the factories here are tied to this space, so run them against
 * this space only. Check isReadyForSearching before querying. A caller that passes a non-null
 * monitor to createSearchIndex must call done() on it.
 */
public interface ISearchSpace
{

  /**
   * Gets the index of a search space.
   */
  public ISearchIndex getIndex();

  /**
   * Creates the search index with this search space.
   * 
   * @param progressMonitor allows to get the progress/status about the index creation. If this parameter
   *        is not <code>null</code>, the caller is responsible to call
   *        {@link IProgressMonitor#done()}.
   * @throws IndexException
   */
  public void createSearchIndex(IProgressMonitor progressMonitor) throws IndexException;

  /**
   * Creates an indexed object from an data object which should be indexed.
   * 
   * @param object The object to create the indexed object from. might be <code>null</code>
   * 
   * @return the indexed object
   */
  public IIndexedObject createIndexedObject(Object object);

  /**
   * Creates a search query from a list of search query terms.
   * 
   * <p>
   * The query terms are connected with the specified connector
   * </p>
   * 
   * @param terms The terms of the query. Connected with the specified connector.
   * @param operator The logical operator which is used to connect all terms.
   * @return a search query, which is linked to this search space.
   * 
   * @see ISearchQueryTerm
   */
  public IIndexedSearchQuery createSearchQuery(List<ISearchQueryTerm> terms, SearchOperator operator);

  /**
   * Creates a search query from a search term string (as often entered by a user).
   * The query has a default search field.
   * 
   * @param searchWords The terms of the query.
   * @param defaultField The default search field which should be searched
   *  in case if the user does not specify any field in the query.
   * 
   * @return a search query, which is linked to this search space.
   * 
   * @see ISearchQueryTerm
   */
  public IIndexedSearchQuery createSearchQuery(String searchWords, ISearchableIndexField defaultField);

  
	/**
	 * Creates a new {@link SearchQueryBuilder} starting with the {@link SearchQueryBuilder.Field} creation.
	 * 
	 * <code><pre>
	 *  	IIndexedSearchQuery query = searchSystem.getSearchSpaceFor(project)
	 *  			.createSearchQueryBuilder()
	 *  				.field(startedByUserField).containsTerm("dhe")
	 *  				.and()
	 *  					.field(requestField).containsTermWhichStartsWith("cust").or().field(requestField).containsPhrase("cust")
	 *  				.toQuery();
	 * </pre></code>
	 * 
	 * @return a new query builder
	 */
  public SearchQueryBuilder.Field createSearchQueryBuilder();
	
  /**
   * Returns <code>true</code> if the search space is
   *         ready for quering.
   */
  public boolean isReadyForSearching();

  /**
   * Gets the searchable system to which the search space is associated.
   * 
   */
  public IIndexedSearchableSystem<?> getSearchableSystem();

  /**
   * Gets the project to which this search space belongs. Normally a project is associated with one or more
   * search spaces. In most cases, one search space is this project and all its dependent projects.
   * 
   */
  public IProject getProject();
}
