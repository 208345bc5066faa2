/*
 * Shrinks a data class JSON tree in place by deleting entries that hold default values: a false
 * business-case flag at the top, and per field a String type, a modifiers list of just PERSISTENT,
 * and entity settings with false orphan removal or the PERSIST, MERGE cascade pair. convert
 * handles the top object, then passes each element of its fields array to fieldDiet, which runs
 * the type, modifier and entity steps in turn. Input that is not a JSON object is skipped at every
 * level.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v132.diet;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.List;

public class DefaultDietConverter implements JsonConverter {

  private static final List<String> MODIFIERS_DEFAULT = List.of("PERSISTENT");
  private static final List<String> CASCADE_DEFAULT = List.of("PERSIST", "MERGE");

  @Override
  public JsonVersion version() {
    // Same version string as DataClassVersion.LATEST.
    return new JsonVersion("13.2.0");
  }

  @Override
  public void convert(JsonNode data) {
    if (!(data instanceof ObjectNode dataObj)) {
      return;
    }
    removeDefaultBusinessCase(dataObj);

    var fields = dataObj.get("fields");
    if (fields instanceof ArrayNode fieldsArr) {
      fieldsArr.forEach(this::fieldDiet);
    }
  }

  private static void removeDefaultBusinessCase(ObjectNode dataObj) {
    var bc = dataObj.get("isBusinessCaseData");
    if (bc instanceof BooleanNode && !bc.asBoolean()) {
      dataObj.remove("isBusinessCaseData");
    }
  }

  private void fieldDiet(JsonNode field) {
    if (!(field instanceof ObjectNode fieldObj)) {
      return;
    }
    removeDefaultTypeString(fieldObj);
    modifiers(fieldObj);
    entityField(fieldObj);
  }

  private void entityField(ObjectNode fieldObj) {
    JsonNode node;
    if ((node = fieldObj.get("entity")) instanceof ObjectNode entityObj) {

      var orphan = entityObj.get("orphanRemoval");
      if (orphan instanceof BooleanNode && !orphan.asBoolean()) {
        entityObj.remove("orphanRemoval");
      }

      var cascade = entityObj.get("cascadeTypes");
      if (cascade instanceof ArrayNode cascadeArr) {
        var types = textArr(cascadeArr);
        // List equality is ordered, so [MERGE, PERSIST] is kept, and non-text items have already
        // been dropped by textArr before this check.
        if (CASCADE_DEFAULT.equals(types)) {
          entityObj.remove("cascadeTypes");
        }
      }
      // Drops the entity object once nothing is left in it, including one that arrived empty.
      if (entityObj.properties().isEmpty()) {
        fieldObj.remove("entity");
      }
    }
  }

  private static void removeDefaultTypeString(ObjectNode fieldObj) {
    var type = fieldObj.get("type");
    if (type instanceof TextNode && "String".equals(type.asText())) {
      fieldObj.remove("type");
    }
  }

  private static void modifiers(ObjectNode fieldObj) {
    var modifiers = fieldObj.get("modifiers");
    if (modifiers instanceof ArrayNode modArr) {
      if (MODIFIERS_DEFAULT.equals(textArr(modArr))) {
        fieldObj.remove("modifiers");
      }
    } else {
      // A missing or non-array modifiers value is replaced by an empty array, so the field always
      // ends up with an explicit entry.
      fieldObj.putArray("modifiers"); // add empty if not found
    }
  }

  /**
   * Keeps only textual elements, so ["PERSISTENT", 1] compares equal to the default list.
   */
  private static List<String> textArr(ArrayNode array) {
    return array.valueStream()
      .filter(JsonNode::isTextual)
      .map(JsonNode::asText).toList();
  }

}
