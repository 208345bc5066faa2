/*
 * Writes one REST client's settings into a YAML node tree. append or update returns a writer bound
 * to the client's map under RestClients, and its setters then add child entries to that map. Blank
 * or empty values are skipped, so unset settings produce no keys. The description goes into a
 * comment on the client map, which RestYamlReader reads back.
 */
package ch.veltavan.ivy.rest.client.config.restricted.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class RestYamlWriter
{
  /**
   * Wrapper around the client's name-to-map tuple. Every setter writes into it.
   */
  private final RelativeMap client;

  private RestYamlWriter(NodeTuple client)
  {
    this.client = new RelativeMap(client);
  }

  public static RestYamlWriter append(YamlDoc doc, String name)
  {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotEmpty(name, "name");
    // Adds a new tuple of name to empty map under the RestClients key. It does not look up an
    // existing entry with that name.
    var child = doc.mapBuilder().create(NodeKey.of(RestClientSerializer.Key.RESTCLIENTS), id -> YNode.tuple(name, YNode.map()));
    return new RestYamlWriter(child);
  }

  public static RestYamlWriter update(YamlDoc doc, String name)
  {
    // Addresses the client by the path RestClients then name through createMap, instead of
    // appending a new tuple as append does.
    var client = doc.mapBuilder().createMap(NodeKey.of(RestClientSerializer.Key.RESTCLIENTS, name));
    return new RestYamlWriter(client);
  }

  public void setDescription(String description)
  {
    // A blank description writes no comment, which matches the reader's isNotBlank check.
    if (StringUtils.isBlank(description))
    {
      return;
    }
    client.setComment(description);
  }

  public void setUUID(String uuid)
  {
    setChild(RestClientSerializer.Key.UUID, uuid);
  }

  public void setURL(String uri)
  {
    setChild(RestClientSerializer.Key.URL, uri);
  }

  public void setIcon(String icon)
  {
    setChild(RestClientSerializer.Key.ICON, icon);
  }

  private void setChild(String key, String value)
  {
    // A null or blank value adds no key, so the reader leaves that field at its default.
    if (StringUtils.isBlank(value))
    {
      return;
    }
    client.setChild(key, YNode.scalar(value));
  }

  public void writeFeatures(List<String> features)
  {
    // An empty list writes no Features key at all rather than an empty sequence.
    if (features.isEmpty())
    {
      return;
    }
    client.setChild(RestClientSerializer.Key.FEATURES, YNode.sequence(features));
  }

  public void writeProperties(Map<String, String> props)
  {
    if (props.isEmpty())
    {
      return;
    }
    client.setChild(RestClientSerializer.Key.PROPERTIES, YNode.map(props));
  }

  public void writeOpenApi(OpenApiConfig api)
  {
    // An empty OpenAPI configuration writes no OpenAPI key.
    if (api.isEmpty())
    {
      return;
    }
    var apiMap = YNode.map();
    // Sub-keys are written in the order SpecUrl, Namespace, ResolveFully, each only when set.
    client.setChild(RestClientSerializer.Key.OPENAPI, apiMap);
    if (api.getSpec() != null)
    {
      apiMap.getValue().add(YNode.tuple(RestClientSerializer.Key.SPEC, api.getSpec().toASCIIString()));
    }
    if (StringUtils.isNotBlank(api.getNamespace()))
    {
      apiMap.getValue().add(YNode.tuple(RestClientSerializer.Key.NAMESPACE, api.getNamespace()));
    }
    // ResolveFully is written only when true. When it is false the key is absent, and the reader
    // then does not call setResolveFully.
    if (api.doResolveFully())
    {
      apiMap.getValue().add(YNode.tuple(RestClientSerializer.Key.RESOLVE_FULLY, YNode.scalar(Boolean.valueOf(true))));
    }
  }

}
