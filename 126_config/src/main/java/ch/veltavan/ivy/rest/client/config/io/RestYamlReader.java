/*
 * Builds a RestClients model from a parsed YAML document. The static read finds the RestClients
 * map and creates one reader per entry. Each reader fills a fresh RestClient from the entry's key,
 * comment and child nodes in a fixed order, then returns it. A missing RestClients map gives an
 * empty model, and an absent optional key leaves that field at its default.
 */
package ch.veltavan.ivy.rest.client.config.io;

import ch.veltavan.ivy.rest.client.config.internal.model.Feature;
import ch.veltavan.ivy.rest.client.config.internal.model.Property;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClient;
import ch.veltavan.ivy.rest.client.config.internal.model.RestClients;
import ch.veltavan.ivy.rest.client.config.io.RestClientSerializer.Key;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

class RestYamlReader {

  /**
   * Each reader instance fills exactly one client and is used once.
   */
  private final RestClient client = new RestClient();
  private final NodeTuple tuple;
  /**
   * Relative view on the entry's value map, used for all child lookups.
   */
  private final RelativeMap map;

  static RestClients read(YamlDoc doc) {
    var configs = new RestClients();
    Optional<MappingNode> clients = doc.findMap(RestClientSerializer.Key.RESTCLIENTS);
    if (clients.isEmpty()) {
      return configs;
    }
    MappingNode map = clients.get();
    // Clients are added in the order their entries appear in the document.
    for (NodeTuple tuple : map.getValue()) {
      configs.getRestClients().add(
              new RestYamlReader(tuple).read());
    }
    return configs;
  }

  private RestYamlReader(NodeTuple tuple) {
    this.tuple = tuple;
    this.map = new RelativeMap(tuple);
  }

  private RestClient read() {
    readNamedKey();
    readMain();
    readFeatures();
    readProperties();
    readOpenApi();
    return client;
  }

  private void readNamedKey() {
    // The entry key is the client name; the cast expects a scalar key.
    var key = (ScalarNode)tuple.getKeyNode();
    client.setName(key.getValue());
    // The YAML comment on the entry serves as the description; a blank comment is ignored.
    var description = map.getComment();
    if (StringUtils.isNotBlank(description)) {
      client.setDescription(description);
    }
  }

  private void readMain() {
    // A missing UUID gets a fresh random one, so reading a file without UUIDs twice gives
    // different ids.
    var id = map.findChildValue(Key.UUID).orElseGet(() -> {
      return UUID.randomUUID().toString();
    });
    client.setUuid(id);
    map.getChild(Key.URL, client.getConfiguration()::setUri);
    map.getChild(Key.ICON, client::setIcon);
  }

  private void readOpenApi() {
    map.findChildMap(Key.OPENAPI)
            .ifPresent(apiMap -> {
              // An unparsable spec URL makes URI.create throw IllegalArgumentException, which
              // aborts the read.
              apiMap.getChild(Key.SPEC, spec -> client.getOpenApi().setSpec(URI.create(spec)));
              apiMap.getChild(Key.NAMESPACE, client.getOpenApi()::setNamespace);
              // Read only when the value is a scalar; any value other than "true", ignoring case,
              // gives false.
              apiMap.findChild(Key.RESOLVE_FULLY, ScalarNode.class).ifPresent(resolve ->
                      client.getOpenApi().setResolveFully(Boolean.parseBoolean(resolve.getValue())));
            });
  }

  private void readProperties() {
    // A missing Properties map gives no properties; the values are kept raw and unconverted.
    List<Property> props = map.findChildMap(Key.PROPERTIES)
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

  /**
   * Only scalar items of the Features sequence become features, and other nodes are dropped.
   */
  private void readFeatures() {
    map.findChild(Key.FEATURES, SequenceNode.class)
            .ifPresent(sequence -> {
              var features = sequence.getValue()
                      .stream()
                      .filter(ScalarNode.class::isInstance)
                      .map(ScalarNode.class::cast)
                      .map(scalar -> new Feature(scalar.getValue()))
                      .collect(Collectors.toList());
              client.getConfiguration().getFeatures().addAll(features);
            });
  }

}
