/*
 * Migrates rows of the application property table into the new configuration. Rows are read once
 * in id order and counted per app, then split by name prefix into portal settings, third-party
 * apps, external links, user processes and plain properties. Portal settings and plain properties
 * go into the YAML config through writeIfNotSet. Third-party apps and public links become JSON
 * array files per application directory. User processes and private links become rows of the user
 * property table. System-app portal data is copied to each app owning a portal template library,
 * but only when cloning is decided on; instance fields hold one run's state.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00086.customappproperties;

import ch.veltavan.ivy.configuration.restricted.ConfigKey;
import ch.veltavan.ivy.engine.migration.ConfigWriter;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.ExternalLink;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.GlobalSetting;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.GlobalVariable;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.PortalConfig;
import ch.veltavan.ivy.persistence.db.convert85.CustomPropertyConversionUtil.UserProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

public class CustomApplicationPropertyConverterJob implements MigrationTask
{
  private static final long SYSTEM_APP_ID = 0;
  private static final String SYSTEM_APP_NAME = "system";
  /**
   * Names left out of the plain-property export; they are only checked for names without the
   * portal prefix.
   */
  private static final Set<String> BLACKLIST = Set.of("LastGrantedDefaultPermissionVersion", "JndiAAA.LastUpdateTime");
  private static final String COMMA = ",";
  /**
   * Root key for portal settings, with one child key per setting name.
   */
  private static final ConfigKey VAR = ConfigKey.create("Variables");
  /**
   * Used with matches(), so only a whole value of true or false in any case counts, not text
   * merely containing it.
   */
  private static final Pattern BOOLEAN_PATTERN = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);

  /**
   * Number of portal-prefixed rows per app, filled while rows are read; it decides whether system
   * data is cloned.
   */
  private Map<MigrationContext.App, Long> totalPropertiesByApp;
  /**
   * Names of apps owning a library whose id ends in :portalTemplate; these are the targets when
   * system-app data is cloned.
   */
  private List<String> applicationNameList;
  /**
   * Result of checkIfNeedToCloneData, read by every portal conversion step.
   */
  private boolean mustCloneData;
  private MigrationContext ctx;
  ConfigWriter configWriter;
  private MigrationContext.Apps apps;

  @Override
  public String name()
  {
    return "Export application properties from system database to ivy.yaml";
  }

  @Override
  public String description()
  {
    return "Moves custom application properites (mainly used by portal) to <code>ivy.yaml</code> in section <code>Variables</code>.";
  }

  @Override
  public int version()
  {
    return 86;
  }

  @Override
  public void run(MigrationContext context)
  {
    // Every field is reset here, so a run starts without state left from an earlier one.
    ctx = context;
    configWriter = ctx.configWriter();
    totalPropertiesByApp = new HashMap<>();
    applicationNameList = new ArrayList<>();
    apps = ctx.apps();

    try (var stmt = ctx.db().connection().createStatement())
    {
      // All rows are read before any conversion so that the per-app counts filled by toDbProperty
      // are complete before the clone decision; ordering by id keeps joined values in row order.
      try (var result = stmt.executeQuery("SELECT * FROM IWA_ApplicationProperty ORDER BY ApplicationPropertyId"))
      {
        var properties = new ArrayList<DbProperty>();
        while (result.next()) {
          properties.add(toDbProperty(result));
        }
        convertCustomProperties(properties);
      }
    }
    catch (Exception ex)
    {
      // Any failure in a step aborts the whole task with the cause attached.
      throw new RuntimeException("Failed to convert custom application properties to YAML", ex);
    }
  }

  /**
   * Prefixes are checked in a fixed order, so a name lands in the first group whose prefix it
   * starts with. A name with the portal prefix but none of the four sub-prefixes is dropped, as
   * are blacklisted names.
   */
  private void convertCustomProperties(List<DbProperty> dbProperties) throws SQLException
  {
    var settings = new ArrayList<DbProperty>();
    var thirdPartyApps = new ArrayList<DbProperty>();
    var externalLinks = new ArrayList<DbProperty>();
    var userProcesses = new ArrayList<DbProperty>();
    var nonPortalProperties = new ArrayList<DbProperty>();

    for (DbProperty property : dbProperties)
    {
      var name = property.name();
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
    // Must run after all rows are read and before the conversions, which read mustCloneData and
    // the app name list filled next.
    mustCloneData = checkIfNeedToCloneData();
    findPortalCustomizedApps();
    convertPortalSettingToYaml(settings);
    convertPortalThirdPartyAppToJson(thirdPartyApps);
    convertPortalExternalLink(externalLinks);
    convertPortalUserProcessToUserProperty(userProcesses);
    convertNonPortalProperties(nonPortalProperties);
  }

  /**
   * Adds an app's name once when any of its libraries has an id ending in :portalTemplate; the
   * break stops at the first match so one app is not added twice.
   */
  private void findPortalCustomizedApps() throws SQLException
  {
    try (var libraryStmt = ctx.db().prepareStatement("SELECT Id FROM IWA_Library WHERE ApplicationId = ?"))
    {
      ctx.log().info("Find portal customized app");
      for (var app : apps.all())
      {
        libraryStmt.setLong(1, app.id());
        try (ResultSet result = libraryStmt.executeQuery())
        {
          while (result.next()) {
            String id = result.getString(1);
            if (StringUtils.endsWith(id, ":portalTemplate"))
            {
              ctx.log().info("Found library with id="+id+" with app="+app.name());
              applicationNameList.add(app.name());
              break;
            }
          }
        }  
      }
      
    }
  }

  /**
   * Returns true when the system app is the only app with portal-prefixed rows, or when a
   * non-system app has a count below 1. For example {system=5} gives true, {system=5, crm=2} gives
   * false, and an empty map gives false.
   */
  private boolean checkIfNeedToCloneData()
  {
    for (Map.Entry<MigrationContext.App, Long> entry : totalPropertiesByApp.entrySet())
    {
      var appName = entry.getKey().name();
      var count = entry.getValue();
      if (isSystemApp(appName))
      {
        if (totalPropertiesByApp.size() == 1)
        {
          return true;
        }
      }
      else if (count < 1)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Groups user-process JSON values by user id. An entry without userId gets it looked up by user
   * name, and entries whose user cannot be found are skipped. Values for one user are joined with
   * commas in row order: {a} then {b} for user 7 gives {a},{b}, which insertToUserProperty wraps
   * as [{a},{b}].
   */
  private void convertPortalUserProcessToUserProperty(List<DbProperty> dbProperties) throws SQLException
  {
    var userFavoriteProcessMap = new HashMap<Long, String>();
    for (var property : dbProperties)
    {
      try
      {
        var userProcess = CustomPropertyConversionUtil.jsonValueToEntity(property.value(), UserProcess.class);
        if (userProcess.userId == null)
        {
          Integer userId = findUserIdByUserName(ctx.db().connection(), userProcess.userName);
          if (userId != null)
          {
            userProcess.userId = userId.longValue();
          }
          if (userProcess.userId == null)
          {
            continue;
          }
        }
        var values = property.value();
        if (userFavoriteProcessMap.containsKey(userProcess.userId))
        {
          values = userFavoriteProcessMap.get(userProcess.userId)+ COMMA + values;
        }
        userFavoriteProcessMap.put(userProcess.userId, values);
      }
      catch (IOException ex)
      {
        // A value that fails to parse is logged and skipped; the remaining rows are still
        // converted.
        ctx.log().error("Could not convert custom property "+property.name(), ex);
      }
    }
    insertToUserProperty(userFavoriteProcessMap, GlobalVariable.FAVORITE_PROCESSES.key);
  }

  /**
   * Writes one row per existing user; ids not found in IWA_User and the null key are skipped. The
   * property id is fetched as max+1 only once, on the first user found, then incremented per row:
   * a max of 41 gives 42, then 43.
   */
  private void insertToUserProperty(Map<Long, String> userPropertyMap, String propertyName) throws SQLException
  {
    var connection = ctx.db().connection();
    // The caller's auto-commit mode is saved so the finally block can restore it whatever happens.
    var autoCommit = connection.getAutoCommit();
    try
    {
      turnOffAutoCommit(connection);
      Long userPropertyId = null;      
      try (var insert = ctx.db().prepareStatement("INSERT INTO IWA_UserProperty VALUES (?, ?, ?, ?)"))
      {
        for (var userId : userPropertyMap.keySet())
        {
          if (userId == null)
          {
            continue;
          }
          try (var select = ctx.db().prepareStatement("SELECT * FROM IWA_User WHERE UserId = ?"))
          {
            select.setLong(1, userId);
            ResultSet user = select.executeQuery();
            if (user.next())
            {
              if (userPropertyId == null)
              {
                userPropertyId = getNextUserPropertyKey(connection);
              }
              var propertyValue = "[" + userPropertyMap.get(userId) + "]";
              insert.setLong(1, userId);
              insert.setLong(2, userPropertyId);
              insert.setString(3, propertyName);
              insert.setString(4, propertyValue);
              insert.addBatch();
              userPropertyId++;
            }
          }          
        }
        // Rows are sent in one batch; when auto-commit was on before, switching it back in finally
        // commits them under JDBC rules.
        insert.executeBatch();
      }
    }
    catch (SQLException ex)
    {
      // Rethrown unchecked so run reports it as a failed conversion.
      throw new RuntimeException(ex);
    }
    finally
    {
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

  /**
   * An aggregate max always returns one row; on an empty table it is NULL, which getInt reads as
   * 0, so numbering starts at 1.
   */
  private Long getNextUserPropertyKey(Connection connection) throws SQLException
  {
    try (Statement maxPropertyStmt = connection.createStatement())
    {
      ResultSet maxId = maxPropertyStmt.executeQuery("SELECT max(UserPropertyId) FROM IWA_UserProperty");
      return maxId.next() ? Long.valueOf(maxId.getInt(1) + 1) : Long.valueOf(1);
    }
  }

  /**
   * Returns the id of the first matching row, or null when no user has that name.
   */
  private Integer findUserIdByUserName(Connection connection, String userName) throws SQLException
  {
    try (var userStmt = connection.prepareStatement("SELECT UserId FROM IWA_User WHERE Name = ?"))
    {
      userStmt.setString(1, userName);
      ResultSet result = userStmt.executeQuery();
      return result.next() ? result.getInt(1) : null;
    }
  }

  private void convertPortalThirdPartyAppToJson(List<DbProperty> dbProperties)
  {
    var thirdPartyApps = toPortalCustomApplication(dbProperties);
    convertPropertiesToJson(thirdPartyApps, GlobalVariable.THIRD_PARTY_FILE);
  }

  private Path getApplicationDirectory(String appName)
  {
    return configWriter.configDir().resolve("applications")
            .resolve(appName);
  }

  /**
   * Joins raw JSON values per target app with commas. A system-app value is appended to every
   * portal app only when cloning; otherwise it is dropped. Other values go to their own app. With
   * cloning, a system value followed by an own value for portal app crm gives sys,own for crm.
   */
  private Map<String, String> toPortalCustomApplication(List<DbProperty> dbProperties)
  {
    var applicationThirdPartyMap = new HashMap<String, String>();
    for (var property : dbProperties)
    {
      var appName = property.app();
      var values = property.value();

      if (isSystemApp(appName) && mustCloneData)
      {
       for(var cloneAppName : applicationNameList)
       {
         if(applicationThirdPartyMap.containsKey(cloneAppName))
         {
           applicationThirdPartyMap.put(cloneAppName, applicationThirdPartyMap.get(cloneAppName) + COMMA + property.value());
         }
         else
         {
           applicationThirdPartyMap.put(cloneAppName, property.value());
         }
       }
      }

      if (!isSystemApp(appName))
      {
        if(applicationThirdPartyMap.containsKey(appName))
        {
          values = applicationThirdPartyMap.get(appName)+ COMMA + values;
        }
        applicationThirdPartyMap.put(appName, values);
      }
    }
    return applicationThirdPartyMap;
  }

  /**
   * Splits links by visibility. Public links are joined per app like third-party apps and written
   * as JSON files. Private ones are joined per creator id and stored as user properties.
   */
  private void convertPortalExternalLink(List<DbProperty> dbProperties) throws SQLException
  {
    var applicationExternalLinkMap = new HashMap<String, String>();
    var userExternalLinkMap = new HashMap<Long, String>();
    
    for (var dbProperty : dbProperties)
    {
      try
      {
        var externalLink = CustomPropertyConversionUtil.jsonValueToEntity(dbProperty.value(), ExternalLink.class);
        var values = dbProperty.value();
        if (externalLink.isPublic)
        {
          var appName = dbProperty.app();
          if (isSystemApp(appName) && mustCloneData)
          {
            for(var cloneAppName : applicationNameList)
            {
              if(applicationExternalLinkMap.containsKey(cloneAppName))
              {
                applicationExternalLinkMap.put(cloneAppName, applicationExternalLinkMap.get(cloneAppName) + COMMA + dbProperty.value());
              }
              else
              {
                applicationExternalLinkMap.put(cloneAppName, dbProperty.value());
              }      
            }
          }

          if (!isSystemApp(appName))
          {
            if(applicationExternalLinkMap.containsKey(appName))
            {
              values = applicationExternalLinkMap.get(appName)+ COMMA + values;
            }
            applicationExternalLinkMap.put(appName, values);
          }
        }
        else
        {
          // With no creatorId, the id is looked up by creator name. An entry is skipped only when
          // the name is null, so a name with no matching user leaves the id null; its value
          // collects under the null key, which insertToUserProperty skips.
          if (externalLink.creatorId == null)
          {
            Integer userId = findUserIdByUserName(ctx.db().connection(), externalLink.creator);
            if (userId != null)
            {
              externalLink.creatorId = userId.longValue();
            }
            if (externalLink.creator == null)
            {
              continue;
            }
          }
          
          if(userExternalLinkMap.containsKey(externalLink.creatorId))
          {
            values = userExternalLinkMap.get(externalLink.creatorId)+ COMMA + values;
          }
          userExternalLinkMap.put(externalLink.creatorId, values);
        }
      }
      catch (IOException ex)
      {
        ctx.log().error("Could not convert custom property "+dbProperty.name(), ex);
      }
    }
    convertPropertiesToJson(applicationExternalLinkMap, GlobalVariable.EXTERNAL_LINK_FILE);
    insertToUserProperty(userExternalLinkMap, GlobalVariable.EXTERNAL_LINK.key);
  }

  /**
   * Each app's joined values become one JSON array file at applications/<app>/<key>.json under the
   * config directory. Files.writeString replaces an existing file, and the first write error stops
   * the remaining apps.
   */
  private void convertPropertiesToJson(Map<String, String> appProperties, GlobalVariable variable)
  {
    for (var entry : appProperties.entrySet())
    {
      var appName = entry.getKey();
      var json = "[" + entry.getValue() + "]";
      var appDir = getApplicationDirectory(appName);
      var file = appDir.resolve(variable.key + ".json");
      try
      {
        if (!Files.exists(file.getParent()))
        {
          Files.createDirectories(file.getParent());
        }
        Files.writeString(file, json);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Could not write to file " + file, ex);
      }
    }
  }

  /**
   * Turns each setting value into a typed value: numeric text becomes a Number, true or false in
   * any case becomes a Boolean, and anything else stays text. For example 30 gives a number and
   * TRUE gives true; each is written under Variables.<name> for its app.
   */
  private void convertPortalSettingToYaml(List<DbProperty> dbProperties)
  {
    for (var setting : toPortalGlobalSetting(dbProperties))
    {
      Object valueAsObject = setting.value();
      if (NumberUtils.isCreatable(setting.value()))
      {
        valueAsObject = NumberUtils.createNumber(setting.value());
      }
      else if (BOOLEAN_PATTERN.matcher(setting.value()).matches())
      {
        valueAsObject = BooleanUtils.toBoolean(setting.value());
      }

      ConfigWriter.Write.Builder write = ConfigWriter.Write.create()
              .app(setting.app())
              .key(VAR.append(setting.name()))
              .value(valueAsObject);
      configWriter.writeIfNotSet(write);
    }
  }

  /**
   * Keeps only settings whose JSON key names a GlobalVariable constant and renames them to that
   * constant's key. System settings are cloned to each portal app when cloning is on; others stay
   * with their own app. The stable sort orders by name ignoring case and keeps row order among
   * equal names.
   */
  private List<DbProperty> toPortalGlobalSetting(List<DbProperty> dbProperties)
  {
    var globalSettings = new ArrayList<DbProperty>();
    for (DbProperty property : dbProperties)
    {
      try
      {
        var setting = CustomPropertyConversionUtil.jsonValueToEntity(property.value(), GlobalSetting.class);
        if (EnumUtils.isValidEnum(GlobalVariable.class, setting.key))
        {
          GlobalVariable globalVariable = (GlobalVariable) EnumUtils.getEnum(GlobalVariable.class, setting.key);

          boolean isSystemAppProperty = isSystemApp(property.app());
          
          if(isSystemAppProperty && mustCloneData)
          {
            for(var cloneAppName : applicationNameList)
            {
              DbProperty newDbProperty = DbProperty.create()
                      .app(cloneAppName)
                      .name(globalVariable.key)
                      .value(setting.value)
                      .toDbProperty();
              globalSettings.add(newDbProperty);
            }
          }

          if(!isSystemAppProperty)
          {
            DbProperty newDbProperty = DbProperty.create()
                      .app(property.app())
                      .name(globalVariable.key)
                      .value(setting.value)
                      .toDbProperty();
              globalSettings.add(newDbProperty);
          }
        }
      }
      catch (IOException ex)
      {
        ctx.log().error("Could not convert custom property "+property.name(), ex);
      }
    }
    globalSettings.sort((s1, s2) -> StringUtils.compareIgnoreCase(s1.name(), s2.name()));
    return globalSettings;
  }

  /**
   * Uses each plain property's name directly as the config key for its app, without the Variables
   * root.
   */
  void convertNonPortalProperties(List<DbProperty> properties)
  {
    for(var property :properties)
    {
      ConfigWriter.Write.Builder write = ConfigWriter.Write.create()
              .app(property.app())
              .key(property.name())
              .value(property.value());
      configWriter.writeIfNotSet(write);
    }
  }

  private boolean isSystemApp(String name)
  {
    return SYSTEM_APP_NAME.equalsIgnoreCase(name);
  }

  /**
   * Maps one row to a DbProperty and, as a side effect, counts portal-prefixed rows per app for
   * checkIfNeedToCloneData. App id 0 with no known name is named system so isSystemApp recognises
   * it.
   */
  private DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    var name = result.getString("PropertyName");
    var value = result.getString("PropertyValue");
    var appId = result.getLong("ApplicationId");
    var appName = apps.nameOf(appId);
    if (appId == SYSTEM_APP_ID && StringUtils.isEmpty(appName))
    {
      appName = SYSTEM_APP_NAME;
    }
    var app = new MigrationContext.App(appId, appName);

    if (StringUtils.startsWith(name, PortalConfig.PREFIX.key)) {
      Long totalProperties = totalPropertiesByApp.getOrDefault(app, 0l);
      totalPropertiesByApp.put(app, ++totalProperties);
    }
    // Only the first 30 characters of the value are logged.
    ctx.log().info("App Property: name='" + name + "' value='" + StringUtils.truncate(value, 30) + "' appId='" + appId + "' app='" + appName + "'");
    return DbProperty.create()
            .name(name)
            .value(value)
            .app(appName)
            .toDbProperty();
  }
}
