/*
 * Changes start-element permissions from a single "role" to a "roles" array for version 13.1.0.
 * Every RequestStart, ProgramStart or WebserviceStart element with an object config.permission
 * that has "role" is rewritten in place; other elements and permissions without "role" are left
 * unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v131.roles;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RoleToRolesConverter implements JsonConverter
{
  @Override
  public JsonVersion version()
  {
    return new JsonVersion("13.1.0");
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

        var roleNode = permObjectNode.get("role");
        if (roleNode == null) {
          continue;
        }
        // asText turns any value into text, so a non-string role still ends up as a string entry.
        String role = roleNode.asText();

        // The old key is removed before the array is set, so {"role":"Everybody"} becomes
        // {"roles":["Everybody"]} with no trace of "role".
        permObjectNode.remove("role");

        var roles = permObjectNode.arrayNode();
        roles.add(role);
        permObjectNode.set("roles", roles);
      }
    }
  }
}
