/*
 * Guice provider that names SearchManager as the implementation and keeps the instance it is
 * notified about in a static field. Code outside injection can then fetch it through
 * getSearchManager, which throws until that notification has happened.
 */
package ch.veltavan.ivy.search.restricted;

import ch.veltavan.ivy.manager.restricted.AbstractManagerProvider;
import ch.veltavan.ivy.search.internal.SearchManager;

import javax.inject.Singleton;

@Singleton
public class SearchManagerFactory extends AbstractManagerProvider<ISearchManager>
{
  private static ISearchManager searchManager;

  public Class<? extends ISearchManager> getImplementedBy()
  {
    return SearchManager.class;
  }

  @Override
  protected void notifyInstanceCreated(ISearchManager createdInstance)
  {
    searchManager = createdInstance;
  }

  /**
   * Returns the Search Manager.
   * @return the Search Manager.
   */
  public static ISearchManager getSearchManager()
  {
    if (searchManager==null)
    {
      throw new IllegalStateException("Search Manager must be set.");
    }
    return searchManager;
  }
}
