/*
 * Moves property rows from a database table into the YAML configuration and then removes the moved
 * rows. run first obtains the config writer from the subclass, reads every row of the subclass's
 * table into DbProperty objects, lets convert decide which ones were written, and deletes exactly
 * those through deleteFromDb. Rows that convert does not return stay in the database. The
 * application id-to-name map is filled only when a subclass calls loadApplications.
 */
package ch.veltavan.ivy.persistence.db.convert;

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
 * Converts properties from the database to the yaml configuration
 * while deleting the converted properties from the database
 *
 */
public abstract class AbstractPropertiesToYamlConverterJob extends DatabaseMigration
{
  /**
   * Empty until loadApplications runs; getApplicationName depends on it being filled first.
   */
  protected Map<Long, String> applications = new HashMap<>();
  protected IConfigWriter configWriter;

  protected AbstractPropertiesToYamlConverterJob(String name)
  {
    super(name);
  }

  protected abstract IConfigWriter evaluateConfigWriter(DatabaseMigrationContext ctx);

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    // The writer must be set before convert runs, since it is passed on from this field.
    this.configWriter = evaluateConfigWriter(ctx);

    String query = "SELECT * FROM " + getTableName();
    ctx.log().info(query);
    try (Statement stmt = ctx.createStatement();
            ResultSet result = stmt.executeQuery(query))
    {
      List<DbProperty> dbProperties = new ArrayList<>();
      // All rows are read into memory before any are converted or deleted, so deletions do not
      // disturb the open result set.
      while (result.next())
      {
        dbProperties.add(toDbProperty(result));
      }

      ctx.log().info("Found " + dbProperties.size() + " records in " + getTableName());

      List<DbProperty> convertDbProperties = convert(configWriter, dbProperties);
      // Only the properties returned by convert are deleted, so failed or skipped ones are kept.
      deleteConvertedProperties(convertDbProperties, ctx);
    }
  }

  protected void deleteConvertedProperties(List<DbProperty> convertDbProperties, DatabaseMigrationContext ctx)
  {
    convertDbProperties.forEach(dbProp -> deleteFromDb(ctx, dbProp));
  }

  protected abstract void deleteFromDb(DatabaseMigrationContext ctx, DbProperty dbProperty);

  protected abstract List<DbProperty> convert(IConfigWriter configWriter, List<DbProperty> dbProperties);

  protected abstract DbProperty toDbProperty(ResultSet result) throws SQLException;

  protected abstract String getTableName();

  protected abstract String getCsvFile();

  protected void loadApplications(DatabaseMigrationContext ctx) throws JobException
  {
    applications = ConverterConfigUtil.apps(ctx);
  }

  protected String getApplicationName(long appId)
  {
    // Returns null for an unknown id or when applications were never loaded.
    return applications.get(appId);
  }

  /**
   * One property row; values are trimmed on creation, and ids not supplied by a constructor are
   * -1.
   */
  public static class DbProperty
  {
    public final String configPrefix;

    public final String name;
    public final String value;

    public final long applicationPropertyId;
    public final long envPropertyId;

    public final boolean isEncrypted;

    public DbProperty(String name, String value, String configPrefix, long applicationPropertyId)
    {
      this(name, value, false, applicationPropertyId, configPrefix);
    }

    public DbProperty(String name, String value, String configPrefix, long applicationPropertyId, long envPropertyId)
    {
      this(name, value, false, applicationPropertyId, envPropertyId, configPrefix);
    }

    public DbProperty(String name, String value, boolean isEncrypted)
    {
      // Used for properties with no application or environment row: both ids are -1 and the prefix
      // is empty.
      this(name, value, isEncrypted, -1, "");
    }

    public DbProperty(String name, String value, boolean isEncrypted, long applicationPropertyId, String configPrefix)
    {
      this(name, value, isEncrypted, applicationPropertyId, -1L, configPrefix);
    }

    public DbProperty(String name, String value, boolean isEncrypted, long applicationPropertyId, long envPropertyId, String configPrefix)
    {
      this.name = name;
      // Surrounding whitespace is removed; a null value stays null.
      this.value = StringUtils.trim(value);
      this.isEncrypted = isEncrypted;
      this.applicationPropertyId = applicationPropertyId;
      this.envPropertyId = envPropertyId;
      this.configPrefix = configPrefix;
    }

    @Override
    public String toString()
    {
      // E.g. name "mail.host" with value "smtp" gives "mail.host=smtp".
      return this.name + "=" + this.value;
    }
  }
}
