// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.environment.jnlp.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import com.solvozo.base.client.UISession;
import com.solvozo.base.client.launcher.LauncherUtilities;
import com.solvozo.base.shared.IClientConfiguration;
import com.solvozo.container.servlet.client.IConnectorCommandFailureStrategyProvider;
import com.solvozo.container.servlet.client.ServletConnector;

/**
 * Starts a client that was launched by a launch file: the arguments (key=value) name the server URL
 * ({@link LauncherUtilities#URL_STRING_KEY}), the keep-alive interval in seconds and the failure strategy
 * provider class.
 */
public class DefaultJnlpLauncher
{
  static
  {
    // the launching runtime keeps the cookies of the client's connections (the http session of the round trips)
    if (java.net.CookieHandler.getDefault() == null)
    {
      java.net.CookieHandler.setDefault(new java.net.CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL));
    }
  }

  private final IClientConfiguration configuration;

  public DefaultJnlpLauncher(IClientConfiguration configuration)
  {
    this.configuration = configuration;
  }

  public IClientConfiguration getConfiguration()
  {
    return configuration;
  }

  public static void main(String[] args)
  {
    Map<String, String> arguments = LauncherUtilities.parseArguments(args);
    String url = arguments.get(LauncherUtilities.URL_STRING_KEY);
    if (url == null || url.isEmpty())
    {
      throw new IllegalArgumentException("Argument " + LauncherUtilities.URL_STRING_KEY + " is missing");
    }
    long keepAlive = 900;
    String interval = arguments.get(IClientConfiguration.KEEP_ALIVE_INTERVAL_PROPERTY_KEY);
    if (interval != null && !interval.isEmpty())
    {
      keepAlive = Long.parseLong(interval);
    }
    IConnectorCommandFailureStrategyProvider provider = null;
    String providerClass = arguments.get(IClientConfiguration.CONNECTOR_COMMAND_FAILURE_STRATEGY_PROVIDER_PROPERTY_KEY);
    if (providerClass != null && !providerClass.isEmpty())
    {
      try
      {
        provider = (IConnectorCommandFailureStrategyProvider) Class.forName(providerClass).getDeclaredConstructor()
                .newInstance();
      }
      catch (ReflectiveOperationException ex)
      {
        throw new IllegalArgumentException("Cannot create " + providerClass, ex);
      }
    }
    try
    {
      ServletConnector connector = new ServletConnector(new URL(url), new UISession(), keepAlive * 1000, provider);
      // the launcher's arguments are the client's user parameters for the server (e.g. the application's "init")
      connector.setUserParameters(arguments);
      connector.start();
    }
    catch (MalformedURLException ex)
    {
      throw new IllegalArgumentException("Bad server URL " + url, ex);
    }
  }
}
