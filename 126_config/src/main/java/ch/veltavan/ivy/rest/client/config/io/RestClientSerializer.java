/*
 * Converts a REST clients model to YAML text and back. serializer builds a root map under the
 * RestClients key, stamps the latest schema version, lets RestYamlWriter append one entry per
 * client and then writes the tree out. deserialize parses the text and hands the resulting
 * document to RestYamlReader. Key holds the YAML key names that reader and writer share.
 */
package ch.veltavan.ivy.rest.client.config.io;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.yaml.historic.YamlSchema;
import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClients;
import ch.veltavan.ivy.yaml.restricted.node.MapBuilder;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.MappingNode;

public class RestClientSerializer {

  /**
   * These names are the file format read by RestYamlReader and written by RestYamlWriter, so
   * changing one breaks existing files.
   */
  public interface Key {

    String RESTCLIENTS = "RestClients";
    String URL = "Url";
    String UUID = "UUID";
    String ICON = "Icon";
    String PROPERTIES = "Properties";
    String FEATURES = "Features";
    String OPENAPI = "OpenAPI";
    String SPEC = "SpecUrl";
    String NAMESPACE = "Namespace";
    String RESOLVE_FULLY = "ResolveFully";
  }

  public static final YamlFile RS_YAML = YamlFile.APP.addSub("rest-clients.json");

  public static String serializer(RestClients configs) throws IOException {
    MappingNode root = MapBuilder.createRoot(Key.RESTCLIENTS, null);
    // The schema version goes into the root before any client entry is added.
    new YamlSchema(root, RS_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);

    for (RestClient config : configs.getRestClients()) {
      write(doc, config);
    }
    return new YamlWriter().serialize(doc.root);
  }

  /**
   * The writer drops blank values, so an unset description, UUID, URL or icon leaves no key.
   */
  static void write(YamlDoc doc, RestClient config) {
    var writer = RestYamlWriter.append(doc, config.getName());
    writer.setDescription(config.getDescription());
    writer.setUUID(config.getUuid());
    writer.setURL(config.getConfiguration().getUri());
    writer.setIcon(config.getIcon());

    var features = config.getConfiguration().getFeatures()
            .stream()
            .map(Feature::getClazz)
            .collect(Collectors.toList());
    writer.writeFeatures(features);

    // Properties are collected into a LinkedHashMap so they keep their list order; a repeated name
    // keeps the last value, e.g. [a=1, a=2] writes a: 2.
    var properties = config.getConfiguration().getProperties()
            .stream()
            .collect(Collectors.toMap(
                    Property::getName, Property::getRaw,
                    (old, update) -> update,
                    LinkedHashMap::new));
    writer.writeProperties(properties);

    writer.writeOpenApi(config.getOpenApi());
  }

  public static RestClients deserialize(String content) {
    // Null content and content that parses to no document both give an empty model instead of an
    // error.
    if (content == null) {
      return new RestClients();
    }
    var root = new YamlParser().parseDoc2(content);
    if (root == null) {
      return new RestClients();
    }
    var doc = new YamlDoc(root);
    return RestYamlReader.read(doc);
  }

}
