/*
 * Holds the Elasticsearch connection settings: index name prefix, external URL, bundled URL and
 * external credentials. getServerUrl and the credential getters choose between the external and
 * bundled values according to whether an external URL is set. Credential changes bound in the
 * constructor call notifyListeners, which lets ExternalServer rebuild its client from a fresh
 * JestClientFactory.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class ServerConfig
{
  public static final String ELASTICSEARCH_INDEX_NAME_PREFIX = "Elasticsearch.Index.NamePrefix";
  public static final String ELASTICSEARCH_EXTERNAL_SERVER = "Elasticsearch.ExternalServer";
  public static final String ELASTICSEARCH_EXTERNAL_SERVER_URL = ELASTICSEARCH_EXTERNAL_SERVER + ".Url";
  public static final String ELASTICSEARCH_BUNDLED_SERVER_PORT = "Elasticsearch.BundledServer.Port";
  public static final String ELASTICSEARCH_INDEX_TOTAL_FIELDS_LIMIT = "Elasticsearch.Index.TotalFieldsLimit";

  private final String indexNamePrefix;
  private final String externalServerUrl;
  /**
   * Written through setBundledServerUrl and read by getServerUrl; volatile makes the latest write
   * visible to other threads. It stays null until set.
   */
  private volatile String bundledServerUrl;
  private String externalServerUserName;
  private String externalServerPassword;

  /**
   * Each credential setter calls every registered listener synchronously, in the order they were
   * added.
   */
  private final List<Listener> listeners = new ArrayList<>();

  public interface Listener
  {
    void configChanged();
  }

  public ServerConfig()
  {
    this(IConfiguration.instance().getOrDefault(ELASTICSEARCH_EXTERNAL_SERVER_URL),
            IConfiguration.instance().getOrDefault(ELASTICSEARCH_INDEX_NAME_PREFIX));
  }

  public ServerConfig(String externalServerUrl, String indexNamePrefix)
  {
    this.externalServerUrl = externalServerUrl;
    this.indexNamePrefix = indexNamePrefix;
    IConfiguration config = IConfiguration.instance();
    // Each bound setter stores the new value and then notifies listeners, so any change to the
    // user name or password leads to a client rebuild.
    config.bind(ELASTICSEARCH_EXTERNAL_SERVER + ".UserName").to(this::setExternalServerUserName);
    config.bind(ELASTICSEARCH_EXTERNAL_SERVER + ".Password").to(this::setExternalServerPassword);
  }

  /**
   * The factory takes its values from the current settings, so after a credential change a new
   * factory is needed; ExternalServer.configChanged gets one through startClient.
   */
  JestClientFactory getJestClientFactory()
  {
    return new JestClientFactory(getServerUrl(), getUserName(), getUserPassword());
  }

  /**
   * Returns the external URL whenever it is non-blank; otherwise it returns the bundled URL, which
   * may still be null.
   */
  public String getServerUrl()
  {
    if (isExternalServer())
    {
      return getExternalServerUrl();
    }
    return bundledServerUrl;
  }

  /**
   * The bundled server gets an empty string here, so JestClientFactory adds no credentials for it.
   */
  private String getUserName()
  {
    if (isExternalServer())
    {
      return externalServerUserName;
    } else
    {
      return "";
    }
  }

  private String getUserPassword()
  {
    if (isExternalServer())
    {
      return externalServerPassword;
    } else
    {
      return "";
    }
  }

  private void setExternalServerUserName(String externalServerUserName)
  {
    this.externalServerUserName = externalServerUserName;
    notifyListeners();
  }

  public String getTotalFieldsLimit()
  {
    return IConfiguration.instance().getOrDefault(ELASTICSEARCH_INDEX_TOTAL_FIELDS_LIMIT);
  }

  private void setExternalServerPassword(String externalServerPassword)
  {
    this.externalServerPassword = externalServerPassword;
    notifyListeners();
  }

  /**
   * A URL made only of whitespace counts as unset and selects the bundled server.
   */
  public boolean isExternalServer()
  {
    return StringUtils.isNotBlank(getExternalServerUrl());
  }

  public String getIndexNamePrefix()
  {
    return indexNamePrefix;
  }

  String getExternalServerUrl()
  {
    return externalServerUrl;
  }

  int getExternalServerBootTimeoutSeconds()
  {
    return IConfiguration.instance().getOrDefault(ELASTICSEARCH_EXTERNAL_SERVER + ".BootTimeout", int.class);
  }

  String getBundledServerPort()
  {
    return IConfiguration.instance().getOrDefault(ELASTICSEARCH_BUNDLED_SERVER_PORT);
  }

  void setBundledServerUrl(String bundledServerUrl)
  {
    this.bundledServerUrl = bundledServerUrl;
  }

  void addListener(Listener listener)
  {
    listeners.add(listener);
  }

  void removeListener(Listener listener)
  {
    listeners.remove(listener);
  }

  private void notifyListeners()
  {
    listeners.forEach(Listener::configChanged);
  }

  /**
   * Fetches the singleton from the global injector instead of creating a new instance.
   */
  public static ServerConfig instance()
  {
    return DiCore.getGlobalInjector().getInstance(ServerConfig.class);
  }

}
