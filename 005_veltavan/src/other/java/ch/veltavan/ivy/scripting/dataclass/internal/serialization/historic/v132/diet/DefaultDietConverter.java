/*
 * Strips values equal to their defaults from a serialized data class JSON object as the 13.2.0
 * conversion step. convert reads the version from the $schema URL and skips documents that already
 * count as slimmed. Otherwise it drops a false isBusinessCaseData, then walks each field object.
 * There it removes a type of String, a modifiers list of PERSISTENT alone, an orphanRemoval of
 * false and a cascadeTypes list of exactly PERSIST, MERGE, and removes the entity object once it
 * is emptied. An object whose version cannot be read from $schema is always converted.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic.v132.diet;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.BooleanNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

public class DefaultDietConverter implements JsonConverter {

  private static interface Version {
    /** the default version of all LTS 12 releases */
    JsonVersion LTS120 = new JsonVersion("12.0.0");

    /** data serialized with this version is never regarded as already converted */
    JsonVersion LE131 = new JsonVersion("13.1.0");
  }

  private static final List<String> MODIFIERS_DEFAULT = List.of("PERSISTENT");
  private static final List<String> CASCADE_DEFAULT = List.of("PERSIST", "MERGE");
  /**
   * Group 1 captures the dotted version segment of the schema URL, and find() lets the URL sit
   * anywhere in the string.
   */
  private static final Pattern SCHEMA_LTS12=
          Pattern.compile( "https://json-schema.axonivy.com/[a-z\\-]+/([0-9\\.]+)/[a-z\\-]+\\.json");

  @Override
  public JsonVersion version() {
    return new JsonVersion("13.2.0");
  }

  @Override
  public void convert(JsonNode data) {
    if (!(data instanceof ObjectNode dataObj)) {
      return;
    }
    var version = serializedVersion(dataObj);
    if (version.filter(DefaultDietConverter::alreadyConverted).isPresent()) {
      return;
    }
    removeDefaultBusinessCase(dataObj);
    var fields = dataObj.get("fields");
    if (fields instanceof ArrayNode fieldsArr) {
      fieldsArr.forEach(this::fieldDiet);
    }
  }

  /**
   * Example: 12.0.0 is not newer than LTS120, so it is converted; 13.1.0 is excluded explicitly;
   * any other version newer than 12.0.0 counts as already slim.
   */
  private static boolean alreadyConverted(JsonVersion v) {
    if (v.equals(Version.LE131)) {
      return false;
    }
    return Version.LTS120.isOlderThan(v);
  }

  private static Optional<JsonVersion> serializedVersion(JsonNode data) {
    JsonNode node;
    if ((node = data.get("$schema")) instanceof StringNode schema) {
      var matcher = SCHEMA_LTS12.matcher(schema.asString());
      if (matcher.find()) {
        return Optional.of(new JsonVersion(matcher.group(1)));
      }
    }
    return Optional.empty();
  }

  private static void removeDefaultBusinessCase(ObjectNode dataObj) {
    var bc = dataObj.get("isBusinessCaseData");
    if (bc instanceof BooleanNode && !bc.asBoolean()) {
      dataObj.remove("isBusinessCaseData");
    }
  }

  private void fieldDiet(JsonNode field) {
    if (field instanceof ObjectNode fieldObj) {
      removeDefaultTypeString(fieldObj);
      modifiers(fieldObj);
      entityField(fieldObj);
    }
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
        List<String> types = textArr(cascadeArr);
        if (CASCADE_DEFAULT.equals(types)) {
          entityObj.remove("cascadeTypes");
        }
      }
      // Drops the entity only when the removals above left no other properties in it.
      if (entityObj.properties().isEmpty()) {
        fieldObj.remove("entity");
      }
    }
  }

  private static void removeDefaultTypeString(ObjectNode fieldObj) {
    var type = fieldObj.get("type");
    if (type instanceof StringNode && "String".equals(type.asString())) {
      fieldObj.remove("type");
    }
  }

  /**
   * Example: ["PERSISTENT"] is removed and ["PERSISTENT","INTERNAL"] is kept. A missing or
   * non-array value is replaced by an empty array, so it stays distinct from the removed default.
   */
  private static void modifiers(ObjectNode fieldObj) {
    var modifiers = fieldObj.get("modifiers");
    if (modifiers instanceof ArrayNode modArr) {
      if (MODIFIERS_DEFAULT.equals(textArr(modArr))) {
        fieldObj.remove("modifiers");
      }
    } else {
      // ensure comparison with `MODIFIERS_DEFAULT`
      fieldObj.putArray("modifiers");
    }
  }

  /**
   * Non-string elements are skipped, so ["PERSIST", 1, "MERGE"] still equals CASCADE_DEFAULT;
   * order matters, so ["MERGE","PERSIST"] is kept.
   */
  private static List<String> textArr(ArrayNode array) {
    return array.valueStream()
            .filter(JsonNode::isString)
            .map(JsonNode::asString)
            .toList();
  }
}
