/*
 * Shrinks serialized form JSON in place by reducing the form config and each component against the
 * JSON of freshly built default instances. Component defaults come from ComponentRegistry.create
 * by type name. Each is serialized once with the shared mapper and cached by that name. Nested
 * components and buttons arrays inside a component's config are reduced recursively, so a whole
 * tree is handled in one pass.
 */
package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.dialog.form.ComponentRegistry;
import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.FormConfig;
import ch.veltavan.ivy.json.merge.JsonMerge;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsonDefaults {

  /**
   * Keyed by component simple name, plus the FormConfig simple name for the form config default.
   * It is a concurrent map so that parallel writers can share it.
   */
  private static final Map<String, JsonNode> COMPONENT_CACHE = new ConcurrentHashMap<>();

  public static void removeDefaults(ObjectNode json) {
    reduceFormConfig(json);
    reduceComponents(json);
  }

  private static void reduceFormConfig(ObjectNode json) {
    JsonNode node;
    if ((node = json.get(CompKey.CONFIG)) instanceof ObjectNode config) {
      // Each caller gets a deep copy, so whatever reduceFields does to it never alters the cached
      // tree.
      JsonNode jsonDefault = COMPONENT_CACHE.computeIfAbsent(FormConfig.class.getSimpleName(),
              f -> DialogFormIO.MAPPER.valueToTree(new FormConfig()))
              .deepCopy();
      JsonMerge.reduceFields(config, jsonDefault);
      // A config left with no fields is removed from the form altogether.
      if (config.isEmpty()) {
        json.remove(CompKey.CONFIG);
      }
    }
  }

  @SuppressWarnings("unused")
  private static void reduceComponents(JsonNode json) {
    JsonNode node;
    if ((node = json.get(CompKey.COMPONENTS)) instanceof ArrayNode components) {
      for (JsonNode comp : components) {
        reduceComponent(comp);
      }
    }
    JsonNode node1;
    if ((node1 = json.get(CompKey.BUTTONS)) instanceof ArrayNode buttons) {
      for (JsonNode button : buttons) {
        reduceComponent(button);
      }
    }
  }

  private static void reduceComponent(JsonNode comp) {
    JsonNode node;
    if ((node = comp.get(CompKey.TYPE)) instanceof TextNode typeJ) {
      JsonNode defaultJson = getDefaultJson(typeJ.asText());
      JsonMerge.reduceFields(comp, defaultJson);
      JsonNode node2;
      if ((node2 = comp.get(CompKey.CONFIG)) instanceof ObjectNode config) {
        reduceComponents(config);
      }
    }
  }

  private static JsonNode getDefaultJson(String type) {
    return COMPONENT_CACHE.computeIfAbsent(type, k -> {
      Form.Component defaultComp = ComponentRegistry.create(type);
      var defaultJ = (ObjectNode) DialogFormIO.MAPPER.valueToTree(defaultComp);
      // With type and cid gone, the default holds only what the component serializer writes
      // besides them, which is the config object.
      defaultJ.remove(CompKey.TYPE);
      defaultJ.remove(CompKey.CID);
      return defaultJ;
    }).deepCopy();
  }

}
