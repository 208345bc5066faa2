/*
 * Rewrites the cache scope of Database and WebServiceCall elements in a process JSON tree from
 * ENVIRONMENT to APPLICATION, as the converter for version 11.1.0. convert finds the elements
 * through JsonProcessSearch and keeps those whose type matches. It hands each one to element,
 * which walks config, then cache, and changes scope in place.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.cache;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

/**
 * Replaces the cache scope ENVIRONMENT with APPLICATION<br>
 * for each Database and WS Call
 */
public class DataCacheEnvironmentConverter implements JsonConverter {
  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.0");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .findElements().stream()
      .filter(n -> "Database".equalsIgnoreCase(n.get("type").asText())
      || "WebServiceCall".equalsIgnoreCase(n.get("type").asText()))
      .forEach(DataCacheEnvironmentConverter::element);
  }
  
  private static void element(JsonNode node) {
    Optional<ObjectNode> config = Optional.ofNullable(node.get("config"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (config.isEmpty()) {
      return;
    }
    ObjectNode configObject = config.get();
    var cache = Optional.ofNullable(configObject.get("cache"))
      .filter(JsonNode::isObject)
      .map(ObjectNode.class::cast);
    if (cache.isEmpty()) {
      return;
    }
    ObjectNode cacheObject = cache.get();
    // A missing or non-text scope becomes the empty string, which never equals ENVIRONMENT, so
    // such caches are left unchanged.
    String scope = Optional.ofNullable(cacheObject.get("scope"))
      .filter(JsonNode::isTextual)
      .map(JsonNode::asText)
      .orElse("");
    // Unlike the type filter, this match is case-sensitive, so a scope of "environment" is kept as
    // it is.
    if (!Objects.equals(scope,  "ENVIRONMENT")) {
      return;
    }
    TextNode text = JsonNodeFactory.instance.textNode("APPLICATION");
    cacheObject.set("scope", text);
  }
}
