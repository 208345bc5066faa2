/*
 * Migrates rows of the IWA_ApplicationProperty table into application configuration through the
 * superclass's generic migration flow. run loads the applications before handing control to the
 * superclass. Each row becomes a DbProperty through toDbProperty, is converted by
 * ApplicationPropertiesToYamlConverter, and is written with the context's legacy config writer.
 * Migrated rows are then removed one by one through deleteFromDb.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ApplicationPropertiesToYamlConverterJob
    extends AbstractPropertiesToYamlConverterJob
{
  private static final String APPLICATION_PROPERTIES_TO_YAML_CSV = "ApplicationPropertiesToYaml.csv";
  private static final String APPLICATION_TABLE = "IWA_ApplicationProperty";

  public ApplicationPropertiesToYamlConverterJob()
  {
    super("Export application properties from system database to ivy.yaml");
  }

  @Override
  protected void deleteFromDb(DatabaseMigrationContext ctx, DbProperty dbProp)
  {
    // Rows are deleted by their primary id, so each call removes at most the one row the
    // DbProperty was read from.
    var deleteFromWhere = "DELETE FROM " + APPLICATION_TABLE + " WHERE ";
    try
    {
      try (PreparedStatement stmt = ctx.prepareStatement(deleteFromWhere + "ApplicationPropertyId = ?"))
      {
        stmt.setLong(1, dbProp.applicationPropertyId);
        ctx.log().info(stmt.toString());
        var r = stmt.executeUpdate();
        ctx.log().info("Deleted " + r + " records");
      }
    }
    catch (SQLException ex)
    {
      // The overridden signature declares no checked exceptions, so a SQLException is rethrown
      // unchecked and ends the migration.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public int version()
  {
    return 53;
  }

  @Override
  protected IConfigWriter evaluateConfigWriter(DatabaseMigrationContext ctx)
  {
    return ctx.legacyConfigWriter();
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    this.loadApplications(ctx);
    // The applications are loaded first, before the superclass reads any rows.
    super.run(ctx);
  }

  @Override
  protected DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    // The config prefix picks the target configuration in ConfigWriter, which routes keys starting
    // with "Applications." to an app config and any other key to the system config. For example,
    // PropertyName "JndiUrl" of app "demo" gets "SecuritySystems.demo.", and "Foo" gets
    // "Applications.demo.".
    return new DbProperty(result.getString("PropertyName"), result.getString("PropertyValue"),
            getConfigPrefix(result.getString("PropertyName")) + getApplicationName(result.getLong("ApplicationId")) + ".",
            result.getLong("ApplicationPropertyId") );
  }

  private static String getConfigPrefix(String name)
  {
    // StringUtils.startsWith is null-safe, so a null name yields "Applications.".
    return StringUtils.startsWith(name, "Jndi") ? "SecuritySystems." : "Applications.";
  }

  @Override
  protected List<DbProperty> convert(IConfigWriter writer, List<DbProperty> dbProperties)
  {
    return new ApplicationPropertiesToYamlConverter(dbProperties).convertDbProperties(writer);
  }

  @Override
  public String getTableName()
  {
    return APPLICATION_TABLE;
  }

  @Override
  public String getCsvFile()
  {
    return APPLICATION_PROPERTIES_TO_YAML_CSV;
  }
}
