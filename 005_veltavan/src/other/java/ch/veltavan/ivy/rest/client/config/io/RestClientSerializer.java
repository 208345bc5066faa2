/*
 * Converts between the RestClients model and YAML text. serializer creates a root map under
 * "RestClients", lets YamlSchema write its latest version into it and appends each client through
 * RestYamlWriter. deserialize parses the text and hands the document to RestYamlReader. Key holds
 * the YAML key names that the reader and writer share.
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
import java.util.Map;
import java.util.stream.Collectors;

public class RestClientSerializer {

  public static final YamlFile RS_YAML = YamlFile.CONFIG.addSub("rest-clients.json");

  public static String serializer(RestClients configs) throws IOException {
    var root = MapBuilder.createRoot(Key.RESTCLIENTS, null);
    new YamlSchema(root, RS_YAML).writeLatestVersion();
    var doc = new YamlDoc(root);
    // Clients are appended in list order, and each append call adds a new entry.
    for (var config : configs.getRestClients()) {
      write(doc, config);
    }
    return new YamlWriter().serialize(doc.root);
  }

  /**
   * The writer skips blank description, name, URL, icon and legacy UUID values, so none of them
   * appear in the output as empty keys.
   */
  static void write(YamlDoc doc, RestClient config) {
    var writer = RestYamlWriter.append(doc, config.getKey());
    writer.setDescription(config.getDescription());
    writer.setName(config.getName());
    writer.setURL(config.getConfiguration().getUri());
    writer.setIcon(config.getIcon());

    var features = config.getConfiguration().getFeatures().stream()
            .map(Feature::getClazz)
            .collect(Collectors.toList());
    writer.writeFeatures(features);

    // If property names repeat, the later value wins but keeps the first position. Example: a=1,
    // b=2, a=3 gives {a=3, b=2}.
    Map<String, String> properties = config.getConfiguration().getProperties().stream()
            .collect(Collectors.toMap(
                    Property::getName,
                    Property::getRaw,
                    (s, update) -> update,
                    LinkedHashMap::new));
    writer.writeProperties(properties);

    writer.writeOpenApi(config.getOpenApi());
    writer.setLegacyUuid(config.getLegacyUuid());
  }

  /**
   * Null text, or text from which the parser returns no root, gives an empty RestClients instead
   * of null.
   */
  public static RestClients deserialize(String content) {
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

  public interface Key {
    String RESTCLIENTS = "RestClients";
    String URL = "Url";
    String NAME = "Name";
    String ICON = "Icon";
    String PROPERTIES = "Properties";
    String FEATURES = "Features";
    String OPENAPI = "OpenAPI";
    String SPEC = "SpecUrl";
    String NAMESPACE = "Namespace";
    String RESOLVE_FULLY = "ResolveFully";

    /**
     * LegacyUUID is still read and written when present.
     */
    @Deprecated
    String LEGACY_UUID = "LegacyUUID";
  }
}
