/*
 * Builds the RestClients model from a YAML document. The static read method finds the
 * "RestClients" map and creates one reader for each key-value tuple in it. Each reader fills its
 * own RestClient through a fixed sequence of steps. The tuple key becomes the client key and the
 * map's comment becomes the description. Sections that are missing leave the model's defaults
 * unchanged.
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
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

/**
 * Read a reST client yaml doc to its model
 */
class RestYamlReader {

  /**
   * Each reader instance handles exactly one tuple and returns this client once it is filled.
   */
  private final RestClient client = new RestClient();
  private final NodeTuple tuple;
  private final RelativeMap map;

  static RestClients read(YamlDoc doc) {
    var configs = new RestClients();
    // A document without the "RestClients" map yields an empty configuration rather than null.
    var clients = doc.findMap(Key.RESTCLIENTS);
    if (clients.isEmpty()) {
      return configs;
    }

    var map = clients.get();
    // One client is created per tuple, in document order.
    for (var tuple : map.getValue()) {
      configs.getRestClients().add(new RestYamlReader(tuple).read());
    }
    return configs;
  }

  private RestYamlReader(NodeTuple tuple) {
    this.tuple = tuple;
    this.map = new RelativeMap(tuple);
  }

  /**
   * readNamedKey must run before readMain, because the name falls back to the key that
   * readNamedKey sets.
   */
  private RestClient read() {
    readNamedKey();
    readMain();
    readFeatures();
    readProperties();
    readOpenApi();
    readLegacyUuid();
    return client;
  }

  private void readNamedKey() {
    // The entry key is expected to be a scalar node, and its text becomes the client key.
    var key = (ScalarNode) tuple.getKeyNode();
    client.setKey(key.getValue());

    var description = map.getComment();
    if (StringUtils.isNotBlank(description)) {
      client.setDescription(description);
    }
  }

  private void readMain() {
    // Example: an entry "petstore" without a Name child gets the name "petstore".
    var name = map.findChildValue(Key.NAME).orElseGet(() -> client.getKey());
    client.setName(name);
    map.getChild(Key.URL, client.getConfiguration()::setUri);
    map.getChild(Key.ICON, client::setIcon);
  }

  private void readOpenApi() {
    map.findChildMap(Key.OPENAPI).ifPresent(apiMap -> {
      // URI.create throws IllegalArgumentException for a spec value that is not a valid URI, and
      // that aborts the whole read.
      apiMap.getChild(Key.SPEC, spec -> client.getOpenApi().setSpec(URI.create(spec)));
      apiMap.getChild(Key.NAMESPACE, client.getOpenApi()::setNamespace);
      // ResolveFully is read only from a scalar. Boolean.parseBoolean yields true only for "true"
      // in any letter case and false for every other value.
      apiMap.findChild(Key.RESOLVE_FULLY, ScalarNode.class)
              .ifPresent(resolve -> client.getOpenApi().setResolveFully(Boolean.parseBoolean(resolve.getValue())));
    });
  }

  /**
   * Property values are kept as raw strings. Without a Properties map nothing is added, and any
   * properties found are appended to the existing list.
   */
  private void readProperties() {
    var props = map.findChildMap(Key.PROPERTIES)
            .map(RelativeMap::getRawChildren)
            .orElse(Map.of()).entrySet()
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

  private void readFeatures() {
    // If Features is not a sequence it is ignored, and items in the sequence that are not scalars
    // are skipped.
    map.findChild(Key.FEATURES, SequenceNode.class)
            .ifPresent(sequence -> {
              var features = sequence.getValue().stream()
                      .filter(ScalarNode.class::isInstance)
                      .map(ScalarNode.class::cast)
                      .map(scalar -> new Feature(scalar.getValue()))
                      .collect(Collectors.toList());
              client.getConfiguration().getFeatures().addAll(features);
            });
  }

  private void readLegacyUuid() {
    map.findChild(Key.LEGACY_UUID, ScalarNode.class)
            .ifPresent(uuid -> client.setLegacyUuid(uuid.getValue()));
  }
}
