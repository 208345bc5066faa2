/*
 * Maps a property name to the name returned as its legacy name, first through a fixed table and
 * then through a prefix rule for remaining "WebServer." names; null is returned when neither
 * applies.
 */
package ch.veltavan.ivy.application.internal.property.legacy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class LegacySystemPropertyNames
{
  /**
   * Filled once in the static block and only read afterwards; keys are the names passed in and
   * values the names returned.
   */
  private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

  static
  {
    NAMES.put("Elasticsearch.IndexNamePrefix", "Elasticsearch.Index.NamePrefix");

    NAMES.put("Webserver.REST.Enabled", "REST.Servlet.Enabled");
    NAMES.put("Webserver.REST.Tracing", "REST.Servlet.Tracing");
    NAMES.put("Webserver.REST.MobileWorkflow.API", "REST.Servlet.MobileWorkflow.API");
    NAMES.put("Webserver.REST.CSRF.Protection", "REST.Servlet.CSRF.Protection");

    NAMES.put("WebServer.RenewSessionIdOnLogin", "Session.RenewIdOnLogin");
    NAMES.put("WebServer.OfflineDialog.Enabled", "OfflineDialog.Enabled");
    NAMES.put("System.WorkDirectory", "Data.WorkDirectory");

    NAMES.put("KeyPassword", "SSL.Client.KeyStore.KeyPassword");
    NAMES.put("UseCustomKeyStore", "SSL.Client.KeyStore.UseCustom");
    NAMES.put("UseSystemKeyStore", "SSL.Client.KeyStore.UseSystem");
    NAMES.put("KeyStoreFile", "SSL.Client.KeyStore.File");
    NAMES.put("KeyStorePassword", "SSL.Client.KeyStore.Password");
    NAMES.put("KeyStoreType", "SSL.Client.KeyStore.Type");
    NAMES.put("KeyStoreAlgorithm", "SSL.Client.KeyStore.Algorithm");
    NAMES.put("KeyStoreProvider", "SSL.Client.KeyStore.Provider");
    NAMES.put("TrustStoreFile", "SSL.Client.TrustStore.File");
    NAMES.put("TrustStorePassword", "SSL.Client.TrustStore.Password");
    NAMES.put("TrustStoreType", "SSL.Client.TrustStore.Type");
    NAMES.put("TrustStoreAlgorithm", "SSL.Client.TrustStore.Algorithm");
    NAMES.put("TrustStoreProvider", "SSL.Client.TrustStore.Provider");
    NAMES.put("TrustManagerClass", "SSL.Client.TrustStore.ManagerClass");
  }

  private LegacySystemPropertyNames()
  {
  }

  public static String getLegacySystemPropertyName(String name)
  {
    // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here.
    var legacyName = NAMES.get(name);
    if (legacyName != null)
    {
      return legacyName;
    }

    // The table wins over this rule, so "WebServer.OfflineDialog.Enabled" gives
    // "OfflineDialog.Enabled", not a Connector name. The check is case-sensitive, so "Webserver."
    // names are handled only by the table.
    if (name.startsWith("WebServer."))
    {
      // Replaces every occurrence of the text, e.g. "WebServer.Port" becomes "Connector.Port".
      return StringUtils.replace(name, "WebServer.", "Connector.");
    }

    return null;
  }
}
