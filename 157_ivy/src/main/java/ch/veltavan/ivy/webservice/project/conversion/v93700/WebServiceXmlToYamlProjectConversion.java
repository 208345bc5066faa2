/*
 * Moves web service client definitions from the legacy XML config into a YAML file in the
 * project's config folder. convert has XmlConfigToYamlConverter collect the old config files into
 * a node tree and flattens that tree into WebServiceConfig objects. It then writes one base YAML
 * file and one file per environment, and asks the converter to delete the old file. Any exception
 * leaves convert wrapped in a RuntimeException with an empty message.
 */
package ch.veltavan.ivy.webservice.project.conversion.v93700;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public class WebServiceXmlToYamlProjectConversion implements ProjectConversion
{
  private static final String CONFIG_YAML_FILE = "webservice-clients.yaml";
  private static final String OLD_CONFIG_FILE = "webservice.wsconfig";

  @Override
  public String name()
  {
    return "Move Web Service Clients to "+CONFIG_YAML_FILE;
  }

  @Override
  public int version()
  {
    return 93_700;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    var project = EclipseProjectMapper.from(context.project());
    try
    {
      var xml = new XmlConfigToYamlConverter<WebServiceConfigurationNode>(
              project, context.log(), this, WebServiceConfigurationNode.class.getPackageName());
      var clients = xml.collectXmlConfigs(OLD_CONFIG_FILE, LegacyXMLConverter::convert);
      List<WebServiceConfig> configs = readChildrenFromNode(clients);
      var configFolder = xml.createConfigFolder();
      IFile yamlFile = configFolder.getFile(CONFIG_YAML_FILE);
      // With no clients, an existing YAML file keeps its content, a missing one is created empty,
      // and the old config file is still deleted.
      if (configs == null || configs.isEmpty())
      {
        context.log().info("No Web Service Clients found. Nothing to move.");
        if (!yamlFile.exists())
        {
          EclipseResourceUtil.setContentUTF8(yamlFile, "");
        }

        xml.deleteOldConfigFile(OLD_CONFIG_FILE);
        return;
      }
      // An existing file is not merged: writeWebServicesYaml replaces its content, so this warning
      // is the only record that it was there.
      if (yamlFile.exists())
      {
        context.log().warn("File already exists and may contains valid contents: " + yamlFile);
      }
      writeWebServicesYaml(configs, configFolder, context.log());
      context.log().info("Moved " + configs.size() + " Web Service Clients to config/" + CONFIG_YAML_FILE + ".");
      // The delete comes after the writes, so an exception while writing skips it and leaves the
      // old file in place.
      xml.deleteOldConfigFile(OLD_CONFIG_FILE);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("", ex);
    }
  }

  /**
   * The base file lists every client with its own services, features and properties. Each
   * environment named by any client gets its own folder and file, holding only the clients that
   * configure that environment.
   */
  private static void writeWebServicesYaml(List<WebServiceConfig> wsConfigs,
      IFolder configFolder,
      ProjectConversionLog log) throws Exception
  {
    var envConfigs = getEnvWsConfigs(wsConfigs);

    var yamlFile = configFolder.getFile(CONFIG_YAML_FILE);
    write(yamlFile, wsConfigs, log);

    for (var env : envConfigs.keySet())
    {
      var envConfigFolder = XmlConfigToYamlConverter.createEnvConfigFolder(configFolder, env);
       var envYamlFile = envConfigFolder.getFile(CONFIG_YAML_FILE);
      write(envYamlFile, envConfigs.get(env), log);
    }
  }

  /**
   * For each environment name, builds copies of every client that has an entry for it. The copy
   * takes id, name, description, icon, library and WSDL URL from the client, but services,
   * features and properties only from that environment's entry. Example: client A with dev and
   * prod, plus client B with dev, give dev to [A, B] and prod to [A]. The HashMap gives no fixed
   * order of environments.
   */
  private static Map<String, List<WebServiceConfig>> getEnvWsConfigs(List<WebServiceConfig> wsConfigs)
  {
    var envWsConfigs = new HashMap<String, List<WebServiceConfig>>();

    for (WebServiceConfig wsConfig : wsConfigs)
    {
      for (EnvironmentConfiguration envConfig : wsConfig.getEnvironmentConfigurations())
      {
        var env = envConfig.getEnvironment();
        var list = envWsConfigs.get(env);
        if (list == null)
        {
          list = new ArrayList<>();
        }

        var cfg = new WebServiceConfig();
        cfg.setId(wsConfig.getId());
        cfg.setDescription(wsConfig.getDescription());
        cfg.setIcon(wsConfig.getIcon());
        cfg.setName(wsConfig.getName());
        cfg.setWsCallLibrary(wsConfig.getWsCallLibrary());
        cfg.getServices().addAll(envConfig.getServices());
        cfg.getFeatures().addAll(envConfig.getFeatures());
        cfg.getProperties().addAll(envConfig.getProperties());
        cfg.setWsdlUrl(wsConfig.getWsdlUrl());


        list.add(cfg);
        envWsConfigs.put(env, list);
      }
    }
    return envWsConfigs;
  }

  /**
   * Each client becomes a map at WebServiceClients.<name>. This runs for the base file and again
   * for each environment file, so a non-CXF client configured in two environments is warned about
   * three times.
   */
  private static void write(IFile yamlFile, List<WebServiceConfig> configs, ProjectConversionLog log)
      throws Exception
  {
    var rootKey = NodeKey.of("WebServiceClients");
    var doc = YamlDoc.forRoot(rootKey.first());
    for (var config : configs)
    {
      var yamlMap = new YamlMap(doc, rootKey.append(config.getName()));
      addWsConfigToYamlConfig(yamlMap, config);
      warnAxis(config, log);
    }
    var yamlContent = new YamlWriter().serializeDoc(doc);
    EclipseResourceUtil.setContentUTF8(yamlFile, yamlContent);
  }

  private static void warnAxis(WebServiceConfig config, ProjectConversionLog log)
  {
    // StringUtils.containsIgnoreCase returns false for a null library, so a client with no library
    // is also reported as AXIS.
    if (!StringUtils.containsIgnoreCase(config.getWsCallLibrary(), "cxf"))
    {
      log.warn("Web Service " + config.getName() + " (" + config.getId()
              + ") is based on AXIS and no longer supported. You need to manually migrate it to CXF.");
    }
  }

  private static void addWsConfigToYamlConfig(YamlMap map, WebServiceConfig config)
  {
    if (StringUtils.isNotEmpty(config.getDescription()))
    {
      map.setComment(config.getDescription());
    }
    map.putValue("Id", config.getId());
    // Only the first service's class is written; with no services or a blank class the key is left
    // out.
    String serviceClass = config.getServices().isEmpty() ? "" : config.getServices().get(0).getServiceClass();
    if (StringUtils.isNotEmpty(serviceClass))
    {
      map.putValue("ServiceClass", serviceClass);
    }
    map.putValue("WsdlUrl", config.getWsdlUrl());
    map.putValue("Icon", config.getIcon());
    map.putValue("WsCallLibrary", config.getWsCallLibrary());
    if (!config.getFeatures().isEmpty())
    {
      map.put("Features", config.getFeatures().stream().map(f -> f.getClazz()).collect(Collectors.toList()));
    }
    {
      // Properties with a null or empty value are dropped, and password properties go through
      // buildYamlPasswordValue. The LinkedHashMap keeps their order, and a repeated name keeps its
      // first position but its last value. The map is put even when it ends up empty.
      var props = new LinkedHashMap<String, String>();
      for (var prop : config.getProperties())
      {
        if (StringUtils.isEmpty(prop.getValue()))
        {
          continue;
        }
        if (prop.isPassword())
        {
          props.put(prop.getName(), XmlConfigToYamlConverter.buildYamlPasswordValue(prop.getValue()));
          continue;
        }
        props.put(prop.getName(), prop.getValue());
      }
      map.putMap("Properties", props);
    }

    // Services/Ports
    // This is a HashMap, so the endpoint order of ports is not preserved.
    var endpoints = new HashMap<String,List<String>>();
    for (var service : config.getServices())
    {
      for (var port : service.getPorts())
      {
        // This is the port's own list, so adding here changes the port. For example, location "a"
        // with fallbacks ["b", "c"] becomes ["a", "b", "c"], primary first. A later port with the
        // same name replaces an earlier one.
        var uris = port.getFallbackLocationUris();
        uris.add(0, port.getLocationUri());
        endpoints.put(port.getName(), uris);
      }
    }
    if (!config.getServices().isEmpty())
    {
      map.putMap("Endpoints", endpoints);
    }
  }

  /**
   * Walks the tree depth first: configs from nested folders come before the node's own configs,
   * and a null node gives an empty list.
   */
  private List<WebServiceConfig> readChildrenFromNode(WebServiceConfigurationNode parentNode)
  {
    var configs = new ArrayList<WebServiceConfig>();
    if (parentNode != null)
    {
      for (var node : parentNode.getWebServiceConfigurationFolderChildren())
      {
        configs.addAll(readChildrenFromNode(node));
      }
      configs.addAll(parentNode.getWebServiceConfigChildren());
      return configs;
    }
    return configs;
  }
}
