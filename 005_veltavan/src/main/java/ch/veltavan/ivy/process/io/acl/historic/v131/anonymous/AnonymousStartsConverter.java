/*
 * Marks start elements as not anonymous when their permission lists roles, in the 13.1.2 format.
 * Each RequestStart, ProgramStart or WebserviceStart element whose config.permission is an object
 * is checked, and its "anonymous" flag is set to false in place when "roles" is non-empty.
 */
package ch.veltavan.ivy.process.io.acl.historic.v131.anonymous;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AnonymousStartsConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("13.1.2");
  }

  @Override
  public void convert(JsonNode root)
  {
    for (var element : new JsonProcessSearch(root).findElements()) {

      var typeNode = element.get("type");
      if (typeNode == null) {
        continue;
      }
      String type = typeNode.asText();
      if ("RequestStart".equals(type) || "ProgramStart".equals(type) || "WebserviceStart".equals(type)) {

        var configNode = element.get("config");
        if (configNode == null) {
          continue;
        }

        var permissionNode = configNode.get("permission");
        if (permissionNode == null || !(permissionNode instanceof ObjectNode)) {
          continue;
        }
        var permObjectNode = (ObjectNode) permissionNode;

        var anonymousNode = permObjectNode.get("anonymous");
        // A missing "anonymous" counts as true here; an explicit false, or any non-boolean value
        // (booleanValue gives false), skips the element.
        if (anonymousNode != null && !anonymousNode.booleanValue()) {
          continue;
        }
        var rolesNode = permObjectNode.get("roles");
        // For example {"roles":["Admin"]} gains "anonymous": false, while an empty roles array or
        // no roles leaves the permission as it was.
        if (rolesNode != null && !((ArrayNode) rolesNode).isEmpty()) {
          var falseNode = permObjectNode.booleanNode(false);
          permObjectNode.replace("anonymous", falseNode);
        }

      }
    }
  }
}
