/*
 * Migration step 81 copies web service client definitions from the system database into the YAML
 * configuration through the context's config writer. run first loads the application and
 * environment name maps and the writer into fields, then reads each web service joined with its
 * environment rows. For each row it builds a key prefix from the application, the optional
 * environment and the client name. It passes that prefix to four helpers that write table
 * properties, legacy column settings, features and endpoints. The helpers rely on the fields, so
 * they only work after run has set them.
 */
package ch.veltavan.ivy.persistence.db.convert81;

import ch.veltavan.ivy.persistence.db.convert.ConverterConfigUtil;
import ch.veltavan.ivy.persistence.db.convert.DatabaseToYamlConverterUtil;
import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts: 
 * <ul><li>web service clients of the system database to a web service clients section</li></ul>
 */
public class WebServiceClientsToYamlConverterJob extends DatabaseMigration
{
  /**
   * Names of the system database tables that the queries below read.
   */
  private static final String TABLE_DB = "IWA_WebService";
  private static final String TABLE_ENVIRONMENT = "IWA_WebServiceEnvironment";
  private static final String TABLE_PROPS = "IWA_WebServiceProperty";
  private static final String TABLE_FEATURES = "IWA_WebServiceFeature";
  private static final String TABLE_PORTTYPE = "IWA_WebServicePortType";
  private static final String TABLE_ENDPOINT = "IWA_WebServiceEndpoint";

  /**
   * Property key names that the legacy columns are written under, below each client's Properties
   * section.
   */
  interface WsProps 
  {
    interface Session
    {
      interface Prefix {
        String Session = "session.";
      }
      /**
       * Set to true if the transport session should be activated.
       */
      String TRANSPORT = "AXIS1.session.transport";
      /**
       * Session handling mode: "ELEMENT" or "APPLICATION".
       */
      String HANDLING_MODE = "session.handlingMode";
    }

    interface Authentication
    {
      
      /**
       * Web service authentication type
       */
      String TYPE = "authType";
      /**
       * Web service user name
       */
      String USERNAME = "username";
      /**
       * Web service login password
       */
      String PASSWORD = "password";
      interface NTLM
      {
        /**
         * Web service NTLM authentication host name
         */
        String WORKSTATION = "NTLM.workstation";
        /**
         * Web service NTLM authentication domain
         */
        String DOMAIN = "NTLM.domain";
        
      }
    }
  }

  /**
   * Lookups from database ids to names, filled by run and used by configPrefix to build the
   * application and environment parts of each key.
   */
  private Map<Long, String> apps;
  private Map<Long, String> envs;
  private IConfigWriter configWriter;

  public WebServiceClientsToYamlConverterJob()
  {
    super("Export web service clients from system database to app.yaml");
  }

  @Override
  public int version()
  {
    return 81;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    configWriter = ctx.configWriter();
    apps = ConverterConfigUtil.apps(ctx);
    envs = ConverterConfigUtil.envs(ctx);
    
    // The left join keeps a web service that has no environment row; its environment columns are
    // then SQL NULL, and getInt turns a NULL WebServiceEnvironmentId into 0.
    String query = 
      "SELECT * FROM " + TABLE_DB + "\n" +
      "LEFT JOIN " + TABLE_ENVIRONMENT + " ON " +
      TABLE_DB + ".WebServiceId=" + TABLE_ENVIRONMENT + ".WebServiceId";
    ctx.log().info(query);

    try (Statement stmt = ctx.createStatement();
      ResultSet result = stmt.executeQuery(query);)
    {
      while (result.next())
      {
        String name = result.getString("Name");
        // For application shop, environment test and client orders the prefix is
        // Applications.shop.Environment.test.WebServiceClients.orders., and every helper appends
        // its own section to it.
        String prefix = configPrefix(result) + "WebServiceClients." + name + ".";

        int envId = result.getInt("WebServiceEnvironmentId");
        // Property table rows are written before the legacy columns, so for a key that both
        // sources supply, the property table row goes to writeIfNotSet first.
        migrateWsProps(ctx, envId, prefix);
        migrateLegacyWsProps(ctx, result, prefix);
        migrateWsFeatures(ctx, envId, prefix);
        migrateWsEndpoints(ctx, envId, prefix);
      }
    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }

  }

  /**
   * Reads the legacy settings from the current row of the outer result set, so it must be called
   * while that row is positioned; blank or null text columns write nothing.
   */
  private void migrateLegacyWsProps(DatabaseMigrationContext ctx, ResultSet result, String prefix) throws SQLException, JobException
  {
    boolean transport = result.getBoolean("TransportSession");
    if (transport)
    {
      writeWsProperty(prefix, WsProps.Session.TRANSPORT, true);
    }
    
    // Only 1 and 2 map to a handling mode; 0 or any other number writes no key.
    int mode = result.getInt("SessionHandlingMode");
    if (mode == 1)
    {
      writeWsProperty(prefix, WsProps.Session.HANDLING_MODE, "ELEMENT");
    }
    else if (mode == 2)
    {
      writeWsProperty(prefix, WsProps.Session.HANDLING_MODE, "APPLICATION");
    }
    
    String authType = result.getString("AuthenticationType");
    if (StringUtils.isNotBlank(authType))
    {
      writeWsProperty(prefix, WsProps.Authentication.TYPE, authType);
    }

    
    String username = result.getString("UserName");
    if (StringUtils.isNotBlank(username))
    {
      writeWsProperty(prefix, WsProps.Authentication.USERNAME, username);
    }
    
    String password = result.getString("Password");
    if (StringUtils.isNotBlank(password))
    {
      // The stored password is passed through switchToYamlEncryption before it is written, so it
      // is not copied as it was stored.
      String yamlPw = DatabaseToYamlConverterUtil.switchToYamlEncryption(ctx, password);
      writeWsProperty(prefix, WsProps.Authentication.PASSWORD, yamlPw);
    }
    
    String authHost = result.getString("AuthenticationHost");
    if (StringUtils.isNotBlank(authHost))
    {
      writeWsProperty(prefix, WsProps.Authentication.NTLM.WORKSTATION, authHost);
    }
    
    String authDomain = result.getString("AuthenticationDomain");
    if (StringUtils.isNotBlank(authDomain))
    {
      writeWsProperty(prefix, WsProps.Authentication.NTLM.DOMAIN, authDomain);
    }

  }

