/*
 * Writes or updates one client entry under "RestClients" in a YamlDoc, working through a
 * RelativeMap around that entry's tuple. append adds a new entry tuple, while update gets or
 * creates the map at RestClients/key. The scalar setters skip blank values, so an existing value
 * stays in place. An empty feature list removes Features, while empty properties or an empty
 * OpenAPI config leave any existing section untouched.
 */
package ch.veltavan.ivy.rest.client.config.io;

import static ch.veltavan.ivy.yaml.restricted.node.YNode.map;
import static ch.veltavan.ivy.yaml.restricted.node.YNode.scalar;
import static ch.veltavan.ivy.yaml.restricted.node.YNode.sequence;
import static ch.veltavan.ivy.yaml.restricted.node.YNode.tuple;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.config.io.RestClientSerializer.Key;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class RestYamlWriter {

  private final RelativeMap client;

  private RestYamlWriter(NodeTuple client) {
    this.client = new RelativeMap(client);
  }

  /**
   * The method requires a non-null doc and a non-empty key. The callback supplies the new tuple of
   * key to empty map.
   */
  public static RestYamlWriter append(YamlDoc doc, String key) {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotEmpty(key, "key");
    var child = doc.mapBuilder().create(
            NodeKey.of(Key.RESTCLIENTS),
            childKey -> tuple(key, map()));
    return new RestYamlWriter(child);
  }

  /**
   * Unlike append, update does not check its parameters.
   */
  public static RestYamlWriter update(YamlDoc doc, String key) {
    var client = doc.mapBuilder().createMap(NodeKey.of(Key.RESTCLIENTS, key));
    return new RestYamlWriter(client);
  }

  public void setDescription(String description) {
    if (StringUtils.isBlank(description)) {
      return;
    }
    client.setComment(description);
  }

  public void setName(String name) {
    setChild(Key.NAME, name);
  }

  public void setURL(String uri) {
    setChild(Key.URL, uri);
  }

  public void setIcon(String icon) {
    setChild(Key.ICON, icon);
  }

  /**
   * When a blank value is skipped, an existing child keeps its old value during an update.
   */
  private void setChild(String key, String value) {
    if (StringUtils.isBlank(value)) {
      return;
    }
    client.setChild(key, scalar(value));
  }

  public void writeFeatures(List<String> features) {
    // An empty list removes any existing Features sequence, so clearing features is written
    // through.
    if (features.isEmpty()) {
      client.removeChild(Key.FEATURES, SequenceNode.class);
      return;
    }
    client.setChild(Key.FEATURES, sequence(features));
  }

  public void writeProperties(Map<String, String> props) {
    if (props.isEmpty()) {
      return;
    }
    client.setChild(Key.PROPERTIES, map(props));
  }

  public void writeOpenApi(OpenApiConfig api) {
    // An empty config writes nothing and leaves any existing OpenAPI section in place.
    if (api.isEmpty()) {
      return;
    }
    var apiMap = map();
    // A fresh map replaces any previous OpenAPI child before it is filled, so stale Spec or
    // Namespace entries disappear.
    client.setChild(Key.OPENAPI, apiMap);
    if (api.getSpec() != null) {
      // toASCIIString escapes non-ASCII characters, so the stored spec URL is plain ASCII.
      apiMap.getValue().add(tuple(Key.SPEC, api.getSpec().toASCIIString()));
    }
    if (StringUtils.isNotBlank(api.getNamespace())) {
      apiMap.getValue().add(tuple(Key.NAMESPACE, api.getNamespace()));
    }
    // ResolveFully is written only when it is true, so false is stored by leaving the key out.
    if (api.doResolveFully()) {
      apiMap.getValue().add(tuple(Key.RESOLVE_FULLY, scalar(true)));
    }
  }

  public void setLegacyUuid(String legacyUuid) {
    if (StringUtils.isBlank(legacyUuid)) {
      return;
    }
    setChild(Key.LEGACY_UUID, legacyUuid);
  }

}
