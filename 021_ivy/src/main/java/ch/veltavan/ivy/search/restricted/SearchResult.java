package ch.veltavan.ivy.search.restricted;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <code>SearchResult</code> represents a list of {@link SearchMatch}es. A search 
 * result contains all matches of a search operation in the order they
 * were found. But note that results / matches for the same search object
 * can also occur several time if the object matches more than one time.
 * A search result returned by {@link ISearchQuery#getResult()} is live.
 * This means that the result can be filled partially if the search is running
 * and matches are added to this result while the search is still running.
 * </p>
 * 
 * <p>Clients can register a {@link ISearchResultListener} when they want to
 *    get notified after new matches were added to the result.</p>
 * 
 * <p>This class is thread-safe. It is safe to execute the searching using a
 * separate Thread and populating the result of the search with a different Thread
 * as well as getting the result out of it.</p>
 *
 * @param <T> type of fields that was searched for. This determines the type of object were searched in.
 * @param <D> type of objects that are matched (object that contains the field)
 */
public class SearchResult<T extends ISearchableField, D>
{
  private List<SearchMatch<T, D>> matches = new ArrayList<SearchMatch<T, D>>();

  /**
   * Listeners are called in registration order, on the thread that adds or clears.
   */
  private List<ISearchResultListener<T, D>> listeners = new ArrayList<ISearchResultListener<T, D>>();

  /**
   * @return a copy of the list of {@link SearchMatch}es. This method is thread-safe. Users can call other 
   * methods within this class (especially while receiving a {@link ISearchResultListener} which blocks this
   * result.
   */
  public synchronized List<SearchMatch<T, D>> getMatches()
  {
    // A copy, so callers can iterate it while other threads keep adding matches.
    return new ArrayList<SearchMatch<T, D>>(matches);
  }

  public synchronized void addListener(ISearchResultListener<T, D> listener)
  {
    this.listeners.add(listener);
  }

  public synchronized void removeListener(ISearchResultListener<T, D> listener)
  {
    this.listeners.remove(listener);
  }

  /**
   * Add a match to this result list. If this result has any {@link ISearchResultListener}s then they will
   * be informed about this added match after it was added to the list. Note that at the time
   * the action is notified to the listeners, other matches might be already added to the list of matches.
   * The listener could receive match <code>A</code> later than match <code>B</code> although <code>A</code>
   * was added before the result listener was called.
   *
   * @param match match to add
   */
  public synchronized void add(SearchMatch<T, D> match)
  {
    // The match is added before listeners run, so a listener calling getMatches sees it. Listeners
    // run while this result's lock is held: getMatches from other threads waits until they return,
    // while the same thread may call in again.
    this.matches.add(match);
    notifyListeners(match);
  }

  /**
   * Clears this result. All {@link ISearchResultListener}s are informed about this
   * action. They should clear their visual representation accordingly.
   */
  public synchronized void clear()
  {
    // Listeners are told only after the matches are gone, so a listener reading the result sees an
    // empty list.
    this.matches.clear();
    for (ISearchResultListener<T, D> listener : this.listeners)
    {
      listener.resultCleared();
    }
  }

  private void notifyListeners(SearchMatch<T, D> match)
  {
    for (ISearchResultListener<T, D> listener : this.listeners)
    {
      listener.resultChanged(match);
    }
  }

  public static interface ISearchResultListener<T extends ISearchableField, D>
  {
    /**
     * New match added to this result. Clients should check the search result to get the new matches list.
     * Note that the given match does not have to be definetly included in the result's match list because other
     * Threads can add / clear matches concurrently. But note that a Thread that looks into the result list
     * will see a list of matches that will include the given match partially (if the result did not clear it in an
     * other Thread in the meantime).
     *
     * @param match match that has been added. Note that this value can be already removed from the result's match list.
     */
    void resultChanged(SearchMatch<T, D> match);

    /**
     * Result cleared, the result list contains no matches for this search result anymore.
     */
    void resultCleared();
  }
}
