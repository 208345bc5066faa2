package ch.veltavan.ivy.search.restricted;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * <code>ISearchQuery</code> represents a restricted search query inside a {@link ISearchableSystem}.
 * The query has search options and expectations which are encapsulated by the implementing class.
 * </p>
 * <p>
 * Clients can call {@link #execute(IProgressMonitor)} to execute the query in a synchronous manner. This method
 * execute the query and fills the {@link SearchResult} and will block until the search is completely finished.
 * After the {@link #execute(IProgressMonitor)} finished normally, {@link #getResult()} can be used to obtain the result. 
 * <code>execute()</code> can also be used with different progress monitors to reuse this query.
 * </p>
 * <p>
 * Clients can obtain a {@link SearchResult} by calling {@link #getResult()} which will return a live result. This result
 * might be filled partially or completely if the search was running before clients call {@link #getResult()}.
 * </p>
 *
 * @param <T> type of the searchable system which the query is defined for
 * @param <D> type of objects returned by this query. Should be equal to the one in the used {@link ISearchableSystem}.
 */
public interface ISearchQuery<T extends ISearchableField, D>
{
  /**
   * @return live {@link SearchResult} of this {@link ISearchQuery}. Never returns null.
   */
  SearchResult<T, D> getResult();

  /**
   * @return a nice display string containing all information about this query. This string can be used
   * to display this query to users or for debugging purposes. The exact format is not specified.
   */
  String getDisplayableQueryString();

  /**
   * Executes this query in a synchronous manner. Clients can use a {@link IProgressMonitor} to observe / cancel
   * the execution.
   *
   * @param monitor progress monitor to observe. monitor can be <code>null</code>
   * @throws OperationCanceledException if canceled by client
   */
  void execute(IProgressMonitor monitor);

  /**
   * Executes this query without a progress monitor.
   */
  default void execute()
  {
    execute(null);
  }
}
