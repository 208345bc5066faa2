package ch.veltavan.ivy.scripting.dataclass.internal.serialization;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * Adds and strips default values on data class JSON by comparing it with the tree of a freshly
 * constructed DataClassModel. Adding merges the file's values over that default tree and then over
 * a default field for each entry of "fields". Removing reduces the model's tree against the same
 * defaults at the top level, per field and for the "entity" object. Entity defaults are included
 * only when the JSON has an "entity" key, so plain classes never gain entity properties.
 */
class JsonDataClassDefaults {

  static DataClassModel add(JsonNode original) {
    ObjectNode result = defaultDataClass(original);
    // Values from the file are merged over the default tree, so anything the file states wins.
    JsonMerge.mergeFields(result, original);
    // The merged "fields" array is rebuilt from the original entries, each one placed over its own
    // copy of the default field.
    addDefaultsToFields(result, original);
    return DataClassSerializer.MAPPER.readerFor(DataClassModel.class).readValue(result);
  }

  private static void addDefaultsToFields(ObjectNode result, JsonNode original) {
    JsonNode originalFields = original.get("fields");
    if (originalFields == null) {
      return;
    }
    JsonNode defaultField = defaultField(original);
    var fieldsWithDefaults = originalFields.valueStream()
            .map(originalField -> fieldWithDefaults(defaultField, originalField))
            .toList();
    result.set("fields", DataClassSerializer.MAPPER.createArrayNode().addAll(fieldsWithDefaults));
  }

  private static JsonNode fieldWithDefaults(JsonNode defaultField, JsonNode originalField) {
    // The default field is deep-copied for each entry, so merging one field never leaks values
    // into the next.
    JsonNode fieldWithDefaults = defaultField.deepCopy();
    JsonMerge.mergeFields(fieldWithDefaults, originalField);
    return fieldWithDefaults;
  }

  static JsonNode remove(DataClassModel originalModel)
  {
    JsonNode original = DataClassSerializer.MAPPER.valueToTree(originalModel);
    ObjectNode defaultDataClass = defaultDataClass(original);
    // The copy keeps the original tree intact for the per-field and entity steps that still read
    // from it.
    ObjectNode result = (ObjectNode) original.deepCopy();
    JsonMerge.reduceFields(result, defaultDataClass);
    removeDefaultsFromFields(result, original);
    // The entity is reduced against the default entity and then put back, replacing whatever the
    // top-level reduction left under "entity".
    addEntityWithoutDefaults(result, original, defaultDataClass);
    return result;
  }

  private static void removeDefaultsFromFields(ObjectNode result, JsonNode original) {
    JsonNode resultFields = result.get("fields");
    if (resultFields == null) {
      return;
    }
    JsonNode defaultField = defaultField(original);
    resultFields.forEach(field -> JsonMerge.reduceFields(field, defaultField));
  }

  private static void addEntityWithoutDefaults(ObjectNode result, JsonNode original, JsonNode defaultDataClass) {
    JsonNode originalEntity = original.get("entity");
    if (originalEntity == null) {
      return;
    }
    JsonNode entityWithoutDefaults = originalEntity.deepCopy();
    JsonMerge.reduceFields(entityWithoutDefaults, defaultDataClass.get("entity"));
    result.set("entity", entityWithoutDefaults);
  }

  private static ObjectNode defaultDataClass(JsonNode original) {
    DataClassModel defaultModel = new DataClassModel();
    if (original.has("entity")) {
      defaultModel.setEntity(new DataClassModel.EntityClass());
    }
    ObjectNode defaultDataClass = (ObjectNode) DataClassSerializer.MAPPER.valueToTree(defaultModel);
    // "$schema" is dropped from the default, so adding keeps the file's schema reference and
    // removing never compares it with a default.
    defaultDataClass.remove("$schema");
    return defaultDataClass;
  }

  private static JsonNode defaultField(JsonNode original) {
    DataClassModel.Field defaultModel = new DataClassModel.Field();
    // An entity class gets an entity sub-object in its default field, so entity field settings are
    // defaulted only for entity classes.
    if (original.has("entity")) {
      defaultModel.setEntity(new DataClassModel.Field.EntityField());
    }
    return DataClassSerializer.MAPPER.valueToTree(defaultModel);
  }

}
