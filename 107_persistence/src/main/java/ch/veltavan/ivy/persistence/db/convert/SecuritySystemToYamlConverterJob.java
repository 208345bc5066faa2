/*
 * Migration step 53 moves directory-service settings out of the database into the legacy config
 * writer. It reads the content id, then builds one property list per row of the security-system
 * table, keeping only Active Directory and Novell eDirectory rows. For each list it stores the
 * provider flag and application id in fields, and runs the parent job, whose hooks overridden here
 * read those fields. It then writes the security system's own settings, links the application to
 * it and deletes the table row. The fields are overwritten per list, so each parent run sees only
 * the current application.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;
import ch.veltavan.job.JobException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * @see AbstractPropertiesToYamlConverterJob
 */
public class SecuritySystemToYamlConverterJob extends AbstractPropertiesToYamlConverterJob {

  private static final String SECURITY_SYSTEM_TABLE = "IWA_ExternalNamingAndDirectory";
  private static final String APPLICATION_TABLE = "IWA_ApplicationProperty";
  /**
   * Both fields are set in convertAndDeleteSecuritySystem before super.run and describe the
   * security system currently being migrated.
   */
  private boolean isMsAD;
  private long applicationId;

  public SecuritySystemToYamlConverterJob() {
    super("Export security systems to ivy.yaml");
  }

  @Override
  protected IConfigWriter evaluateConfigWriter(DatabaseMigrationContext ctx) {
    return ctx.legacyConfigWriter();
  }

