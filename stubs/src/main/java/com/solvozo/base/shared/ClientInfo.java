// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.shared;

import java.io.Serializable;
import java.util.Properties;

/** What the client told the server about itself: host, address, screen and system properties. */
public class ClientInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String host;
  private String address;
  private int screenResolution = 96;
  private int screenWidth;
  private int screenHeight;
  private final Properties systemProperties = new Properties();
  private final java.util.Map<String, String> userParameters = new java.util.LinkedHashMap<>();
  private final java.util.Map<String, Object> lookAndFeelDefaults = new java.util.HashMap<>();
  private java.util.Locale locale = java.util.Locale.getDefault();
  private java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
  private String lookAndFeelName;
  private int clientEnvironmentType;

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  /** dots per inch of the client screen */
  public int getScreenResolution()
  {
    return screenResolution;
  }

  public int getScreenWidth()
  {
    return screenWidth;
  }

  public int getScreenHeight()
  {
    return screenHeight;
  }

  /** the system properties of the client; changes are kept */
  public Properties getSystemProperties()
  {
    return systemProperties;
  }

  /** parameters the client was started with (e.g. from the launch file) */
  public java.util.Map<String, String> getUserParameters()
  {
    return userParameters;
  }

  /** look-and-feel values of the client by key (colors, borders) */
  public java.util.Map<String, Object> getLookAndFeelDefaults()
  {
    return lookAndFeelDefaults;
  }

  public java.util.Locale getLocale()
  {
    return locale;
  }

  public void setLocale(java.util.Locale locale)
  {
    this.locale = locale;
  }

  public java.util.TimeZone getTimeZone()
  {
    return timeZone;
  }

  public void setTimeZone(java.util.TimeZone timeZone)
  {
    this.timeZone = timeZone;
  }

  public String getLookAndFeelName()
  {
    return lookAndFeelName;
  }

  /** kind of client environment (e.g. stand-alone, applet, web start) */
  public int getClientEnvironmentType()
  {
    return clientEnvironmentType;
  }
}
