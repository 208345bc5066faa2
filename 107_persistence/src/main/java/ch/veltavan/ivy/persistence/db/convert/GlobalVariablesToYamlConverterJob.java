/*
 * Exports global variables from IWA_GlobalVariable into application YAML configuration, keyed by
 * application and, where known, by environment. run loads the application names and the
 * environment-id-to-name map before delegating to the inherited run, because configPrefix, called
 * from toDbProperty, reads both. convert writes every property itself and deleteFromDb does
 * nothing, so the rows stay in the database.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GlobalVariablesToYamlConverterJob extends AbstractPropertiesToYamlConverterJob
{

  private static final String GLOBAL_VAR_TABLE = "IWA_GlobalVariable";
  private Map<Long, String> envs = new HashMap<>();
  
  public GlobalVariablesToYamlConverterJob()
  {
    super("Export global variables from system database to app.yaml");
  }

  @Override
  protected IConfigWriter evaluateConfigWriter(DatabaseMigrationContext context)
  {
    return context.configWriter();
  }
  
  @Override
  public int version()
  {
    return 77;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception
  {
    loadApplications(ctx);
    envs = ConverterConfigUtil.envs(ctx);
    super.run(ctx);
  }
  
  @Override
  protected DbProperty toDbProperty(ResultSet result) throws SQLException
  {
    return new DbProperty(
            result.getString("Name"), 
            result.getString("Value"), 
            configPrefix(result), 
            result.getLong("GlobalVariableId"), 
            result.getLong("EnvironmentId"));
  }

  private String configPrefix(ResultSet result) throws SQLException
  {
    // E.g. application Demo with environment id 5 named Prod gives
    // Applications.Demo.Environment.Prod., while an unknown or blank environment name leaves just
    // Applications.Demo. as the prefix.
    var prefix = "Applications." + getApplicationName(result.getLong("ApplicationId")) + ".";
    var envName = envs.get(result.getLong("EnvironmentId"));
    if (StringUtils.isNotBlank(envName))
    {
      prefix += "Environment." +  envName + ".";
    }
    return prefix;
  }

  @Override
  protected List<DbProperty> convert(IConfigWriter writer, List<DbProperty> dbProperties)
  {
    dbProperties.stream()
      .forEach(p -> writer.writeIfNotSet(configKey(p), p.value));
    return List.of(); //all handled here!
  }

  private String configKey(DbProperty p)
  {
    return p.configPrefix + "Variables." + p.name;
  }

  @Override
  public String getTableName()
  {
    return GLOBAL_VAR_TABLE;
  }

  @Override
  protected void deleteFromDb(DatabaseMigrationContext ctx, DbProperty dbProp)
  {
    // entries stay in the database
  }

  @Override
  public String getCsvFile()
  {
    return null;
  }

}
