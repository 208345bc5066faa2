/*
 * Feeds Log4j's context data with the values of Ivy thread locals. install registers the one
 * shared INSTANCE with the registry, and uninstall removes it. The installed flag turns repeated
 * install or uninstall calls into no-ops, so the instance is never registered or unregistered
 * twice in a row.
 */
package ch.veltavan.util.threadcontext.log;

import ch.veltavan.lib.logging.Log4jContextDataProviderRegistry;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.util.ContextDataProvider;

/**
 * Supplies Log4J Data with Ivy Context Data
 */
public class IvyContextDataProvider implements ContextDataProvider 
{
  static final IvyContextDataProvider INSTANCE = new IvyContextDataProvider();
  private static boolean installed;

  @Override
  public Map<String, String> supplyContextData()
  {
    // Includes only locals with context logging enabled and a non-null value, keyed by their name.
    // Collectors.toMap throws IllegalStateException if two such locals share a name.
    return IvyThreadContext.getIvyThreadLocals().stream()
            .filter(IIvyThreadLocal::isContextLoggingEnabled)
            .filter(local -> local.get() != null)
            .collect(Collectors.toMap(IIvyThreadLocal::getName, IIvyThreadLocal::toFormatedValue));
  }

  public final static void install()
  {
    if (!installed)
    {
      Log4jContextDataProviderRegistry.register(INSTANCE);
      installed = true;
    }
  }

  public static void uninstall()
  {
    if (installed)
    {
      Log4jContextDataProviderRegistry.unregister(INSTANCE);
      installed = false;
    }
  }
}
