// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.server.ULCSession;
import com.solvozo.base.shared.ClientInfo;

/** What the server knows of the client of the current session (see {@link ClientInfo}), and requests to it. */
public final class ClientContext
{
  private ClientContext()
  {
  }

  private static ULCSession session()
  {
    ULCSession session = ULCSession.currentSession();
    if (session == null)
    {
      throw new IllegalStateException("No ULC session on this thread");
    }
    return session;
  }

  private static ClientInfo info()
  {
    return session().getClientInfo();
  }

  public static String getSystemProperty(String key)
  {
    return info().getSystemProperties().getProperty(key);
  }

  public static Set<String> getSystemPropertyNames()
  {
    return info().getSystemProperties().stringPropertyNames();
  }

  public static String getUserParameter(String key)
  {
    return info().getUserParameters().get(key);
  }

  public static Set<String> getUserParameterNames()
  {
    return Set.copyOf(info().getUserParameters().keySet());
  }

  /** a color of the client's look and feel, or null if the client did not tell it */
  public static Color getColor(String key)
  {
    Object value = info().getLookAndFeelDefaults().get(key);
    return value instanceof Color color ? color : null;
  }

  /** a border of the client's look and feel, or null if the client did not tell it */
  public static ULCAbstractBorder getBorder(String key)
  {
    Object value = info().getLookAndFeelDefaults().get(key);
    return value instanceof ULCAbstractBorder border ? border : null;
  }

  public static int getScreenWidth()
  {
    return info().getScreenWidth();
  }

  public static int getScreenHeight()
  {
    return info().getScreenHeight();
  }

  public static int getScreenResolution()
  {
    return info().getScreenResolution();
  }

  public static Locale getLocale()
  {
    return info().getLocale();
  }

  public static TimeZone getTimeZone()
  {
    return info().getTimeZone();
  }

  public static String getAddress()
  {
    return info().getAddress();
  }

  public static String getHost()
  {
    return info().getHost();
  }

  public static String getLookAndFeelName()
  {
    return info().getLookAndFeelName();
  }

  public static int getClientEnvironmentType()
  {
    return info().getClientEnvironmentType();
  }

  /** asks the client to show the document (e.g. in a browser) */
  public static void showDocument(String url)
  {
    session().addRequestForClient(0, "showDocument", new Object[] {url});
  }

  /**
   * tells the client how to deliver events of the category for the component
   * @param mode 0: asynchronous, 1: synchronous, 2: deferred
   */
  public static void setEventDeliveryMode(ULCProxy component, String category, int mode)
  {
    component.setEventDeliveryMode(category, mode);
  }
}
