/*
 * Converts the REST client configuration model to YAML text and back. serializer creates a root
 * map under the RestClients key, lets RestYamlWriter append one entry per client, and renders the
 * tree with YamlWriter. deserialize parses the text and hands the document to RestYamlReader. A
 * null input or a null parse result yields an empty RestClients instead of an error.
 */
package ch.veltavan.ivy.rest.client.config.restricted.io;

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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RestClientSerializer
{

  /**
   * Key names shared by the writer and reader, so both sides read and write the same YAML keys.
   */
  public interface Key
  {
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

  public static String serializer(RestClients configs) throws IOException
  {
    var root = MapBuilder.createRoot(Key.RESTCLIENTS, null);
    var doc = new YamlDoc(root);
    for (RestClient config : configs.getRestClients())
    {
      write(doc, config);
    }
    return new YamlWriter().serialize(doc.root);
  }

  static void write(YamlDoc doc, RestClient config)
  {
    // Each client becomes a new entry named after the client under the RestClients map, so clients
    // appear in the order of the model list.
    RestYamlWriter writer = RestYamlWriter.append(doc, config.getName());
    writer.setDescription(config.getDescription());
    writer.setUUID(config.getUuid());
    writer.setURL(config.getConfiguration().getUri());
    writer.setIcon(config.getIcon());
    // Only the feature class names are written, as a plain string sequence.
    List<String> features = config.getConfiguration().getFeatures().stream().map(Feature::getClazz).collect(Collectors.toList());
    writer.writeFeatures(features);
    // Duplicate property names keep the later raw value, and LinkedHashMap keeps first-seen key
    // order. For example, names a, b, a give {a: third raw, b: second raw}.
    Map<String, String> properties = config.getConfiguration().getProperties().stream().collect(Collectors.toMap(
            Property::getName,
            Property::getRaw,
            (old, update) -> update,
            LinkedHashMap::new));
    writer.writeProperties(properties);
    writer.writeOpenApi(config.getOpenApi());
  }

  public static RestClients deserialize(String content)
  {
    if (content == null)
    {
      return new RestClients();
    }
    var root = new YamlParser().parseDoc2(content);
    // An empty parse result returns an empty configuration, the same as null content.
    if (root == null)
    {
      return new RestClients();
    }
    var doc = new YamlDoc(root);
    return RestYamlReader.read(doc);
  }

}
