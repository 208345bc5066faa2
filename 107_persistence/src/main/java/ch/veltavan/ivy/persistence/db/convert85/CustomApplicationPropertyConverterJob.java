/*
 * Migrates the rows of the application property table into the new configuration. All rows are
 * read in id order and split by name prefix into five groups: portal settings, third-party apps,
 * external links, user favorite processes and other properties. Portal settings and other
 * properties go to the config writer through writeIfNotSet. Third-party apps and public external
 * links become per-application JSON files, and favorite processes and private external links
 * become IWA_UserProperty rows. Reading the rows also counts portal properties per application,
 * and that count decides whether "system" application data is cloned to the applications that hold
 * a portal template library.
 */
package ch.veltavan.ivy.persistence.db.convert85;

import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.ApplicationPropertiesToYamlConverterJob;
import ch.veltavan.ivy.persistence.db.convert.IConfigWriter;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.ExternalLink;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.GlobalSetting;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.GlobalVariable;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.PortalConfig;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.UserProcess;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressWarnings("nls")
public class CustomApplicationPropertyConverterJob extends ApplicationPropertiesToYamlConverterJob
{

  /**
   * Property names that are never copied to the config when they fall into the non-portal group.
   */
  private static final Set<String> BLACKLIST = Set.of("LastGrantedDefaultPermissionVersion",
      "JndiAAA.LastUpdateTime");
  private static final Logger LOGGER = Logger.getLogger(CustomApplicationPropertyConverterJob.class);
  private static final String DELIMITER = ".";
  private static final String COMMA = ",";
  private static final String VARIABLES = "Variables.";

