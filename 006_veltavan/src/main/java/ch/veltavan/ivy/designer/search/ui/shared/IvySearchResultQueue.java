/*
 * Buffers search matches between the threads that add them and a UI job that drains them in
 * batches. All state is guarded by synchronized methods: the pending matches, a cleared flag and a
 * flag saying a UI job is scheduled. A producer calls shouldScheduleNewUiJob, which allows at most
 * one scheduled job at a time. The job takes batches with getNextMatches and finally asks
 * shouldRescheduleUiJob whether another pass is needed.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class IvySearchResultQueue<T extends ISearchableField, D>
{

  private final LinkedList<SearchMatch<T, D>> matches = new LinkedList<>();
  /**
   * Set by clear and read-and-reset in one step by testWasClearedAndThenResetIt, so the consumer
   * sees each clear once.
   */
  private boolean wasCleared;
  private boolean isUiJobScheduled;

  synchronized void addMatch(SearchMatch<T, D> match)
  {
    matches.add(match);
  }

  synchronized void clear()
  {
    wasCleared = true;
    matches.clear();
  }

  synchronized boolean testWasClearedAndThenResetIt()
  {
    boolean cleared = wasCleared;
    wasCleared = false;
    return cleared;
  }

  synchronized List<SearchMatch<T, D>> getNextMatches(int size)
  {
    // The request is capped to what is queued, for example asking for 50 with 3 queued returns 3
    // and leaves the queue empty.
    size = Math.min(size, matches.size());
    List<SearchMatch<T, D>> nextMatches = new ArrayList<>(size);
    for (int count = 0; count < size; ++count)
    {
      nextMatches.add(matches.removeFirst());
    }
    return nextMatches;
  }

  private boolean isEmpty()
  {
    // A pending clear counts as work, so a UI job is still scheduled after clear even when no
    // matches are queued.
    return matches.isEmpty() && !wasCleared;
  }

  synchronized boolean shouldRescheduleUiJob()
  {
    // The finishing job drops its scheduled mark first, so the check below can grant a new job if
    // matches or a clear arrived meanwhile.
    isUiJobScheduled = false;
    return shouldScheduleNewUiJob();
  }

  synchronized boolean shouldScheduleNewUiJob()
  {
    if (isEmpty())
    {
      return false;
    }
    if (isUiJobScheduled)
    {
      return false;
    }
    isUiJobScheduled = true;
    return true;
  }

}
