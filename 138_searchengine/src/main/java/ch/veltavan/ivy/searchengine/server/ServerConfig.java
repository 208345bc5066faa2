/*
 * Holds the connection settings for the search engine and decides between an external server and
 * the bundled one. The external URL and index prefix are fixed in the constructor, while user name
 * and password are bound to configuration. Updates to them arrive through the private setters,
 * which notify every registered Listener. The bundled URL stays null until BundledServer has
 * chosen a port and calls setBundledServerUrl. clientFactory combines the current URL and
 * credentials, so for the bundled case it must run after that call.
 */
package ch.veltavan.ivy.searchengine.server;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.searchengine.client.impl.JerseyClientFactory;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class ServerConfig {

  public static final String INDEX_NAME_PREFIX_KEY = "SearchEngine.Index.NamePrefix";
  public static final String EXTERNAL_SERVER_KEY = "SearchEngine.ExternalServer";
  public static final String EXTERNAL_SERVER_URL_KEY = "SearchEngine.ExternalServer.Url";
  public static final String BUNDLED_SERVER_PORT_KEY = "SearchEngine.BundledServer.Port";
  public static final String INDEX_TOTAL_FIELDS_LIMIT_KEY = "SearchEngine.Index.TotalFieldsLimit";
  private final String indexNamePrefix;
  private final String externalServerUrl;
  private String bundledServerUrl;
  private String externalServerUserName;
  private String externalServerPassword;
  private final List<Listener> listeners;

  public ServerConfig() {
    this(IConfiguration.instance().getOrDefault(EXTERNAL_SERVER_URL_KEY),
            IConfiguration.instance().getOrDefault(ServerConfig.INDEX_NAME_PREFIX_KEY));
  }

  /**
   * The listener list is created before the bind calls, so that a setter invoked during binding
   * does not meet a null list in notifyListeners.
   */
  public ServerConfig(String externalServerUrl, String indexNamePrefix) {
    listeners = new ArrayList<>();
    this.externalServerUrl = externalServerUrl;
    this.indexNamePrefix = indexNamePrefix;
    var config = IConfiguration.instance();
    config.bind("SearchEngine.ExternalServer.UserName").to(this::setExternalServerUserName);
    config.bind("SearchEngine.ExternalServer.Password").to(this::setExternalServerPassword);
  }

  public JerseyClientFactory clientFactory() {
    return new JerseyClientFactory(getServerUrl(), getUserName(), getUserPassword());
  }

  /**
   * For the bundled server this returns null until setBundledServerUrl has been called.
   */
  public String getServerUrl() {
    if (isExternalServer()) {
      return getExternalServerUrl();
    }
    return this.bundledServerUrl;
  }

  /**
   * The bundled server is reached without credentials, so empty strings are returned instead of
   * the bound values.
   */
  private String getUserName() {
    if (isExternalServer()) {
      return this.externalServerUserName;
    }
    return "";
  }

  private String getUserPassword() {
    if (isExternalServer()) {
      return this.externalServerPassword;
    }
    return "";
  }

  private void setExternalServerUserName(String externalServerUserName) {
    this.externalServerUserName = externalServerUserName;
    notifyListeners();
  }

  private void setExternalServerPassword(String externalServerPassword) {
    this.externalServerPassword = externalServerPassword;
    notifyListeners();
  }

  /**
   * Blank covers null, empty and whitespace-only text, so a URL of "  " still selects the bundled
   * server.
   */
  public boolean isExternalServer() {
    return StringUtils.isNotBlank(getExternalServerUrl());
  }

  public String getIndexNamePrefix() {
    return this.indexNamePrefix;
  }

  /**
   * Read from configuration on every call, unlike the index prefix, which is captured once.
   */
  public String getTotalFieldsLimit(){
    return IConfiguration.instance().getOrDefault(INDEX_TOTAL_FIELDS_LIMIT_KEY);
  }

  String getExternalServerUrl() {
    return this.externalServerUrl;
  }

  public String getBundledServerPort() {
    return IConfiguration.instance().getOrDefault(BUNDLED_SERVER_PORT_KEY);
  }

  public void setBundledServerUrl(String url) {
    this.bundledServerUrl = url;
  }

  public void addListener(Listener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    this.listeners.remove(listener);
  }

  private void notifyListeners() {
    listeners.forEach(Listener::configChanged);
  }

  public interface Listener {
    void configChanged();
  }

  public static ServerConfig instance() {
    return DiCore.getGlobalInjector().getInstance(ServerConfig.class);
  }
}
