/*
 * Holds the web server settings produced by its Builder and turns them into concrete HTTP and
 * HTTPS ports on request. The Builder collects flags, an optional fixed HTTP port and valves;
 * toWebServerConfiguration then passes them to the constructor and sets the AJP flag and HTTP port
 * afterwards. The port getters decide on every call in this order: a fixed HTTP port, then a
 * random port from Tomcat, then a search for a free port starting at the engine-mode default, and
 * otherwise -1.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.net.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.Valve;

public class WebServerConfiguration
{
  /**
   * These are the raw engine defaults; in other engine modes the designer values, one port higher,
   * are used (see getDefaultHttpPort).
   */
  public static final int DEFAULT_HTTP_PORT = 8080;
  private static final int DEFAULT_HTTP_PORT_DESIGNER = 8081;
  public static final int DEFAULT_HTTPS_PORT = 8443;
  private static final int DEFAULT_HTTPS_PORT_DESIGNER = 8444;

  private final boolean disable;
  private final boolean searchFreePorts;
  private final boolean tomcatRandomPort;
  private final boolean httpEnabled;
  private final boolean httpsEnabled;
  private boolean ajpEnabled;
  /**
   * -1 means no fixed port; getHttpPort takes only values above 0 as fixed.
   */
  private int httpPort = -1;
  /**
   * Replaced by the builder's valve list and by setValvesToAdd; the list reference is stored as
   * given, not copied.
   */
  private List<Valve> valvesToAdd = List.of();

  private WebServerConfiguration(boolean disable, boolean searchFreePorts, boolean tomcatRandomPort,
          boolean enableHttp, boolean enableHttps, List<Valve> valvesToAdd)
  {
    this.disable = disable;
    this.searchFreePorts = searchFreePorts;
    this.tomcatRandomPort = tomcatRandomPort;
    this.httpEnabled = enableHttp;
    this.httpsEnabled = enableHttps;
    this.valvesToAdd = valvesToAdd;
  }

  public boolean isDisabled()
  {
    return disable;
  }

  public boolean isSearchFreePorts()
  {
    return searchFreePorts;
  }

  public boolean isTomcatRandomPort()
  {
    return tomcatRandomPort;
  }

  public boolean isHttpEnabled()
  {
    return httpEnabled;
  }

  public boolean isAjpEnabled()
  {
    return ajpEnabled;
  }

  public boolean isHttpsEnabled()
  {
    return httpsEnabled;
  }

  public void setValvesToAdd(List<Valve> valvesToAdd)
  {
    this.valvesToAdd = valvesToAdd;
  }

  public List<Valve> getValvesToAdd()
  {
    return valvesToAdd;
  }

  /**
   * gets and initializes http port for web server.
   * @return the port set on the builder, else 0 for a random port, a free port if free ports are searched, otherwise -1
   */
  public int getHttpPort()
  {
    // Example: httpPort(9000) returns 9000 even when tomcatRandomPort is set, while httpPort(0) is
    // not above 0 and falls through to the other rules.
    if (httpPort > 0) {
      return httpPort;
    }
    // Port 0 lets Tomcat pick any free port when the connector binds.
    if (tomcatRandomPort) {
      return 0;
    }
    if (isSearchFreePorts()) {
      // The search runs again on every call because the result is not stored; it starts from 8080
      // in the raw engine and from 8081 in other modes.
      return findFreePort(getDefaultHttpPort());
    }
    return -1;
  }

  private static int getDefaultHttpPort()
  {
    if (EngineMode.isRawEngine()) {
      return DEFAULT_HTTP_PORT;
    }
    return DEFAULT_HTTP_PORT_DESIGNER;
  }

  /**
   * gets and initializes https port for web server.
   * @return 0 for a random port, a free port if free ports are searched, otherwise -1
   */
  public int getHttpsPort()
  {
    // Same order as getHttpPort minus the fixed-port step, since the builder offers no HTTPS port;
    // the search starts at 8443 or 8444.
    if (tomcatRandomPort) {
      return 0;
    }
    if (isSearchFreePorts()) {
      return findFreePort(getDefaultHttpsPort());
    }
    return -1;
  }

  private static int getDefaultHttpsPort()
  {
    if (EngineMode.isRawEngine()) {
      return DEFAULT_HTTPS_PORT;
    }
    return DEFAULT_HTTPS_PORT_DESIGNER;
  }

  private static int findFreePort(int startPort)
  {
    try {
      // Passes 100 along with the start port. An IOException from the search is rethrown
      // unchecked, so a failed search aborts whoever asked for the port.
      return NetworkUtil.findFreePort(startPort, 100);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static Builder create()
  {
    return new Builder();
  }

  public static final class Builder
  {
    private boolean disable;
    private boolean searchFreePorts;
    private boolean tomcatRandomPort;
    private boolean enableHttp;
    private boolean enableHttps;
    private boolean enableAjp;
    private int httpPort = -1;
    private final List<Valve> valves = new ArrayList<>();

    public Builder disable()
    {
      disable = true;
      return this;
    }

    public Builder enable(boolean enable)
    {
      disable = !enable;
      return this;
    }

    public Builder searchFreePorts()
    {
      searchFreePorts = true;
      return this;
    }

    public Builder tomcatRandomPort()
    {
      tomcatRandomPort = true;
      return this;
    }

    public Builder enableHttp()
    {
      enableHttp = true;
      return this;
    }

    public Builder enableHttps()
    {
      enableHttps = true;
      return this;
    }

    public Builder enableAjp()
    {
      enableAjp = true;
      return this;
    }

    public Builder httpPort(int port)
    {
      httpPort = port;
      return this;
    }

    public Builder valve(Valve valve)
    {
      valves.add(valve);
      return this;
    }

    public WebServerConfiguration toWebServerConfiguration()
    {
      var config = new WebServerConfiguration(disable, searchFreePorts, tomcatRandomPort, enableHttp, enableHttps, valves);
      config.ajpEnabled = enableAjp;
      config.httpPort = httpPort;
      return config;
    }
  }
}
