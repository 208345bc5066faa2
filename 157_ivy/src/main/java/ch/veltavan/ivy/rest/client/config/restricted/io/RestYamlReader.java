/*
 * Rebuilds the RestClients model from a parsed YAML document. The static read finds the
 * RestClients map and creates one reader per entry. Each reader owns a fresh RestClient and a
 * RelativeMap over its tuple, and fills the client in a fixed order: name and description, then
 * the scalar settings, features, properties and OpenAPI. Sections missing from the YAML leave the
 * client's defaults as they are.
 */
package ch.veltavan.ivy.rest.client.config.restricted.io;

import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClients;
import ch.veltavan.ivy.rest.client.config.restricted.io.RestClientSerializer.Key;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

/**
 * Reads settings for one REST client 
 */
class RestYamlReader
{
  /**
   * Filled step by step by read(). A reader instance serves exactly one client entry.
   */
  private final RestClient client = new RestClient();
  private final NodeTuple tuple;
  private final RelativeMap map;

  /**
   * @return overall configuration with clients
   */
  static RestClients read(YamlDoc doc)
  {
    RestClients configs = new RestClients();
    Optional<MappingNode> clientsMap = doc.findMap(Key.RESTCLIENTS);
    if (clientsMap.isEmpty())
    {
      // A document without a RestClients map yields a configuration with no clients.
      return configs;
    }
    MappingNode map = clientsMap.get();
    // Each key/value tuple of the map is one client, added in document order.
    for (NodeTuple client : map.getValue())
    {
      configs.getRestClients().add(new RestYamlReader(client).read());
    }
    return configs;
  }
  
  private RestYamlReader(NodeTuple tuple)
  {
    this.tuple = tuple;
    this.map = new RelativeMap(tuple);
  }

  private RestClient read()
  {
    readNamedKey();
    readMain();
    readFeatures();
    readProperties();
    readOpenApi();
    return client;
  }

  private void readNamedKey()
  {
    // The client name is the map key. A non-scalar key fails here with a ClassCastException.
    var key = (ScalarNode) tuple.getKeyNode();
    client.setName(key.getValue());

    // The description is read from the comment on the client's map, which is where
    // RestYamlWriter.setDescription stores it. Blank comments are ignored.
    var description = map.getComment();
    if (StringUtils.isNotBlank(description))
    {
      client.setDescription(description);
    }
  }

  private void readMain()
  {
    map.getChild(Key.UUID, client::setUuid);
    map.getChild(Key.URL, client.getConfiguration()::setUri);
    map.getChild(Key.ICON, client::setIcon);
  }

  private void readOpenApi()
  {
    map.findChildMap(Key.OPENAPI).ifPresent(api -> {
      // URI.create throws IllegalArgumentException if SpecUrl is not a valid URI.
      api.getChild(Key.SPEC, spec -> client.getOpenApi().setSpec(URI.create(spec)));
      api.getChild(Key.NAMESPACE, client.getOpenApi()::setNamespace);
      api.findChild(Key.RESOLVE_FULLY, ScalarNode.class).ifPresent(resolve -> {
        // Boolean.valueOf is true only for "true" in any letter case. Any other text gives false.
        client.getOpenApi().setResolveFully(Boolean.valueOf(resolve.getValue()));
      });
    });
  }
  
  private void readProperties()
  {
    // A missing Properties map becomes an empty map, so no properties are added.
    var props = map.findChildMap(Key.PROPERTIES)
            .map(RelativeMap::getRawChildren)
            .orElse(Map.of())
            .entrySet()
            .stream()
            .map(entry -> {
              var p = new Property();
              p.setName(entry.getKey());
              p.setRaw(entry.getValue());
              return p;
            })
            .collect(Collectors.toList());
    client.getConfiguration().getProperties().addAll(props);
  }
  
  private void readFeatures()
  {
    map.findChild(Key.FEATURES, SequenceNode.class).ifPresent(seq -> {
      var features = seq.getValue().stream()
              .filter(ScalarNode.class::isInstance)
              .map(ScalarNode.class::cast)
              .map(feature -> new Feature(feature.getValue()))
              .collect(Collectors.toList());
      client.getConfiguration().getFeatures().addAll(features);
    });
  }

}
