/*
 * Moves a project's REST client definitions from the XML file restClients.restConfig into YAML, as
 * a conversion step with version 93100. convert reads the XML through XmlConfigToYamlConverter and
 * writes every client to rest-clients.yaml in the config folder. It then writes, for each
 * environment that any client overrides, a rest-clients.yaml in that environment's config folder,
 * and finally deletes the old XML file. Each client becomes a map under the RestClients root key,
 * keyed by client name, holding UUID, Url, Icon, Features and Properties.
 */
package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.config.xml.XmlConfigToYamlConverter;
import ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml.EnvironmentConfiguration;
import ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml.Feature;
import ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml.Property;
import ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml.RestClient;
import ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml.RestClients;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.YamlMap;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class RestClientsToYamlConverter implements ProjectConversion
{
  static final String CONFIG_YAML_FILE = "rest-clients.yaml";
  static final String OLD_CONFIG_FILE = "restClients.restConfig";

  @Override
  public void convert(ProjectConversionContext context)
  {
    // The context's project is mapped to an Eclipse IProject because the XML helper, folder
    // creation and file writes all work on Eclipse resources.
    IProject project = EclipseProjectMapper.from(context.project());
    try
    {
      XmlConfigToYamlConverter<RestClients> xml = new XmlConfigToYamlConverter<>(
              project,
              context.log(),
              this,
              "ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml");
      // May return null, for example when no old config file exists; the check below treats that
      // the same as an empty client list.
      RestClients configs = xml.collectXmlConfigs(OLD_CONFIG_FILE);
      IFolder configFolder = xml.createConfigFolder();
      IFile yamlFile = configFolder.getFile(CONFIG_YAML_FILE);

      // Even with no clients, an empty rest-clients.yaml is still written and the old XML file is
      // still deleted, so the project ends in the same state as after a real move.
      if (configs == null || configs.getRestClients().isEmpty())
      {
    	context.log().info("No Rest Clients found. Nothing to move.");
        EclipseResourceUtil.setContentUTF8(yamlFile, "");
        xml.deleteOldConfigFile(OLD_CONFIG_FILE);
        return;
      }

      // The old file is deleted only after the YAML has been written, so a write failure leaves
      // the XML in place.
      writeRestClientsYaml(configs, configFolder);
      context.log().info("Moved "+configs.getRestClients().size()+" Rest Clients to config/"+CONFIG_YAML_FILE+".");
      xml.deleteOldConfigFile(OLD_CONFIG_FILE);
    }
    catch(Exception ex)
    {
      // Any checked or unchecked failure is rethrown unchecked, with the project in the message,
      // so the caller sees which project failed to convert.
      throw new RuntimeException("Failed to move Rest Clients of " + project, ex);
    }
  }

  /**
   * The base file gets every client with its own top-level configuration. Each environment file
   * gets only the clients that have an entry for that environment.
   */
  private static void writeRestClientsYaml(RestClients restConfigs, IFolder configFolder) throws Exception
  {
    Map<String, List<RestClient>> envConfigs = getEnvRestConfigs(restConfigs);
    IFile yamlFile = configFolder.getFile(CONFIG_YAML_FILE);
    write(yamlFile, restConfigs.getRestClients());

    // envConfigs is a HashMap, so the order in which environment folders are created is not
    // defined.
    for (String env : envConfigs.keySet())
    {
      IFolder envConfigFolder = XmlConfigToYamlConverter.createEnvConfigFolder(configFolder, env);
      IFile envYamlFile =  envConfigFolder.getFile(CONFIG_YAML_FILE);
      write(envYamlFile, envConfigs.get(env));
    }
  }

  /**
   * Groups per-environment overrides by environment name. Example: client "a" with environments
   * "dev" and "prod", and client "b" with only "dev", give dev → [a, b] and prod → [a].
   */
  private static Map<String, List<RestClient>> getEnvRestConfigs(RestClients restConfigs)
  {
    HashMap<String, List<RestClient>> envRestConfigs = new HashMap<>();
    for (RestClient restConfig : restConfigs.getRestClients())
    {
      for (EnvironmentConfiguration envConfig : restConfig.getEnvironmentConfigurations())
      {
        String env = envConfig.getEnvironment();
        List<RestClient> list = envRestConfigs.get(env);
        if (list == null)
        {
          list = new ArrayList<>();
        }
        // Each environment entry becomes a fresh RestClient that copies uuid, description, icon
        // and name from the base client but takes its configuration from the environment entry, so
        // write can treat it like a base client.
        RestClient cfg = new RestClient();
        cfg.setUuid(restConfig.getUuid());
        cfg.setDescription(restConfig.getDescription());
        cfg.setIcon(restConfig.getIcon());
        cfg.setName(restConfig.getName());
        cfg.setConfiguration(envConfig.getConfiguration());
        list.add(cfg);
        // The put is repeated on every pass; it stores the list only the first time, since later
        // passes reuse the list already in the map.
        envRestConfigs.put(env, list);
      }
    }
    return envRestConfigs;
  }

  /**
   * Builds a new YAML document for each file, so base and environment files never share nodes.
   */
  private static void write(IFile yamlFile, List<RestClient> configs) throws Exception
  {
    NodeKey rootKey = NodeKey.of("RestClients");
    YamlDoc doc = YamlDoc.forRoot(rootKey.first());
    for (RestClient config : configs)
    {
      // The client name becomes the key under RestClients, for example RestClients → "myService" →
      // { UUID, Url, ... }.
      YamlMap yamlMap = new YamlMap(doc, rootKey.append(config.getName()));
      addRestConfigToYamlConfig(yamlMap, config);
    }
    String yamlContent = new YamlWriter().serializeDoc(doc);
    EclipseResourceUtil.setContentUTF8(yamlFile, yamlContent);
  }

  /**
   * Reads the configuration through getConfiguration, so the client must have one set; environment
   * copies get it from their environment entry.
   */
  private static void addRestConfigToYamlConfig(YamlMap map, RestClient config)
  {
    // The description is carried as a YAML comment on the client's map, not as a key, and only
    // when it is non-empty.
    if (StringUtils.isNotEmpty(config.getDescription()))
    {
      map.setComment(config.getDescription());
    }
    map.putValue("UUID", config.getUuid());
    map.putValue("Url", config.getConfiguration().getUri());
    map.putValue("Icon", config.getIcon());
    List<Feature> features = config.getConfiguration().getFeatures();
    if (!features.isEmpty())
    {
      // Features are written as a list of their class names only.
      map.put("Features", features.stream().map(f -> f.getClazz()).collect(Collectors.toList()));
    }
    var props = new LinkedHashMap<String, String>();
    for (Property prop : config.getConfiguration().getProperties())
    {
      // Properties with a null or empty value are dropped from the YAML.
      if (StringUtils.isEmpty(prop.getValue()))
      {
        continue;
      }
      // isPassword can return null, and null counts as not a password; password values are passed
      // through buildYamlPasswordValue instead of being written as plain text.
      if (prop.isPassword() != null && prop.isPassword())
      {
        props.put(prop.getName(), XmlConfigToYamlConverter.buildYamlPasswordValue(prop.getValue()));
      }
      else
      {
        props.put(prop.getName(), prop.getValue());
      }
    }
    // LinkedHashMap keeps the properties in their XML order.
    map.putMap("Properties", props);
  }

  @Override
  public String name()
  {
    return "Move Rest Clients to rest-clients.yaml";
  }

  @Override
  public int version()
  {
    // Conversion version number, matching the v93100 package.
    return 93100;
  }
}
