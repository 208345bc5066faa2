/*
 * Migrates database definitions from the old XML file databases.dbConfig into databases.yaml in
 * the project's config folder, plus one databases.yaml per environment folder. The shared
 * XmlConfigToYamlConverter reads the XML, creates the folders and deletes the old file. The
 * convert method gathers the configs, then writeDatabasesYaml writes the base file and groups
 * environment overrides by name. Each call to write serializes one YAML document and adds to the
 * moved counter.
 */
package ch.veltavan.ivy.database.internal.convert.v93;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.database.internal.convert.v93.xml.DatabaseConfig;
import ch.veltavan.ivy.database.internal.convert.v93.xml.Databaseconfigs;
import ch.veltavan.ivy.database.internal.convert.v93.xml.Property;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.config.xml.XmlConfigToYamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.YamlMap;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ExternalDatabasesToDatabasesYamlConverter implements ProjectConversion
{
  static final String CONFIG_YAML_FILE = "databases.yaml";
  static final String OLD_CONFIG_FILE = "databases.dbConfig";

  /**
   * Counts database entries written across the base file and every environment file. It is reset
   * in convert before each run, so two databases with one environment override each log 4.
   */
  private int moved;

  @Override
  public void convert(ProjectConversionContext context)
  {
    IProject project = EclipseProjectMapper.from(context.project());
    ProjectConversionLog log = context.log();
    try
    {
      XmlConfigToYamlConverter<Databaseconfigs> xml = new XmlConfigToYamlConverter<>(project, log, this,
              Databaseconfigs.class.getPackageName());
      Databaseconfigs dbConfigs = xml.collectXmlConfigs(OLD_CONFIG_FILE);
      IFolder configFolder = xml.createConfigFolder();
      IFile databasesYamlFile = configFolder.getFile(CONFIG_YAML_FILE);
      
      // With nothing to migrate, an empty databases.yaml is still written and the old file is
      // still removed.
      if (dbConfigs == null || dbConfigs.getDatabaseConfigs().isEmpty())
      {
        log.info("No External Databases found. Nothing to move.");
        EclipseResourceUtil.setContentUTF8(databasesYamlFile, "");
        xml.deleteOldConfigFile(OLD_CONFIG_FILE);
        return;
      }

      moved = 0;
      writeDatabasesYaml(dbConfigs, configFolder);
      log.info("Moved " + moved + " External Databases to config/databases.yaml");

      // The old file is deleted only after all YAML files are written, so a failure partway leaves
      // the XML source in place.
      xml.deleteOldConfigFile(OLD_CONFIG_FILE);
    }
    catch (Exception ex)
    {
      // Any failure, including from the XML reader or a file write, is rethrown unchecked with the
      // project attached.
      throw new RuntimeException("Failed to migrate External Database of " + project, ex);
    }
  }

  private void writeDatabasesYaml(Databaseconfigs dbConfigs, IFolder configFolder) throws Exception
  {
    Map<String, List<DatabaseConfig>> envDbConfigs = getEnvDbConfigs(dbConfigs);

    IFile databasesYamlFile = configFolder.getFile(CONFIG_YAML_FILE);
    write(databasesYamlFile, dbConfigs.getDatabaseConfigs());

    for (String env : envDbConfigs.keySet())
    {
      IFolder envConfigFolder = XmlConfigToYamlConverter.createEnvConfigFolder(configFolder, env);
      IFile databasesEnvYamlFile = envConfigFolder.getFile(CONFIG_YAML_FILE);

      write(databasesEnvYamlFile, envDbConfigs.get(env));
    }
  }

  /**
   * Groups the nested environment configs of all databases by their environment attribute. For
   * example, databases A and B that both hold a "test" override give {"test": [A-test, B-test]}.
   * The HashMap gives no fixed order of environments.
   */
  private static Map<String, List<DatabaseConfig>> getEnvDbConfigs(Databaseconfigs dbConfigs)
  {
    HashMap<String, List<DatabaseConfig>> envDbConfigs = new HashMap<>();
    
    for(DatabaseConfig dbConfig : dbConfigs.getDatabaseConfigs())
    {
      for(DatabaseConfig envDbConfig : dbConfig.getEnvironmentConfigs())
      {
        String env = envDbConfig.getEnvironment();

        List<DatabaseConfig> list = envDbConfigs.get(env);
        if (list == null)
        {
          list = new ArrayList<>();
        }
        list.add(envDbConfig);
        // The put is repeated on every pass, which also stores a list that was just created.
        envDbConfigs.put(env, list);
      }
    }

    return envDbConfigs;
  }

  private void write(IFile databasesYamlFile, List<DatabaseConfig> dbConfigs)
          throws Exception
  {
    NodeKey dbKey = NodeKey.of("Databases");
    // The document root is the "Databases" node, and each database becomes a child map named by
    // its name attribute.
    var doc = YamlDoc.forRoot(dbKey.first());

    for (DatabaseConfig dbConfig : dbConfigs)
    {
      YamlMap dbMap = new YamlMap(doc, dbKey.append(dbConfig.getName()));

      addDbConfigToYamlConfig(dbMap, dbConfig);
      moved++;
    }
      
    String yamlContent = new YamlWriter().serializeDoc(doc);
    EclipseResourceUtil.setContentUTF8(databasesYamlFile, yamlContent);
  }
  
  private static void addDbConfigToYamlConfig(YamlMap dbMap, DatabaseConfig dbConfig)
  {
    dbMap.putValue("Url", dbConfig.getUrl());
    dbMap.putValue("Driver", dbConfig.getDriver());
    dbMap.putValue("UserName", dbConfig.getUser());

    // The password is not copied as-is. It goes through the shared converter's password
    // formatting.
    dbMap.putValue("Password", XmlConfigToYamlConverter.buildYamlPasswordValue(dbConfig.getPassword()));

    dbMap.putValue("MaxConnections", dbConfig.getMaxConnections());

    dbMap.putValue("Icon", dbConfig.getIcon());

    // LinkedHashMap keeps the XML order of properties. If a property name repeats, the later value
    // replaces the earlier one.
    Map<String, String> props = new LinkedHashMap<>();
    for (Property prop : dbConfig.getProperties())
    {
      props.put(prop.getName(), prop.getValue());
    }
    dbMap.putMap("Properties", props);
  }

  @Override
  public String name()
  {
    return "Move External Databases to databases.yaml";
  }

  @Override
  public int version()
  {
    // This conversion's version number.
    return 93_000;
  }
}
