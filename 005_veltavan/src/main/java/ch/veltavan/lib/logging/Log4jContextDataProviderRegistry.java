package ch.veltavan.lib.logging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.util.ContextDataProvider;

/**
 * Lets context data providers be added to and removed from Log4j at runtime. Log4j finds its
 * context data providers once, through the service loader
 * (META-INF/services/org.apache.logging.log4j.core.util.ContextDataProvider); this class is
 * registered there and hands on the context data of all providers registered here.
 */
public class Log4jContextDataProviderRegistry implements ContextDataProvider
{
  private static final List<ContextDataProvider> PROVIDERS = new CopyOnWriteArrayList<>();

  /**
   * Adds a provider; adding the same provider twice has no effect.
   */
  public static synchronized void register(ContextDataProvider provider)
  {
    if (!PROVIDERS.contains(provider))
    {
      PROVIDERS.add(provider);
    }
  }

  public static void unregister(ContextDataProvider provider)
  {
    PROVIDERS.remove(provider);
  }

  /**
   * @return the context data of all registered providers; for a key that several supply, the
   *         provider registered last wins
   */
  @Override
  public Map<String, String> supplyContextData()
  {
    Map<String, String> contextData = new HashMap<>();
    for (ContextDataProvider provider : PROVIDERS)
    {
      Map<String, String> data = provider.supplyContextData();
      if (data != null)
      {
        contextData.putAll(data);
      }
    }
    return contextData;
  }
}
