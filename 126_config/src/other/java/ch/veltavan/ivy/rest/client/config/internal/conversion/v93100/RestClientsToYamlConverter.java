/*
 * Moves REST client definitions from an XML config file into YAML files. The converter reads the
 * old file, writes every client with its default configuration to the main YAML file, then writes
 * one YAML file per environment holding that environment's configuration. The old file is deleted
 * only after the new content is written. Any failure is rethrown unchecked with the project named.
 */
package ch.veltavan.ivy.rest.client.config.internal.conversion.v93100;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.config.xml.XmlConfigToYamlConverter;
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

public class RestClientsToYamlConverter implements ProjectConversion {

  static final String CONFIG_YAML_FILE = "rest-clients.yaml";

  static final String OLD_CONFIG_FILE = "restClients.restConfig";

  @Override
  public void convert(ProjectConversionContext context) {
    var project = context.project();
    try {
      // The package name tells the helper where the XML binding classes for this format live.
      var xml = new XmlConfigToYamlConverter<RestClients>(project, context.log(), this, "ch.veltavan.ivy.rest.client.config.internal.conversion.v93100.xml");

      var configs = xml.collectXmlConfigs(OLD_CONFIG_FILE);

      var configFolder = xml.createConfigFolder();

      var yamlFile = configFolder.getFile(CONFIG_YAML_FILE);

      // Even with nothing to move, an empty YAML file is written and the old file removed, so
      // every converted project ends up in the same file layout.
      if (configs == null
              || configs.getRestClients().isEmpty()) {
        context.log().info("No Rest Clients found. Nothing to move.");

        EclipseResourceUtil.setContentUTF8(yamlFile, "");
        xml.deleteOldConfigFile(OLD_CONFIG_FILE);

        return;
      }

      writeRestClientsYaml(configs, configFolder);

      context.log().info("Moved " + configs.getRestClients().size() + " Rest Clients to config/" + CONFIG_YAML_FILE + ".");

      // Deletion comes last, so an exception during writing leaves the old XML file in place.
      xml.deleteOldConfigFile(OLD_CONFIG_FILE);
    }
    catch (Exception ex) {
      throw new RuntimeException("Failed to move Rest Clients of " + project, ex);
    }
  }

  /**
   * The main file gets every client with its own configuration, and each environment folder gets a
   * file with only the clients that define that environment.
   */
  private static void writeRestClientsYaml(RestClients restConfigs, IFolder configFolder) throws Exception {
    var envConfigs = getEnvRestConfigs(restConfigs);

    var yamlFile = configFolder.getFile(CONFIG_YAML_FILE);
    write(yamlFile, restConfigs.getRestClients());

    for (String env : envConfigs.keySet()) {
      var envConfigFolder = XmlConfigToYamlConverter.createEnvConfigFolder(configFolder, env);
      var envYamlFile = envConfigFolder.getFile(CONFIG_YAML_FILE);
      write(envYamlFile, envConfigs.get(env));
    }
  }

  /**
   * Groups per-environment copies of clients by environment name. For example, client A with dev
   * and prod entries yields dev to [A with its dev configuration] and prod to [A with its prod
   * configuration]. The copies keep the parent's identity fields but swap in the environment
   * configuration. HashMap gives no fixed order of environments.
   */
  private static Map<String, List<RestClient>> getEnvRestConfigs(RestClients restConfigs) {
    var envRestConfigs = new HashMap<String, List<RestClient>>();
    for (var restConfig : restConfigs.getRestClients()) {
      for (var envConfig : restConfig.getEnvironmentConfigurations()) {
        var env = envConfig.getEnvironment();
        var list = envRestConfigs.get(env);
        if (list == null) {
          list = new ArrayList<>();
        }
        var cfg = new RestClient();
        cfg.setUuid(restConfig.getUuid());
        cfg.setDescription(restConfig.getDescription());
        cfg.setIcon(restConfig.getIcon());
        cfg.setName(restConfig.getName());
        cfg.setConfiguration(envConfig.getConfiguration());
        list.add(cfg);
        envRestConfigs.put(env, list);
      }
    }
    return envRestConfigs;
  }

  private static void write(IFile yamlFile, List<RestClient> configs) throws Exception {
    var rootKey = NodeKey.of("RestClients");
    var doc = YamlDoc.forRoot(rootKey.first());
    for (RestClient config : configs) {
      // Each client becomes a map under RestClients, keyed by the client's name.
      var yamlMap = new YamlMap(doc, rootKey.append(config.getName()));
      addRestConfigToYamlConfig(yamlMap, config);
    }

    var yamlContent = new YamlWriter().serializeDoc(doc);

    EclipseResourceUtil.setContentUTF8(yamlFile, yamlContent);
  }

  private static void addRestConfigToYamlConfig(YamlMap map, RestClient config) {
    // A non-empty description is kept as a YAML comment, not as a value.
    if (StringUtils.isNotEmpty(config.getDescription())) {
      map.setComment(config.getDescription());
    }
    map.putValue("UUID", config.getUuid());
    map.putValue("Url", config.getConfiguration().getUri());
    map.putValue("Icon", config.getIcon());

    var features = config.getConfiguration().getFeatures();
    if (!features.isEmpty()) {
      // Only the feature class names are written.
      map.put("Features", features.stream().map(f -> f.getClazz()).collect(Collectors.toList()));
    }

    // LinkedHashMap keeps properties in their XML order.
    Map<String, String> props = new LinkedHashMap<>();
    var properties = config.getConfiguration().getProperties();
    for (Property prop : properties) {
      // Properties with a null or empty value are dropped entirely.
      if (StringUtils.isEmpty(prop.getValue())) {
        continue;
      }

      // isPassword returns a Boolean that may be null, and the null check keeps unboxing from
      // throwing. Null counts as a plain value.
      if (prop.isPassword() != null && prop.isPassword()) {
        props.put(prop.getName(), XmlConfigToYamlConverter.buildYamlPasswordValue(prop.getValue()));
      }
      else {
        props.put(prop.getName(), prop.getValue());
      }
    }
    map.putMap("Properties", props);
  }

  @Override
  public String name() {
    return "Move Rest Clients to rest-clients.yaml";
  }

  @Override
  public int version() {
    return 93100;
  }
}
