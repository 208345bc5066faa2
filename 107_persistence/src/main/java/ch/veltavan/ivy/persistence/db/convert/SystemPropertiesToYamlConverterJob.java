/*
 * Supplies the system-property-table details for a base properties-to-YAML converter job. It turns
 * each row into a DbProperty, sends converted values to the context's legacy config writer, and
 * deletes a property by name once it is handled. It also names the table and the CSV file that the
 * base job asks for.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Migrates selected system properties to Yaml file
 *
 */
public class SystemPropertiesToYamlConverterJob extends AbstractPropertiesToYamlConverterJob
{
  private static final String SYSTEM_PROPERTIES_TO_YAML_CSV = "SystemPropertiesToYaml.csv";

  public static final String SYSTEM_PROPERTY_TABLE = "IWA_SystemProperty";

  public SystemPropertiesToYamlConverterJob()
  {
    super("Exports system properties from system database to ivy.yaml");
  }

  @Override
  protected IConfigWriter evaluateConfigWriter(DatabaseMigrationContext ctx)
  {
    return ctx.legacyConfigWriter();
  }

  @Override
  public int version()
  {
    return 53;
  }

  @Override
  protected void deleteFromDb(DatabaseMigrationContext ctx, DbProperty dbProp)
  {
    // Only the property name identifies a row, so it is bound as a parameter rather than joined
    // into the SQL text.
    String sql = "DELETE FROM " + SYSTEM_PROPERTY_TABLE + " WHERE ";
    try
    {
      sql += "PropertyName = ?";

      try(PreparedStatement st = ctx.prepareStatement(sql))
      {
        st.setString(1, dbProp.name);
        ctx.log().info(st.toString());
        // Every row whose PropertyName matches is removed, so duplicate names all go in one call,
        // and the logged count can be 0 or more.
        int updates = st.executeUpdate();
        ctx.log().info("Deleted " + updates + " records");
      }
    }
    catch (SQLException ex)
    {
      // The overridden method declares no checked exceptions, so the SQLException is wrapped
      // unchecked and stops the job.
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected List<DbProperty> convert(IConfigWriter writer, List<DbProperty> dbProperties)
  {
    return new SystemPropertiesToYamlConverter(dbProperties).convertDbProperties(writer);
  }

  @Override
  protected DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    return new DbProperty(result.getString("PropertyName"), result.getString("PropertyValue"),
            isEncrypted(result.getString("IsEncrypted")));
  }

  private static boolean isEncrypted(String isEncrypted)
  {
    // Both boolean text and a numeric flag count as encrypted, e.g. "TRUE" or "1" give true, while
    // "0", "false" or null give false.
    return Boolean.parseBoolean(isEncrypted) || "1".equals(isEncrypted);
  }

  @Override
  public String getTableName()
  {
    return SYSTEM_PROPERTY_TABLE;
  }

  @Override
  public String getCsvFile()
  {
    return SYSTEM_PROPERTIES_TO_YAML_CSV;
  }
}