  private static final Pattern BOOLEAN_PATTERN = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);
  private static final String SYSTEM_APPLICATION_NAME = "system";
  /**
   * Number of portal-prefixed properties per application id. It is filled only by toDbProperty
   * while rows are read, so each stored count is at least 1.
   */
  private Map<Long, Long> totalPropertiesByApp;

  /**
   * Names of applications with a library whose id ends in ":portalTemplate"; these are the targets
   * when "system" data is cloned.
   */
  private List<String> applicationNameList;

  /**
   * Decided once per run after all rows are read; it controls whether "system" data is cloned or
   * dropped.
   */
  private boolean mustCloneData;

  @Override
  protected IConfigWriter evaluateConfigWriter(DatabaseMigrationContext ctx)
  {
    return ctx.configWriter();
  }

  @Override
  public int version()
  {
    return 86;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    // Set first because convertPortalSettingToYaml and convertNonPortalProperties write through
    // this field.
    configWriter = evaluateConfigWriter(ctx);
    // Fresh collections per run, so counts and names from an earlier run do not carry over.
    totalPropertiesByApp = new HashMap<>();
    applicationNameList = new ArrayList<>();
    // Called before any row is read, because toDbProperty and findPortalCustomizedApps resolve
    // application names and ids through the inherited application data.
    loadApplications(ctx);
    try
    {
      try (var stmt = ctx.connection().createStatement();)
      {
        // Ordering by id keeps the comma-joined JSON values below in the order the rows were
        // created.
        try (var result = stmt.executeQuery("SELECT * FROM " + getTableName() + " ORDER BY ApplicationPropertyId"))
        {
          List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties = new ArrayList<>();
          while (result.next())
          {
            // Besides mapping the row, toDbProperty updates totalPropertiesByApp, which the
            // conversion step depends on.
            dbProperties.add(toDbProperty(result));
          }
          convertCustomProperties(dbProperties, ctx);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure, SQL, IO wrapped as RuntimeException or other, ends the job with a
      // JobException.
      throw new JobException("Failed to convert custom application properties to YAML", ex);
    }
  }

  private void convertCustomProperties(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties, DatabaseMigrationContext context) throws SQLException
  {
    var settings = new ArrayList<AbstractPropertiesToYamlConverterJob.DbProperty>();
    var thirdPartyApps = new ArrayList<AbstractPropertiesToYamlConverterJob.DbProperty>();
    var externalLinks = new ArrayList<AbstractPropertiesToYamlConverterJob.DbProperty>();
    var userProcesses = new ArrayList<AbstractPropertiesToYamlConverterJob.DbProperty>();
    var nonPortalProperties = new ArrayList<AbstractPropertiesToYamlConverterJob.DbProperty>();
    for (var property : dbProperties)
    {
      String name = property.name;
      // The checks run in this order and the first matching prefix picks the group, so a name that
      // matches several prefixes lands in the earliest one.
      if (name.startsWith(PortalConfig.SETTING.key))
      {
        settings.add(property);
      }
      else if (name.startsWith(PortalConfig.APPLICATION.key))
      {
        thirdPartyApps.add(property);
      }
      else if (name.startsWith(PortalConfig.EXTERNAL_LINK.key))
      {
        externalLinks.add(property);
      }
      else if (name.startsWith(PortalConfig.USER_PROCESS.key))
      {
        userProcesses.add(property);
      }
      else if (!name.startsWith(PortalConfig.PREFIX.key) && !BLACKLIST.contains(name))
      {
        nonPortalProperties.add(property);
      }
    }
    // Must follow the full read of rows, since it uses the counts gathered in toDbProperty, and
    // must precede the conversions that clone "system" data.
    mustCloneData = checkIfNeedToCloneData();
    // Fills applicationNameList before any conversion, because every clone loop iterates over it.
    findPortalCustomizedApps(context);
    convertPortalSettingToYaml(settings);
    convertPortalThirdPartyAppToJson(context, thirdPartyApps);
    convertPortalExternalLink(externalLinks, context);
    convertPortalUserProcessToUserProperty(userProcesses, context);
    convertNonPortalProperties(configWriter, nonPortalProperties);
  }

  private void findPortalCustomizedApps(DatabaseMigrationContext ctx) throws SQLException
  {
    try (var libraryStmt = ctx.prepareStatement("SELECT Id FROM IWA_Library WHERE ApplicationId = ?"))
    {
      findPortalCustomizedApps(libraryStmt);
    }
  }

  private void findPortalCustomizedApps(PreparedStatement libraryStmt) throws SQLException
  {
    // The label lets the inner loop jump straight to the next application on the first match, so
    // each application is added once.
    applicationLoop:
    for (Long appId : applications.keySet())
    {
      libraryStmt.setLong(1, appId);
      var result = libraryStmt.executeQuery();
      while (result.next())
      {
        var id = result.getString(1);
        // StringUtils.endsWith returns false for a null id instead of throwing.
        if (StringUtils.endsWith(id, ":portalTemplate"))
        {
          applicationNameList.add(getApplicationName(appId));
          continue applicationLoop;
        }
      }
    }
  }

  private boolean checkIfNeedToCloneData()
  {
    // Example: counts {0=3} returns true through the first check, {0=3, 5=2} returns false, and an
    // empty map returns false.
    for (Long appId : totalPropertiesByApp.keySet())
    {
      // Only the application with id 0 has portal properties.
      if (appId == 0 && totalPropertiesByApp.keySet().size() == 1)
      {
        return true;
      }
      // Another application without any portal property.
      if (appId != 0 && totalPropertiesByApp.get(appId) < 1)
      {
        return true;
      }
    }
    return false;
  }

  private void convertPortalUserProcessToUserProperty(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties, DatabaseMigrationContext context) throws SQLException
  {
    var userFavoriteProcessMap = new HashMap<Long, String>();
    for (var property : dbProperties)
    {
      try
      {
        // An unparsable value throws IOException, which is logged below, and only that property is
        // skipped.
        var userProcess = CustomPropertyConversionUtil.jsonValueToEntity(property.value, UserProcess.class);
        if (userProcess.userId == null)
        {
          // Only a missing id triggers a lookup by user name; a user whose name is unknown is
          // skipped.
          var userId = findUserIdByUserName(context.connection(), userProcess.userName);
          if (userId != null)
          {
            userProcess.userId = userId.longValue();
          }
          if (userProcess.userId == null)
          {
            continue;
          }
        }
        // The raw JSON text is stored, so an id found by name lookup is used only as the map key
        // and is not written into the value.
        var values = property.value;
        if (userFavoriteProcessMap.containsKey(userProcess.userId))
        {
          // Example: values "{a}" then "{b}" for the same user become "{a},{b}", which
          // insertToUserProperty wraps as "[{a},{b}]".
          values = userFavoriteProcessMap.get(userProcess.userId) + COMMA + values;
        }
        userFavoriteProcessMap.put(userProcess.userId, values);
      }
      catch (IOException ex)
      {
        LOGGER.error("Could not convert custom property " + property.name, ex);
      }
    }
    insertToUserProperty(userFavoriteProcessMap, context, GlobalVariable.FAVORITE_PROCESSES.key);
  }

  private void insertToUserProperty(Map<Long, String> userPropertyMap, DatabaseMigrationContext ctx, String propertyName) throws SQLException
  {
    var connection = ctx.connection();
    // Saved so the finally block can put the connection back in its original mode.
    var autoCommit = connection.getAutoCommit();
    try
    {
      turnOffAutoCommit(connection);
      // The key is fetched lazily on the first existing user, so no max query runs when nothing is
      // inserted.
      Long userPropertyId = null;
      try (var insertIwaUserPropertyStmt = ctx.prepareStatement("INSERT INTO IWA_UserProperty VALUES (?, ?, ?, ?)"))
      {
        for (var userId : userPropertyMap.keySet())
        {
          if (userId == null)
          {
            continue;
          }
          // Ids with no row in IWA_User get no property row and consume no key.
          try ( var userStmt = ctx.prepareStatement("SELECT * FROM IWA_User WHERE UserId = ?"); )
          {
            userStmt.setLong(1, userId);
            var user = userStmt.executeQuery();
            if (user.next())
            {
              if (userPropertyId == null)
              {
                userPropertyId = getNextUserPropertyKey(connection);
              }
              // Brackets turn the comma-joined objects into a JSON array.
              String propertyValue = "[" + userPropertyMap.get(userId) + "]";
              insertIwaUserPropertyStmt.setLong(1, userId);
              insertIwaUserPropertyStmt.setLong(2, userPropertyId);
              insertIwaUserPropertyStmt.setString(3, propertyName);
              insertIwaUserPropertyStmt.setString(4, propertyValue);
              insertIwaUserPropertyStmt.addBatch();
              // Keys are consecutive from the first one; example: a max of 41 gives 42, 43, and so
              // on for the next users.
              userPropertyId++;
            }
          }
        }
        // All rows go to the database in one batch after the loop.
        insertIwaUserPropertyStmt.executeBatch();
      }
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
    finally
    {
      // When the saved mode was on, switching it back commits the batch, because JDBC commits an
      // open transaction when auto-commit is turned on.
      connection.setAutoCommit(autoCommit);
    }
  }

  private void turnOffAutoCommit(Connection connection) throws SQLException
  {
    if (connection.getAutoCommit())
    {
      connection.setAutoCommit(false);
    }
  }

  private Long getNextUserPropertyKey(Connection connection) throws SQLException
  {
    try (var maxPropertyStmt = connection.createStatement())
    {
      var maxId = maxPropertyStmt.executeQuery("SELECT max(UserPropertyId) FROM IWA_UserProperty");
      if (maxId.next())
      {
        // MAX always yields one row; on an empty table it is SQL NULL, getInt returns 0 and the
        // key becomes 1.
        return Long.valueOf((maxId.getInt(1)) + 1);
      }
      return 1L;
    }
  }

  private Integer findUserIdByUserName(Connection connection, String userName) throws SQLException
  {
    try (var userStmt = connection.prepareStatement("SELECT UserId FROM IWA_User WHERE Name = ?");)
    {
      userStmt.setString(1, userName);
      var result = userStmt.executeQuery();
      // Only the first matching row is used, and null is returned when no user has that name.
      return result.next() ? result.getInt(1) : null;
    }
  }

  private void convertPortalThirdPartyAppToJson(DatabaseMigrationContext context, List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties)
  {
    Map<String, String> thirdPartyApps = toPortalCustomApplication(dbProperties);
    // Writes one JSON file per application named in the map.
    convertPropertiesToJson(context, thirdPartyApps, GlobalVariable.THIRD_PARTY_FILE);
  }

  private Path getApplicationDirectory(DatabaseMigrationContext ctx, String appName)
  {
    return ctx.configWriter().appDir().resolve(appName);
  }

  private String extractAppName(String configKey)
  {
    // Example: "Applications.system." loses its prefix to become "system.", and the part before
    // the first dot, "system", is returned.
    String keyWithoutPrefix = StringUtils.removeStart(configKey, "Applications.");
    return StringUtils.substringBefore(keyWithoutPrefix, DELIMITER);
  }

  private Map<String, String> toPortalCustomApplication(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties)
  {
    var applicationThirdPartyMap = new HashMap<String, String>();
    for (var property : dbProperties)
    {
      // The application name comes from configPrefix, which toDbProperty builds from the row's
      // application id.
      var appName = extractAppName(property.configPrefix);
      var values = property.value;
      // Data of the "system" application is cloned to all portal applications.
      if (SYSTEM_APPLICATION_NAME.equalsIgnoreCase(appName) && mustCloneData)
      {
        for (var cloneAppName : applicationNameList)
        {
          if (applicationThirdPartyMap.containsKey(cloneAppName))
          {
            // A clone is appended after values already collected for that application, keeping row
            // order.
            applicationThirdPartyMap.put(cloneAppName, applicationThirdPartyMap.get(cloneAppName) + COMMA + property.value);
          }
          else
          {
            applicationThirdPartyMap.put(cloneAppName, property.value);
          }
        }
      }
      // Data of any other application is collected per application.
      if (!SYSTEM_APPLICATION_NAME.equalsIgnoreCase(appName))
      {
        if (applicationThirdPartyMap.containsKey(appName))
        {
          values = applicationThirdPartyMap.get(appName) + COMMA + values;
        }
        applicationThirdPartyMap.put(appName, values);
      }
    }
    return applicationThirdPartyMap;
  }

  private void convertPortalExternalLink(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties, DatabaseMigrationContext context) throws SQLException
  {
    var applicationExternalLinkMap = new HashMap<String, String>();
    var userExternalLinkMap = new HashMap<Long, String>();
    for (var dbProperty : dbProperties)
    {
      try
      {
        var externalLink = CustomPropertyConversionUtil.jsonValueToEntity(dbProperty.value, ExternalLink.class);
        String values = dbProperty.value;
        // case - public external link.
        if (externalLink.isPublic)
        {
          String appName = extractAppName(dbProperty.configPrefix);
          // External links of the "system" application are cloned to all portal applications.
          if (SYSTEM_APPLICATION_NAME.equalsIgnoreCase(appName) && mustCloneData)
          {
            for (String cloneAppName : applicationNameList)
            {
              if (applicationExternalLinkMap.containsKey(cloneAppName))
              {
                applicationExternalLinkMap.put(cloneAppName, applicationExternalLinkMap.get(cloneAppName) + COMMA + dbProperty.value);
              }
              else
              {
                applicationExternalLinkMap.put(cloneAppName, dbProperty.value);
              }
            }
          }
          // External links of any other application are collected per application.
          if (!SYSTEM_APPLICATION_NAME.equalsIgnoreCase(appName))
          {
            if (applicationExternalLinkMap.containsKey(appName))
            {
              values = applicationExternalLinkMap.get(appName) + COMMA + values;
            }
            applicationExternalLinkMap.put(appName, values);
          }
        }
        else // case - private external link.
        {
          // The creator name is looked up only when no creator id is present in the JSON.
          if (externalLink.creatorId == null)
          {
            var userId = findUserIdByUserName(context.connection(), externalLink.creator);
            if (userId != null)
            {
              externalLink.creatorId = userId.longValue();
            }
            // This check is on the creator name; if the name is set but the lookup finds nobody,
            // the link is filed under a null key, which insertToUserProperty skips.
            if (externalLink.creator == null)
            {
              continue;
            }
          }
          if (userExternalLinkMap.containsKey(externalLink.creatorId))
          {
            // Links of one creator are comma-joined in row order.
            values = userExternalLinkMap.get(externalLink.creatorId) + COMMA + values;
          }
          userExternalLinkMap.put(externalLink.creatorId, values);
        }
      }
      catch (IOException ex)
      {
        LOGGER.error("Could not convert custom property " + dbProperty.name, ex);
      }
    }
    // File output runs before the database insert, so a write failure stops the job before any
    // private links are inserted.
    convertPropertiesToJson(context, applicationExternalLinkMap, GlobalVariable.EXTERNAL_LINK_FILE);
    insertToUserProperty(userExternalLinkMap, context, GlobalVariable.EXTERNAL_LINK.key);
  }

  private void convertPropertiesToJson(DatabaseMigrationContext ctx, Map<String, String> appProperties, GlobalVariable variable)
  {
    for (Map.Entry<String, String> entry : appProperties.entrySet())
    {
      final var appName = entry.getKey();
      // Each application's comma-joined objects become one JSON array.
      final var json = "[" + entry.getValue() + "]";
      var appDir = getApplicationDirectory(ctx, appName);
      var file = appDir.resolve(variable.key + ".json");
      try
      {
        // Creates the application folder when it is missing, so the write below does not fail on a
        // new directory.
        if (!Files.exists(file.getParent()))
        {
          Files.createDirectories(file.getParent());
        }
        // Files.writeString with default options creates or truncates the file, so earlier content
        // is replaced.
        Files.writeString(file, json);
      }
      catch (IOException ex)
      {
        // The first failed write aborts the remaining applications, and run wraps the error into a
        // JobException.
        throw new RuntimeException("Could not write to file " + file, ex);
      }
    }
  }

  private void convertPortalSettingToYaml(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties)
  {
    for (var setting : toPortalGlobalSetting(dbProperties))
    {
      Object valueAsObject = setting.value;
      // Example: "42" becomes the number 42, while "abc" stays a String.
      if (NumberUtils.isCreatable(setting.value))
      {
        valueAsObject = NumberUtils.createNumber(setting.value);
      }
      // The boolean check runs after the number check; "TRUE" or "false" in any case becomes a
      // Boolean.
      if (BOOLEAN_PATTERN.matcher(setting.value).matches())
      {
        valueAsObject = BooleanUtils.toBoolean(setting.value);
      }
      // Existing config values are never overwritten.
      configWriter.writeIfNotSet(setting.key, valueAsObject);
    }
  }

  private List<GlobalSetting> toPortalGlobalSetting(List<AbstractPropertiesToYamlConverterJob.DbProperty> dbProperties)
  {
    var globalSettings = new ArrayList<GlobalSetting>();
    for (var property : dbProperties)
    {
      try
      {
        var setting = CustomPropertyConversionUtil.jsonValueToEntity(property.value, GlobalSetting.class);
        // Only settings whose key names a GlobalVariable constant are kept; others are skipped
        // without logging.
        if (!EnumUtils.isValidEnum(GlobalVariable.class, setting.key))
        {
          continue;
        }
        var globalVariable = EnumUtils.getEnum(GlobalVariable.class, setting.key);
        // The key is rebuilt as the application prefix plus "Variables." plus the enum's key, for
        // example "Applications.Foo.Variables." followed by that key.
        setting.key = property.configPrefix + VARIABLES + globalVariable.key;
        boolean isSystemAppProperty = isSystemAppProperty(property);
        if (isSystemAppProperty && mustCloneData)
        {
          for (String cloneAppName : applicationNameList)
          {
            var cloneSetting = new GlobalSetting();
            cloneSetting.value = setting.value;
            // Each portal application gets its own copy with the same value under its own prefix.
            cloneSetting.key = "Applications." + cloneAppName + DELIMITER + VARIABLES
                + globalVariable.key;
            globalSettings.add(cloneSetting);
          }
        }
        // "system" settings are kept only through the clones above; without cloning they are
        // dropped.
        if (!isSystemAppProperty)
        {
          globalSettings.add(setting);
        }
      }
      catch (IOException ex)
      {
        LOGGER.error("Could not convert custom property " + property.name, ex);
      }
    }
    // Sorting by key, ignoring case, sets the order in which writeIfNotSet receives the settings.
    globalSettings.sort((s1, s2) -> StringUtils.compareIgnoreCase(s1.key, s2.key));
    return globalSettings;
  }

  public void convertNonPortalProperties(IConfigWriter writer, List<AbstractPropertiesToYamlConverterJob.DbProperty> nonPortalProperties)
  {
    for (var property : nonPortalProperties)
    {
      // The stored name is kept as-is under the application prefix, for example
      // "Applications.Foo." followed by the name.
      var key = property.configPrefix + property.name;
      writer.writeIfNotSet(key, property.value);
    }
  }

  private boolean isSystemAppProperty(AbstractPropertiesToYamlConverterJob.DbProperty property)
  {
    return SYSTEM_APPLICATION_NAME.equalsIgnoreCase(extractAppName(property.configPrefix));
  }

  @Override
  protected AbstractPropertiesToYamlConverterJob.DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    var name = result.getString("PropertyName");
    var value = result.getString("PropertyValue");
    var appPropertyId = result.getLong("ApplicationPropertyId");
    var appId = result.getLong("ApplicationId");
    // The prefix ends with a dot so extractAppName and the key builders can append names directly.
    var configPrefix = "Applications." + getApplicationName(appId) + DELIMITER;
    // Only portal-prefixed rows are counted, so an application with none never appears in
    // totalPropertiesByApp.
    if (StringUtils.startsWith(name, PortalConfig.PREFIX.key))
    {
      Long totalProperties = totalPropertiesByApp.get(appId);
      totalProperties = totalProperties != null ? totalProperties + 1L : 1L;
      totalPropertiesByApp.put(appId, totalProperties);
    }
    return new AbstractPropertiesToYamlConverterJob.DbProperty(name, value, configPrefix, appPropertyId);
  }

}
