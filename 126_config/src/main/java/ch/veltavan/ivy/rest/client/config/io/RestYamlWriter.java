/*
 * Writes one REST client entry into a YAML document under RestClients. append adds a new tuple for
 * the name, and update addresses the map at the path RestClients then name. The setters then fill
 * the entry's map and skip blank or empty values, so missing data leaves no key.
 */
package ch.veltavan.ivy.rest.client.config.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.config.io.RestClientSerializer.Key;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class RestYamlWriter {

  /**
   * Relative map over the client's entry; every setter writes into it.
   */
  private final RelativeMap client;

  private RestYamlWriter(NodeTuple client) {
    this.client = new RelativeMap(client);
  }

  public static RestYamlWriter append(YamlDoc doc, String name) {
    API.checkParameterNotNull(doc, "doc");
    // An empty name is rejected because the name becomes the entry key.
    API.checkParameterNotEmpty(name, "name");
    // Adds a tuple of the name and an empty map under the RestClients node.
    var child = doc.mapBuilder().create(
            NodeKey.of(Key.RESTCLIENTS),
            id -> YNode.tuple(name, YNode.map()));
    return new RestYamlWriter(child);
  }

  public static RestYamlWriter update(YamlDoc doc, String name) {
    var client = doc.mapBuilder().createMap(NodeKey.of(Key.RESTCLIENTS, name));
    return new RestYamlWriter(client);
  }

  /**
   * Stored as the entry's YAML comment, which is where the reader takes the description from.
   */
  public void setDescription(String description) {
    if (StringUtils.isBlank(description)) {
      return;
    }
    client.setComment(description);
  }

  public void setUUID(String uuid) {
    setChild(Key.UUID, uuid);
  }

  public void setURL(String uri) {
    setChild(Key.URL, uri);
  }

  public void setIcon(String icon) {
    setChild(Key.ICON, icon);
  }

  private void setChild(String key, String value) {
    if (StringUtils.isBlank(value)) {
      return;
    }
    client.setChild(key, YNode.scalar(value));
  }

  /**
   * An empty list removes an existing Features sequence, so writing no features clears them; a
   * non-empty list sets a new sequence.
   */
  public void writeFeatures(List<String> features) {
    if (features.isEmpty()) {
      client.removeChild(Key.FEATURES, SequenceNode.class);
      return;
    }
    client.setChild(Key.FEATURES, YNode.sequence(features));
  }

  /**
   * Empty properties return early and leave any existing Properties key untouched.
   */
  public void writeProperties(Map<String, String> props) {
    if (props.isEmpty()) {
      return;
    }
    client.setChild(Key.PROPERTIES, YNode.map(props));
  }

  /**
   * Nothing is written for an empty config; otherwise the OpenAPI map is attached first and then
   * filled with only the fields that are set.
   */
  public void writeOpenApi(OpenApiConfig api) {
    if (api.isEmpty()) {
      return;
    }
    var apiMap = YNode.map();
    client.setChild(Key.OPENAPI, apiMap);

    if (api.getSpec() != null) {
      apiMap.getValue().add(YNode.tuple(Key.SPEC, api.getSpec().toASCIIString()));
    }
    if (StringUtils.isNotBlank(api.getNamespace())) {
      apiMap.getValue().add(YNode.tuple(Key.NAMESPACE, api.getNamespace()));
    }
    // Written only when true; the reader treats a missing key as false.
    if (api.doResolveFully()) {
      apiMap.getValue().add(YNode.tuple(Key.RESOLVE_FULLY, YNode.scalar(Boolean.TRUE)));
    }
  }

}
