/*
 * Copies web service client settings from the system database tables into app configuration,
 * handling one row per web service and environment pair. run joins each web service with its
 * environment rows and builds a Writer from each row. It then fills that Writer in order: from the
 * property table, from the legacy columns on the joined row, from the feature table, and from the
 * port type and endpoint tables. The Writer carries the app name, the environment name, the
 * WebServiceClients.<name> key prefix and the environment id that every per-row sub-query filters
 * on. Any SQLException is rethrown unchecked, which ends the task.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00081.webserviceclients;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WebServiceClientsToYamlConverterJob implements MigrationTask {

  /**
   * These keys are relative to the Writer prefix, so AUTH_TYPE, for example, is written as prefix
   * + Properties + authType.
   */
  ConfigKey PROPERTIES = ConfigKey.create("Properties");
  ConfigKey HANDLING_MODE = PROPERTIES
          .append("session")
          .append("handlingMode");
  ConfigKey TRANSPORT = PROPERTIES
          .append("AXIS1")
          .append("session")
          .append("transport");
  ConfigKey AUTH_TYPE = PROPERTIES.append("authType");
  ConfigKey USERNAME = PROPERTIES.append("username");
  ConfigKey PASSWORD = PROPERTIES.append("password");
  ConfigKey NTLM_WORKSTATION = PROPERTIES
          .append("NTLM")
          .append("workstation");
  ConfigKey NTLM_DOMAIN = PROPERTIES
          .append("NTLM")
          .append("domain");
  
  /**
   * Set at the start of run and read by the Writer inner class; apps and envs turn the numeric ids
   * on a row into names.
   */
  private ConfigWriter configWriter;
  private MigrationContext.Apps apps;
  private MigrationContext.Envs envs;

  @Override
  public String name() {
    return "Export web service clients from system database to app.yaml";
  }

  @Override
  public String description() {
    return """
           Collecting all data from <code>IWA_WebService</code>, <code>IWA_WebServiceEndpoint</code>,
           <code>IWA_WebServiceEnvironment</code>, <code>IWA_WebServiceFeature</code>,
           <code>IWA_WebServicePortType</code> <code>IWA_WebServiceProperty</code> and moving them to the <code>app.yaml</code>
           of the application into the <code>WebServiceClients</code> section.
           """;
  }

  @Override
  public int version() {
    return 81;
  }

  @Override
  public void run(MigrationContext ctx) {
    this.configWriter = ctx.configWriter();
    this.apps = ctx.apps();
    this.envs = ctx.envs();

    String query = """
      SELECT * FROM IWA_WebService
      LEFT JOIN IWA_WebServiceEnvironment ON IWA_WebService.WebServiceId = IWA_WebServiceEnvironment.WebServiceId""";
    ctx.log().info(query);

    // The outer result set stays open while each helper runs its own query through ctx.db() for
    // the current row.
    try (var stmt = ctx.db().createStatement();
            ResultSet result = stmt.executeQuery(query)) {
      while (result.next()) {
        // Each row gets a fresh Writer because app, environment and client name differ per row; a
        // web service without an environment row still yields one row from the LEFT JOIN, with
        // null environment columns.
        var writer = new Writer(result, configWriter);
        migrateWsProps(ctx, writer);
        migrateLegacyWsProps(ctx, writer, result);
        migrateWsFeatures(ctx, writer);
        migrateWsEndpoints(ctx, writer);
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

   /**
    * Maps the older columns of the joined row onto Properties keys; blank strings and a false
    * TransportSession write nothing, and passwords are converted to YAML encryption before
    * writing.
    */
   private void migrateLegacyWsProps(MigrationContext ctx, Writer writer, ResultSet result) throws SQLException {
     if (result.getBoolean("TransportSession")) {
       writer.set(TRANSPORT, true);
     }
     // Only codes 1 and 2 are mapped: 1 becomes ELEMENT and 2 becomes APPLICATION. Any other
     // value, including the 0 that getInt returns for SQL NULL, writes no handling mode.
     int mode = result.getInt("SessionHandlingMode");
     if (mode == 1) {
       writer.set(HANDLING_MODE, "ELEMENT");
     } else if (mode == 2) {
       writer.set(HANDLING_MODE, "APPLICATION");
     }
     String authType = result.getString("AuthenticationType");
     if (StringUtils.isNotBlank(authType)) {
       writer.set(AUTH_TYPE, authType);
     }
     String username = result.getString("UserName");
     if (StringUtils.isNotBlank(username)) {
      writer.set(USERNAME, username);
     }
     String password = result.getString("Password");
     if (StringUtils.isNotBlank(password)) {
       String yamlPw = EncryptionUtil.switchToYamlEncryption(ctx, password);
       writer.set(PASSWORD, yamlPw);
     }
     // The authentication host becomes the NTLM workstation, and the authentication domain below
     // becomes the NTLM domain.
     String host = result.getString("AuthenticationHost");
     if (StringUtils.isNotBlank(host)) {
       writer.set(NTLM_WORKSTATION, host);
     }
     String domain = result.getString("AuthenticationDomain");
     if (StringUtils.isNotBlank(domain)) {
        writer.set(NTLM_DOMAIN, domain);
     }
   }
   
   /**
    * Each IWA_WebServiceProperty row of this environment becomes Properties.<Name> with its Value;
    * rows flagged IsPassword are converted to YAML encryption first, and the rest are copied
    * unchanged.
    */
   private void migrateWsProps(MigrationContext ctx, Writer writer) {
    String query = "SELECT * FROM IWA_WebServiceProperty WHERE WebServiceEnvironmentId = " + writer.envId;
    ctx.log().info(query);
    try(var stmtProp = ctx.db().createStatement();
            var resultProp = stmtProp.executeQuery(query)) 
    {
      while (resultProp.next()) {
        String value = resultProp.getString("Value");
        if (resultProp.getBoolean("IsPassword")) {
          value = EncryptionUtil.switchToYamlEncryption(ctx, value);
        }
        String name = resultProp.getString("Name");
        ConfigKey key = PROPERTIES.append(name);
        writer.set(key, value);
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  private void migrateWsFeatures(MigrationContext ctx, Writer writer) {
    String query = "SELECT * FROM IWA_WebServiceFeature WHERE WebServiceEnvironmentId = " + writer.envId;
    ctx.log().info(query);
    try (var stmt = ctx.db().createStatement();
            ResultSet result = stmt.executeQuery(query)) {
      // All feature class names are gathered first so they are written as one Features list; when
      // there are no rows, nothing is written.
      var features = new ArrayList<String>();
      while (result.next()) {
        features.add(result.getString("Class"));
      }
      if (!features.isEmpty()) {
        writer.set("Features", features);
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Groups endpoint addresses by port type and writes them once as an Endpoints map from port type
   * to an ordered list of URLs.
   */
  private void migrateWsEndpoints(MigrationContext ctx, Writer writer) {
    String query = """
      SELECT * FROM IWA_WebServicePortType
      LEFT JOIN IWA_WebServiceEndpoint ON IWA_WebServicePortType.WebServicePortTypeId = IWA_WebServiceEndpoint.WebServicePortTypeId
      WHERE WebServiceEnvironmentId = ${envId}
      ORDER BY CallOrderPosition"""
              .replace("${envId}", String.valueOf(writer.envId));
    ctx.log().info(query);
    try (var stmtProp = ctx.db().createStatement();
            var resultEndpoint = stmtProp.executeQuery(query)) {
        var endpoints = new HashMap<String, List<String>>();
        while (resultEndpoint.next()) {
          String portType = resultEndpoint.getString("PortType");
          // A port type seen for the first time starts a new list, which the put below stores.
          var urls = endpoints.get(portType);
          if (urls == null) {
              urls = new ArrayList<>();
          }
          // CallOrderPosition is clamped to the current list size so the insert never skips slots;
          // with rows sorted ascending, positions 0, 2 and 5 for one port type land at indexes 0,
          // 1 and 2, keeping call order while closing the gaps.
          int orderPosition = resultEndpoint.getInt("CallOrderPosition");
          if (orderPosition > urls.size()) {
            orderPosition = urls.size();
          }
          urls.add(orderPosition, resultEndpoint.getString("EndpointAddress"));
          endpoints.put(portType, urls);
        }
        if (!endpoints.isEmpty()) {
          writer.set("Endpoints", endpoints);
        }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Binds writes to one app, one environment and one client prefix, so the migrate methods pass
   * only keys relative to WebServiceClients.<name>.
   */
  private class Writer {
    private final String app;
    private final String env;
    private final ConfigWriter writer;
    private final ConfigKey prefix;
    private final long envId;

    private Writer(ResultSet result, ConfigWriter writer) throws SQLException {
      this.app = apps.nameOf(result.getLong("ApplicationId"));
      this.env = envs.nameOf(result.getLong("EnvironmentId"));
      this.writer = writer;
      String wsName = result.getString("Name");
      this.prefix = ConfigKey.create("WebServiceClients").append(wsName);
      // The sub-queries use this as their WebServiceEnvironmentId filter, concatenated directly
      // into the SQL text.
      this.envId = result.getLong("WebServiceEnvironmentId");
    }

    private void set(String key, Object value) {
      set(ConfigKey.create(key), value);
    }
    
    /**
     * Every value goes through writeIfNotSet with the prefixed key, scoped to this row's app and
     * environment.
     */
    private void set(ConfigKey key, Object value) {
      var write = ConfigWriter.Write.create()
               .app(app)
               .env(env)
               .key(prefix.append(key))
               .value(value);
      writer.writeIfNotSet(write);
    }
  } 
}
