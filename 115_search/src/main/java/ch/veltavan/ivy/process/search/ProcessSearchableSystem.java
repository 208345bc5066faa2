/*
 * Offers process search to the search manager and builds a ProcessSearchQuery for each request,
 * always bound to the global process manager. instance() creates the one shared object on its
 * first call, taking the search manager from the global injector. The constructor itself registers
 * with the manager, so any instance made directly through the public constructor is registered as
 * well.
 */
package ch.veltavan.ivy.process.search;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.SearchScope;

import java.util.Set;

@SuppressWarnings("restriction")
public class ProcessSearchableSystem implements ISearchableSystem<ProcessSearchField, BaseElement>
{
  /**
   * Lazily created on first call.
   */
  private static ProcessSearchableSystem instance;

  public static synchronized ProcessSearchableSystem instance()
  {
    if (instance == null)
    {
      instance = new ProcessSearchableSystem(
              DiCore.getGlobalInjector().getInstance(ISearchManager.class));
    }
    return instance;
  }

  public ProcessSearchableSystem(ISearchManager serachManager)
  {
    serachManager.registerSearchableSystem(this);
  }

  @Override
  public String getSystemIdentifier()
  {
    return "ch.veltavan.ivy.search.process";
  }

  @Override
  public String getSystemName()
  {
    return "Process";
  }

  @Override
  public Set<ProcessSearchField> getSearchableFields()
  {
    // Only the fields in the UI-visible set are offered for selection.
    return ProcessSearchField.UI_VISIBLE_PROCESS_SEARCH_FIELDS;
  }

  @Override
  public int priority()
  {
    return -100;
  }

  @Override
  public ISearchQuery<ProcessSearchField, BaseElement> createSearchQuery(String pattern,
          SearchScope<ProcessSearchField> context)
  {
    // The raw search string becomes the query string, used later both as a text pattern and as a
    // possible PID.
    return new ProcessSearchQuery(IProcessManager.instance(), pattern, context);
  }
}
