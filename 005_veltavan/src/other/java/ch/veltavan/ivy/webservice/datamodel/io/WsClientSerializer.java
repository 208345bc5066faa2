/*
 * Converts web service client configurations to and from YAML text under the WebServiceClients
 * root key. Writing stamps the latest schema version first and then appends one client entry per
 * configuration, in list order. Reading migrates older documents to the latest schema before
 * handing the tree to WsClientYamlReader. Key holds the YAML key names shared by the reader and
 * the writer.
 */
package ch.veltavan.ivy.webservice.datamodel.io;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.ivy.yaml.restricted.node.MapBuilder;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class WsClientSerializer {

  public interface Key {
    String CLIENTS = "WebServiceClients";
    String NAME = "Name";
    String ICON = "Icon";
    String SERVICE_CLASS = "ServiceClass";
    String ENDPOINTS = "Endpoints";
    String FEATURES = "Features";
    String PROPERTIES = "Properties";
    String CODEGEN = "Codegen";
    String WSDL_URL = "WsdlUrl";
    String UNDERSCORE_NAMES = "UnderscoreNames";
    String NAMESPACE = "Namespace";
    String LEGACY_ID = "LegacyId";
  }

  public static final YamlFile WS_YAML = YamlFile.CONFIG.addSub("webservice-clients.json");

  public static String serializer(List<WsConfig> configs) throws IOException {
    var root = MapBuilder.createRoot("WebServiceClients", null);
    // Marks the new document with the latest version of the same schema that deserialize migrates
    // to.
    new YamlSchema(root, WS_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);

    for (var config : configs) {
      var writer = WsClientYamlWriter.append(doc, config.getKey());
      writer.setDescription(config.getDescription());
      writer.setName(config.getName());
      writer.setServiceClass(config.getService().getServiceClass());
      writer.setIcon(config.getIcon());
      writer.writeFeatures(config.getFeatures());
      // A LinkedHashMap keeps the properties in list order; if two share a name, the later raw
      // value wins but the entry stays where that name first appeared.
      var test = new LinkedHashMap<String, String>();
      for (var prop : config.getProperties()) {
        test.put(prop.getName(), prop.getRaw());
      }
      writer.writeProperties(test);
      writer.writeService(config.getService());
      writer.writeCodeGen(config.getCodegen());
      writer.setLegacyId(config.getLegacyId());
    }

    return new YamlWriter().serialize(doc.root);
  }

  public static List<WsConfig> deserialize(String content) {
    // A null input, or content that parses to no root, gives an empty unmodifiable list instead of
    // an error.
    if (content == null) {
      return List.of();
    }
    var root = new YamlParser().parseDoc2(content);
    if (root == null) {
      return List.of();
    }
    var doc = new YamlDoc(root);
    new YamlMigrator(doc, WS_YAML).migrateToLatest();
    return WsClientYamlReader.read(doc);
  }

}