  @Override
  public int version() {
    return 53;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception { 
    // The writer and the loaded applications must be in place before rows are read.
    // getDbProperties resolves config prefixes through getApplicationName and the writer's system
    // config.
    this.configWriter = evaluateConfigWriter(ctx);
    loadApplications(ctx);
    Connection connection = ctx.connection();
    String contentId = getContentId(connection);
    ctx.log().info("Read content id from system database " + contentId);
    String query = "SELECT * FROM " + SECURITY_SYSTEM_TABLE;
    ctx.log().info(query);
    try (Statement stmt = ctx.createStatement()) {
      try (ResultSet result = stmt.executeQuery(query)) {
        // All rows are collected before any conversion starts, so the later delete statements do
        // not run against the table while its rows are still being fetched.
        List<List<DbProperty>> dbProperties = new ArrayList<>();
        while (result.next()) {
          // Rows from other providers come back as empty lists and are skipped later.
          dbProperties.add(getDbProperties(result, contentId));
        }
        for (var secSystem : dbProperties) {
          convertAndDeleteSecuritySystem(ctx, secSystem);
        }
      }
    } catch (SQLException ex) {
      throw new JobException(ex);
    }
  }

  /**
   * Any SQL error yields "0". When the property row is missing, result.next() is false and
   * getString throws SQLException, so that case also yields "0".
   */
  private static String getContentId(Connection connection) {
    try (PreparedStatement stmt =
        connection.prepareStatement("SELECT PropertyValue FROM IWA_SystemProperty WHERE PropertyName='Internal.Content.Id'")) {
      try (ResultSet result = stmt.executeQuery()) {
        result.next();
        return result.getString("PropertyValue");
      }
    } catch (SQLException e) {
      return "0";
    }
  }

  private void convertAndDeleteSecuritySystem(DatabaseMigrationContext context, List<DbProperty> secSystem) throws Exception {
    // An empty list comes from an unsupported provider: nothing is converted or deleted, so its
    // row stays in the table.
    if (secSystem.isEmpty()) {
      return;
    }
    // These must be set before super.run, because getTableName reads applicationId and convert
    // reads isMsAD.
    this.isMsAD = isMsAD(secSystem);
    this.applicationId = getApplicationId(secSystem);
    super.run(context);
    new SecuritySystemToYamlConverter(secSystem).convertDbProperties(configWriter);
    setSecuritySystemForApplicationInYaml(secSystem);
    // Deletion comes last, so if any earlier step throws, the security-system row is left in
    // place.
    deleteJndiTableFromDb(context);
  }

  /**
   * Resolves the application name from the ApplicationId entry and writes
   * "Applications.<name>.SecuritySystem" with the security system's name. That name is either an
   * already configured mapping or the application name itself. Example: application 5 named "hr"
   * with no mapping writes "hr". A null name lookup leaves the Optional empty, so nothing is
   * written.
   */
  private void setSecuritySystemForApplicationInYaml(List<DbProperty> secSystem) {
    Optional<String> appName = secSystem.stream()
            .filter(sec -> StringUtils.equals("ApplicationId", sec.name))
            .findFirst()
            .map(sec -> getApplicationName(Integer.parseInt(sec.value)));
    if (appName.isPresent()) {
      Optional<String> securitySystemName = secSystem.stream()
              .filter(sec -> StringUtils.equals("ApplicationId", sec.name))
              .findFirst()
              .map(sec -> getSecuritySystemPrefixName(Integer.parseInt(sec.value)));
      if (securitySystemName.isPresent()) {
        String configKeyAppSecuritySystem = "Applications." + appName.get() + ".SecuritySystem";
        this.configWriter.writeIfNotSet(configKeyAppSecuritySystem, securitySystemName.get());
      }
    }
  }

  private void deleteJndiTableFromDb(DatabaseMigrationContext ctx) throws JobException {
    String deleteFromWhere = "DELETE FROM " + SECURITY_SYSTEM_TABLE + " WHERE ";
    // Removes every row of the security-system table with the current application id.
    try (PreparedStatement preparedStatement = ctx.prepareStatement(deleteFromWhere + "ApplicationId = ?")) {
      preparedStatement.setLong(1, applicationId);
      ctx.log().info(preparedStatement.toString());
      int updates = preparedStatement.executeUpdate();
      ctx.log().info("Deleted " + updates + " records");
    } catch (SQLException ex) {
      throw new JobException(ex);
    }
  }

  @Override
  protected void deleteFromDb(DatabaseMigrationContext ctx, DbProperty dbProp) {
    String deleteFromWhere = "DELETE FROM " + APPLICATION_TABLE + " WHERE ";
    try (PreparedStatement preparedStatement =
        ctx.prepareStatement(deleteFromWhere + "ApplicationPropertyId = ?")) {
      preparedStatement.setLong(1, dbProp.applicationPropertyId);
      ctx.log().info(preparedStatement.toString());
      int updates = preparedStatement.executeUpdate();
      ctx.log().info("Deleted " + updates + " records");
    } catch (SQLException ex) {
      // Wraps the SQLException unchecked because this override declares no checked exception.
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected List<DbProperty> convert(IConfigWriter writer, List<DbProperty> dbProperties) {
    // The isMsAD field, set for the current security system, selects the provider-dependent
    // values.
    return new SecuritySystemApplicationPropertiesToYamlConverter(dbProperties, isMsAD).convertDbProperties(writer);
  }

  /**
   * getDbProperties always adds an ApplicationId entry, so the 0 fallback only applies to lists
   * built elsewhere.
   */
  private static long getApplicationId(List<DbProperty> dbProperties) {
    return dbProperties.stream()
            .filter(p -> "ApplicationId".equals(p.name))
            .findFirst()
            .map(p -> Long.valueOf(p.value))
            .orElse(0L);
  }

  /**
   * Only the exact provider text matches, so Novell eDirectory rows give false.
   */
  private static boolean isMsAD(List<DbProperty> dbProperties) {
    return dbProperties.stream()
            .anyMatch(p -> "ProviderName".equals(p.name) && "Microsoft Active Directory".equals(p.value));
  }

  @Override
  protected DbProperty toDbProperty(ResultSet result) throws SQLException {
    return new DbProperty(result.getString("PropertyName"), result.getString("PropertyValue"),
            getSecuritySystemConfigPrefix(result.getLong("ApplicationId")), result.getLong("ApplicationPropertyId"));
  }

  @Override
  public String getTableName() {
    // The WHERE clause is appended to the table name so the parent's query covers only the current
    // application. Because applicationId is a long, only digits are inserted.
    return APPLICATION_TABLE + " WHERE ApplicationId = " + this.applicationId;
  }

  @Override
  public String getCsvFile() {
    return "";
  }

  /**
   * Returns an empty list for unsupported providers. UserPassword is flagged encrypted, so
   * PropertiesConverter decodes it using the "Internal.Content.Id" entry added here without an
   * application id or prefix.
   */
  private List<DbProperty> getDbProperties(ResultSet result, String contentId) throws SQLException {
    String provider = result.getString("ProviderName");
    if (!StringUtils.equals("Microsoft Active Directory", provider)
            && !StringUtils.equals("Novell eDirectory", provider)) {
      return Collections.emptyList();
    }
    List<DbProperty> dbProperties = new ArrayList<>();
    long appId = result.getLong("ApplicationId");
    String configPrefix = getSecuritySystemConfigPrefix(appId);
    dbProperties.add(new DbProperty("ApplicationId", String.valueOf(appId), false, appId, configPrefix));
    dbProperties.add(new DbProperty("ProviderName", result.getString("ProviderName"), false, appId, configPrefix));
    dbProperties.add(new DbProperty("ConnectionUrl", result.getString("ConnectionUrl"), false, appId, configPrefix));
    dbProperties.add(
            new DbProperty("AuthenticationKind", result.getString("AuthenticationKind"), false, appId, configPrefix));
    dbProperties.add(new DbProperty("UserName", result.getString("UserName"), false, appId, configPrefix));
    String password = result.getString("UserPassword");
    dbProperties.add(new DbProperty("UserPassword", password, true, appId, configPrefix));
    dbProperties.add(new DbProperty("Internal.Content.Id", contentId, false));
    dbProperties.add(new DbProperty("DefaultContext", result.getString("DefaultContext"), false, appId, configPrefix));
    dbProperties.add(new DbProperty("Flags", result.getString("Flags"), false, appId, configPrefix));
    return dbProperties;
  }

  /**
   * Example: application "hr" with no mapping gives "SecuritySystems.hr.", and one already mapped
   * to "corp" gives "SecuritySystems.corp.".
   */
  private String getSecuritySystemConfigPrefix(long appId) {
    return "SecuritySystems." + getSecuritySystemPrefixName(appId) + ".";
  }

  private String getSecuritySystemPrefixName(long appId) {
    String appName = getApplicationName(appId);
    // An existing application-to-security-system mapping in the system config wins. Otherwise the
    // application name is used.
    return configWriter.getSystemConfig().get("Applications." + appName + ".SecuritySystem").orElse(appName);
  }
}
