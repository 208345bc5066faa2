/*
 * Shrinks a serialized form in place by dropping fields equal to those of a freshly built default.
 * The form config is compared with a new FormConfig. Each entry of "components" and "buttons" is
 * compared with a default instance of its "type", and the reduction recurses into that entry's
 * "config" to reach nested children. Default trees are built once per key and cached, and callers
 * always get a deep copy, so reducing cannot alter the cached tree.
 */
package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.dialog.form.ComponentRegistry;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormConfig;
import ch.veltavan.ivy.json.merge.JsonMerge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

/**
 * Removes all redundant information from json forms, by reducing the
 * fields that match the json of a default form config or component.
 */
public class JsonDefaults {

  public static void removeDefaults(ObjectNode json) {
    reduceFormConfig(json);
    reduceComponents(json);
  }

  private static void reduceFormConfig(ObjectNode json) {
    JsonNode node;
    if ((node = json.get("config")) instanceof ObjectNode config) {
      JsonNode jsonDefault = COMPONENT_CACHE
          .computeIfAbsent(FormConfig.class.getSimpleName(),
              s -> DialogFormIO.MAPPER.valueToTree(new FormConfig()))
          .deepCopy();
      JsonMerge.reduceFields(config, jsonDefault);
      // A config that matches the defaults in every field ends up empty and is removed as a whole.
      if (config.isEmpty()) {
        json.remove("config");
      }
    }
  }

  private static void reduceComponents(JsonNode json) {
    JsonNode node;
    // A missing or non-array field is skipped.
    if ((node = json.get("components")) instanceof ArrayNode components) {
      for (var comp : components) {
        reduceComponent(comp);
      }
    }
    if ((node = json.get("buttons")) instanceof ArrayNode buttons) {
      for (var comp : buttons) {
        reduceComponent(comp);
      }
    }
  }

  private static void reduceComponent(JsonNode comp) {
    JsonNode node;
    // A component without a string "type" is left untouched, including any children nested in it.
    if ((node = comp.get("type")) instanceof StringNode typeJ) {
      JsonNode defaultJson = getDefaultJson(typeJ.asString());
      JsonMerge.reduceFields(comp, defaultJson);
      // nested components and buttons are held in the "config" of the just reduced comp
      JsonNode node2;
      if ((node2 = comp.get("config")) instanceof ObjectNode config) {
        reduceComponents(config);
      }
    }
  }

  /**
   * computeIfAbsent on a ConcurrentHashMap builds each default tree at most once per key, even
   * with concurrent callers.
   */
  private static final Map<String, JsonNode> COMPONENT_CACHE = new ConcurrentHashMap<>();

  private static JsonNode getDefaultJson(String type) {
    return COMPONENT_CACHE
        .computeIfAbsent(type, s -> {
          Form.Component defaultComp = ComponentRegistry.create(type);
          var defaultJ = (ObjectNode) DialogFormIO.MAPPER.valueToTree(defaultComp);
          // The default always carries the same type, so "type" and "cid" are removed from it;
          // this keeps both fields in every reduced component.
          defaultJ.remove("type");
          defaultJ.remove("cid");
          return defaultJ;
      })
      .deepCopy();
  }

}
