/*
 * Regroups the flat legacy fields of each RestClientCall config into nested objects. Location
 * fields go under target, body fields under body with a nested entity, result fields under
 * response, and clientCode becomes code. config runs the four steps on the same ObjectNode. Each
 * step removes its old keys and writes a new group only when its NodeWriter yields JSON. Form
 * bodies are normalised so that every form value is an array.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.rest;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class RestClientCallConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.17");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .type("RestClientCall")
            .findElements()
            .stream()
            .map(element -> element.get("config"))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
            .forEach(RestClientCallConverter::config);
  }

  private static void config(ObjectNode config)
  {
    // The four steps read disjoint sets of legacy keys, and none of them writes a key that another
    // step reads. Each step therefore still finds its own fields after the earlier removals.
    target(config);
    body(config);
    response(config);
    jaxRsCode(config);
  }

  private static void target(ObjectNode config)
  {
    var target = new NodeWriter();
    // Each key is removed even when its value has the wrong type; such a value is then filtered
    // out and dropped, not left behind. For example, clientId "c1" and path "/users" give target
    // {clientId:"c1", path:"/users"}.
    Optional.ofNullable(config.remove("clientId"))
            .filter(TextNode.class::isInstance)
            .ifPresent(target.field("clientId")::write);
    Optional.ofNullable(config.remove("path"))
            .filter(TextNode.class::isInstance)
            .ifPresent(target.field("path")::write);
    Optional.ofNullable(config.remove("templateParams"))
            .filter(ObjectNode.class::isInstance)
            .ifPresent(target.field("templateParams")::write);
    Optional.ofNullable(config.remove("queryParams"))
            .filter(ObjectNode.class::isInstance)
            .ifPresent(target.field("queryParams")::write);
    Optional.ofNullable(config.remove("headers"))
            .filter(ObjectNode.class::isInstance)
            .ifPresent(target.field("headers")::write);
    Optional.ofNullable(config.remove("properties"))
            .filter(ObjectNode.class::isInstance)
            .ifPresent(target.field("properties")::write);

    target.getJson().ifPresent(newTarget -> config.set("target", newTarget));
  }

  private static void body(ObjectNode config)
  {
    var configWrite = new NodeWriter(config);
    var body = new NodeWriter();
    Optional.ofNullable(config.remove("bodyInputType"))
            .filter(TextNode.class::isInstance)
            .ifPresent(body.field("type")::write);
    Optional.ofNullable(config.remove("bodyRaw"))
            .filter(JsonNode.class::isInstance)
            .ifPresent(body.field("raw")::write);
    // Three legacy keys merge into one entity. For example, bodyObjectType "Person" and
    // bodyObjectMapping {name:"in.n"} yield body.entity {type:"Person", map:{name:"in.n"}}.
    toEntity(config, "bodyObjectType", "bodyObjectMapping", "bodyObjectCode")
            .getJson()
            .ifPresent(newEntity -> body.set("entity", newEntity));
    // Only object-valued forms are kept, and multiValueMap wraps each field value into an array.
    Optional.ofNullable(config.remove("bodyForm"))
            .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
            .map(RestClientCallConverter::multiValueMap)
            .ifPresent(body.field("form")::write);
    Optional.ofNullable(config.remove("bodyMediaType"))
            .filter(TextNode.class::isInstance)
            .ifPresent(body.field("mediaType")::write);
    
    body.getJson().ifPresent(configWrite.field("body")::write);
  }

  private static void response(ObjectNode config)
  {
    var configWrite = new NodeWriter(config);
    var response = new NodeWriter();
    // Reuses toEntity, so the response entity has the same type/map/code layout as the body
    // entity, read here from resultType, responseMapping and responseCode.
    toEntity(config, "resultType", "responseMapping", "responseCode")
            .getJson()
            .ifPresent(newEntity -> response.set("entity", newEntity));
    Optional.ofNullable(config.remove("clientErrorCode"))
            .filter(TextNode.class::isInstance)
            .ifPresent(response.field("clientError")::write);
    Optional.ofNullable(config.remove("statusErrorCode"))
            .filter(TextNode.class::isInstance)
            .ifPresent(response.field("statusError")::write);
    
    response.getJson().ifPresent(configWrite.field("response")::write);
  }

  /**
   * Removes the three given keys from config and writes them into a fresh writer as type (text
   * only), map (object only) and code (any value). The caller decides where the result goes.
   */
  private static NodeWriter toEntity(ObjectNode config, String oldType, String oldMap, String oldCode)
  {
    var entity = new NodeWriter();
    Optional.ofNullable(config.remove(oldType))
            .filter(TextNode.class::isInstance)
            .ifPresent(entity.field("type")::write);
    Optional.ofNullable(config.remove(oldMap))
            .filter(ObjectNode.class::isInstance)
            .ifPresent(entity.field("map")::write);
    Optional.ofNullable(config.remove(oldCode))
            .filter(JsonNode.class::isInstance)
            .ifPresent(entity.field("code")::write);
    return entity;
  }

  private static void jaxRsCode(ObjectNode config)
  {
    var configWrite = new NodeWriter(config);
    // The legacy clientCode, of any JSON type, moves to the top-level code key.
    Optional.ofNullable(config.remove("clientCode"))
            .filter(JsonNode.class::isInstance)
            .ifPresent(configWrite.field("code")::write);
  }
  
  /**
   * Builds a new object rather than editing form. For example, {"a":"1","b":["2","3"]} becomes
   * {"a":["1"],"b":["2","3"]}.
   */
  private static ObjectNode multiValueMap(ObjectNode form)
  {
    ObjectNode arrayValued = form.objectNode();
    form.properties().forEach(entry -> arrayValued.set(entry.getKey(), asArray(entry.getValue())));
    return arrayValued;
  }
  
  private static ArrayNode asArray(JsonNode value)
  {
    // An existing array is reused as it is, not copied, so it is never wrapped a second time.
    if (value instanceof ArrayNode array)
    {
      return array;
    }
    // A scalar or object value, including a JSON null node, becomes a one-element array.
    ArrayNode array = JsonNodeFactory.instance.arrayNode();
    array.add(value);
    return array;
  }
}
