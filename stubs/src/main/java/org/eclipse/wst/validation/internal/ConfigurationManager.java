// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

/** Access to the configuration of the validators of the older kind. */
public final class ConfigurationManager
{
  private static final ConfigurationManager MANAGER = new ConfigurationManager();

  private final GlobalConfiguration globalConfiguration = new GlobalConfiguration();

  private ConfigurationManager()
  {
  }

  public static ConfigurationManager getManager()
  {
    return MANAGER;
  }

  public GlobalConfiguration getGlobalConfiguration() throws java.lang.reflect.InvocationTargetException
  {
    return globalConfiguration;
  }
}