  private void migrateWsProps(DatabaseMigrationContext ctx, int envId, String prefix)
          throws JobException
  {
    // The id is joined into the SQL text; for a service without an environment row it is 0.
    String query = "SELECT * FROM " + TABLE_PROPS + " WHERE WebServiceEnvironmentId = " + envId;
    ctx.log().info(query);
    try (Statement stmtProp = ctx.createStatement();
      ResultSet resultProp = stmtProp.executeQuery(query);)
    {
      while (resultProp.next())
      {
        String value = resultProp.getString("Value");
        // Only rows flagged IsPassword are converted; every other value is written as read.
        if (resultProp.getBoolean("IsPassword"))
        {
          value = DatabaseToYamlConverterUtil.switchToYamlEncryption(ctx, value);
        }
        writeWsProperty(prefix, resultProp.getString("Name"), value);
      }

    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }

  }


  private void writeWsProperty(String prefix, String name, Object value)
  {
    // The property name is wrapped in single quotes, giving keys such as
    // ...orders.Properties.'NTLM.domain'.
    configWriter.writeIfNotSet(prefix + "Properties.'" + name + "'", value);
  }

  private void migrateWsFeatures(DatabaseMigrationContext ctx, int envId, String prefix) throws JobException
  {
    String query = "SELECT * FROM " + TABLE_FEATURES + " WHERE WebServiceEnvironmentId = " + envId;
    ctx.log().info(query);
    try (Statement stmtProp = ctx.createStatement();
      ResultSet resultFeature = stmtProp.executeQuery(query);)
    {
      // Feature class names are kept in the order the query returns them, and an empty result
      // writes no Features key at all.
      List<String> features = new ArrayList<>();
      while (resultFeature.next())
      {
        features.add(resultFeature.getString("Class"));
      }
      if (!features.isEmpty())
      {
        configWriter.writeIfNotSet(prefix + "Features", features);
      }
    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }
  }

  private void migrateWsEndpoints(DatabaseMigrationContext ctx, int envId, String prefix) throws JobException
  {
    // Rows come sorted by CallOrderPosition. Because of the left join, a port type without
    // endpoints still yields a row whose address is null.
    String query = "SELECT * FROM " + TABLE_PORTTYPE + "\n" +
            "LEFT JOIN " + TABLE_ENDPOINT + " ON " +
            TABLE_PORTTYPE + ".WebServicePortTypeId=" + TABLE_ENDPOINT + ".WebServicePortTypeId \n" +
            "WHERE WebServiceEnvironmentId = " + envId + " ORDER BY CallOrderPosition";

    ctx.log().info(query);
    try (Statement stmtProp = ctx.createStatement();
      ResultSet resultEndpoint = stmtProp.executeQuery(query);)
    {
      Map<String, List<String>> endpoints = new HashMap<>();
      while (resultEndpoint.next())
      {
        String portType = resultEndpoint.getString("PortType");
        List<String> urls = endpoints.get(portType);
        if (urls == null)
        {
          urls = new ArrayList<>();
        }

        // The position is clamped to the list size, so gaps are closed. With positions 0, 1 and 5,
        // the third row has 5 > 2 and is appended at index 2. A repeated position is inserted at
        // that index and shifts later entries right.
        int orderPosition = resultEndpoint.getInt("CallOrderPosition");
        if (orderPosition > urls.size())
        {
          orderPosition = urls.size();
        }
        urls.add(orderPosition, resultEndpoint.getString("EndpointAddress"));

        // The put is needed because a newly created list is not yet in the map; for an existing
        // list it stores the same list again.
        endpoints.put(portType, urls);
      }

      if (!endpoints.isEmpty())
      {
        configWriter.writeIfNotSet(prefix + "Endpoints", endpoints);
      }

    }
    catch (SQLException ex)
    {
      throw new JobException(ex);
    }
  }

  private String configPrefix(ResultSet result) throws SQLException
  {
    // The application name always starts the key, while the environment part is added only when
    // the name for EnvironmentId is not blank. Without one, the client is placed directly under
    // the application, as in Applications.shop.WebServiceClients.orders.
    String prefix = "Applications." + apps.get(result.getLong("ApplicationId")) + ".";
    String environment = envs.get(result.getLong("EnvironmentId"));
    if (StringUtils.isNotBlank(environment))
    {
      prefix += "Environment." + environment + ".";
    }
    return prefix;
  }

}
