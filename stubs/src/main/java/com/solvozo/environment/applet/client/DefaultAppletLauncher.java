// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.environment.applet.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import com.solvozo.base.client.UISession;
import com.solvozo.base.client.launcher.LauncherUtilities;
import com.solvozo.container.servlet.client.ServletConnector;

/**
 * Starts a client embedded in a page: the page parameters (see {@link #setParameter}) name the server URL
 * ({@link LauncherUtilities#URL_STRING_KEY}); {@link #init()} connects.
 */
public class DefaultAppletLauncher extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final Map<String, String> parameters = new LinkedHashMap<>();

  public void setParameter(String name, String value)
  {
    parameters.put(name, value);
  }

  /** @return the page parameter, or null */
  public String getParameter(String name)
  {
    return parameters.get(name);
  }

  public void init()
  {
    String url = getParameter(LauncherUtilities.URL_STRING_KEY);
    if (url == null)
    {
      throw new IllegalStateException("Parameter " + LauncherUtilities.URL_STRING_KEY + " is missing");
    }
    try
    {
      new ServletConnector(new URL(url), new UISession(), 900_000, null).start();
    }
    catch (MalformedURLException ex)
    {
      throw new IllegalStateException("Bad server URL " + url, ex);
    }
  }
}
