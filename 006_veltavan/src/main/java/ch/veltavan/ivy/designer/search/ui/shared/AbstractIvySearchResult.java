/*
 * Adapts a search engine result to the ISearchResult contract of the Eclipse search view. At
 * construction it registers itself on the wrapped result, then counts each reported match and
 * forwards each match or clear to every registered Eclipse listener as a dedicated
 * SearchResultEvent subclass. The label joins the query label, the running hit count and the query
 * scope, so it changes as matches arrive. The matches themselves are read straight from the
 * wrapped result.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;

public class AbstractIvySearchResult<T extends ISearchableField, D> implements ISearchResult
{
  private final IvySearchQuery query;
  private final SearchResult<T, D> result;
  /**
   * Incremented once per reported match and reset on clear, instead of being read from the wrapped
   * result's match list.
   */
  private int countHits = 0;
  /**
   * Notified in registration order; a listener added twice is called twice, and removeListener
   * drops only its first occurrence.
   */
  private final List<ISearchResultListener> listeners = new ArrayList<>();

  public AbstractIvySearchResult(IvySearchQuery query, SearchResult<T, D> result)
  {
    this.query = query;
    this.result = result;
    this.result.addListener(new IvySearchResultListener());
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return IconDescriptorFactory.SINGLETON.getSearch(Size.SIZE_16);
  }

  @Override
  public String getLabel()
  {
    StringBuilder searchLabelBuilder = new StringBuilder();
    searchLabelBuilder.append(getQuery().getLabel());
    searchLabelBuilder.append(" - ");
    // Example: query label "Find x", 3 hits and scope "All" give "Find x - 3 matches in 'All'".
    searchLabelBuilder.append(countHits);
    searchLabelBuilder.append(" matches in '");
    searchLabelBuilder.append(query.getScope());
    searchLabelBuilder.append("'");
    return searchLabelBuilder.toString();
  }

  @Override
  public ISearchQuery getQuery()
  {
    return query;
  }

  @Override
  public String getTooltip()
  {
    return getLabel();
  }

  @Override
  public void addListener(ISearchResultListener l)
  {
    listeners.add(l);
  }

  @Override
  public void removeListener(ISearchResultListener l)
  {
    listeners.remove(l);
  }

  public List<SearchMatch<T, D>> getMatches()
  {
    return result.getMatches();
  }
  
  public ISearchableSystem<?,?> getSearchableSystem()
  {
    return query.getSearchableSystem();
  }

  private class IvySearchResultListener implements SearchResult.ISearchResultListener<T, D>
  {
    @Override
    public void resultChanged(SearchMatch<T, D> match)
    {
      countHits++;
      // Each match gets its own event object that carries it, so receivers can update
      // incrementally without rereading every match.
      SearchResultEvent searchResultEvent = new IvySearchResultMatchEvent<>(AbstractIvySearchResult.this, match);
      for (ISearchResultListener l : listeners)
      {
        l.searchResultChanged(searchResultEvent);   
      }
    }

    @Override
    public void resultCleared()
    {
      // The count restarts at zero, and the cleared event tells receivers to drop what they
      // display.
      countHits = 0;
      SearchResultEvent searchResultEvent = new IvySearchResultClearedEvent(AbstractIvySearchResult.this);
      for (ISearchResultListener l : listeners)
      {
        l.searchResultChanged(searchResultEvent);   
      }
    }
  }

  public static class IvySearchResultMatchEvent<T extends ISearchableField, D> extends SearchResultEvent
  {
    private final SearchMatch<T, D> match;

    public IvySearchResultMatchEvent(ISearchResult searchResult, SearchMatch<T, D> match)
    {
      super(searchResult);
      this.match = match;
    }

    public SearchMatch<T, D> getMatch()
    {
      return match;
    }
  }

  public static class IvySearchResultClearedEvent extends SearchResultEvent
  {
    public IvySearchResultClearedEvent(ISearchResult searchResult)
    {
      super(searchResult);
    }
  }
}
