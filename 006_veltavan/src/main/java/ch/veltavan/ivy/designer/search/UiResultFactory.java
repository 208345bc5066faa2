package ch.veltavan.ivy.designer.search;

import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResult;
import ch.veltavan.ivy.designer.search.ui.shared.IvySearchQuery;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.search.ui.ISearchResult;

/**
 * Maps each searchable system to the ISearchResult class used to show its results, and builds that
 * class by reflection. The static map is shared by all callers, and registering a second class for
 * the same system replaces the first. create returns null when no class is registered or
 * construction fails; a failure is logged.
 */
public class UiResultFactory
{
  private static final Logger LOGGER = Logger.getLogger(UiResultFactory.class);
  /**
   * A plain HashMap with no synchronization, keyed by the system's equals and hashCode.
   */
  private static Map<ISearchableSystem<?,?>, Class<? extends ISearchResult>> uiResultImplementations = new HashMap<>();
  
  public static void registerSearchResult(ISearchableSystem<?, ?> system, Class<? extends ISearchResult> uiResultClass)
  {
    uiResultImplementations.put(system, uiResultClass);
  }

  @SuppressWarnings("unchecked")
  public static <T extends ISearchableField, D> AbstractIvySearchResult<T, D> create(ISearchableSystem<T,D> system, IvySearchQuery query, SearchResult<T,?> searchResult)
  {
    Class<? extends ISearchResult> uiQuery = uiResultImplementations.get(system);
    if (uiQuery == null)
    {
      return null;
    }

    try
    {
      // The registered class must declare a constructor taking exactly (IvySearchQuery,
      // SearchResult); otherwise the reflection exception is caught below, logged, and null is
      // returned.
      Constructor<AbstractIvySearchResult<T,D>> constructor = (Constructor<AbstractIvySearchResult<T,D>>) uiQuery.getDeclaredConstructor(IvySearchQuery.class,SearchResult.class);
      return constructor.newInstance(query, searchResult);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create search result of " + uiQuery.getName(), ex);
      return null;
    }
  }
}
