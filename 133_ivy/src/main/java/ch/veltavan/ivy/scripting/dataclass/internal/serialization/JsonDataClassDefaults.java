/*
 * Fills in and strips default values of data class JSON. Both directions derive a default data
 * class and a default field from a freshly constructed DataClassModel and DataClassModel.Field.
 * Entity defaults are added only when the document has an "entity" member, and an empty modifiers
 * list is added only when the instance is not persistable. Loading merges the document over these
 * defaults, and handles the "fields" array one field at a time. Writing reduces the model's tree
 * against the same defaults, and treats "fields" and "entity" separately.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

/**
 * Handles defaults for DataClass JSON representation
 */
class JsonDataClassDefaults {

  private final boolean isPersistable;

  private JsonDataClassDefaults(boolean isPersistable) {
    this.isPersistable = isPersistable;
  }

  /**
   * The per-field step must follow the top-level merge, since it overwrites result's "fields" with
   * its own array whatever the merge put there.
   */
  DataClassModel add(JsonNode original) throws IOException {
    var result = defaultDataClass(original);
    JsonMerge.mergeFields(result, original);
    addDefaultsToFields(result, original);
    return DataClassSerializer.MAPPER.readerFor(DataClassModel.class).readValue(result);
  }

  private void addDefaultsToFields(ObjectNode result, JsonNode original) {
    JsonNode originalFields = original.get("fields");
    if (originalFields == null) {
      return;
    }

    JsonNode defaultField = defaultField(original);

    List<JsonNode> fieldsWithDefaults = originalFields.valueStream().map(
        originalField -> fieldWithDefaults(defaultField, originalField)
    ).toList();

    result.set("fields", DataClassSerializer.MAPPER.createArrayNode().addAll(fieldsWithDefaults));
  }

  private JsonNode fieldWithDefaults(JsonNode defaultField, JsonNode originalField) {
    // A fresh copy for each field keeps one field's values out of the shared default node and so
    // out of the next field.
    JsonNode fieldWithDefaults = defaultField.deepCopy();
    JsonMerge.mergeFields(fieldWithDefaults, originalField);
    return fieldWithDefaults;
  }

  JsonNode remove(DataClassModel originalModel) {
    JsonNode original = DataClassSerializer.MAPPER.valueToTree(originalModel);

    var defaultDataClass = defaultDataClass(original);

    // Reducing a copy keeps original unchanged, because the field and entity steps below still
    // read its untouched members.
    var result = (ObjectNode) original.deepCopy();
    JsonMerge.reduceFields(result, defaultDataClass);

    removeDefaultsFromFields(result, original);
    addEntityWithoutDefaults(result, original, defaultDataClass);
    return result;
  }

  private void removeDefaultsFromFields(ObjectNode result, JsonNode original) {
    JsonNode resultFields = result.get("fields");
    if (resultFields == null) {
      return;
    }

    JsonNode defaultField = defaultField(original);
    resultFields.forEach(field -> JsonMerge.reduceFields(field, defaultField));
  }

  private void addEntityWithoutDefaults(ObjectNode result, JsonNode original, JsonNode defaultDataClass) {
    JsonNode originalEntity = original.get("entity");
    if (originalEntity == null) {
      return;
    }

    JsonNode entityWithoutDefaults = originalEntity.deepCopy();
    // The default entity is present here, since defaultDataClass was built from the same original,
    // which has "entity".
    JsonMerge.reduceFields(entityWithoutDefaults, defaultDataClass.get("entity"));

    // Replaces whatever the top-level reduction left under "entity".
    result.set("entity", entityWithoutDefaults);
  }

  private ObjectNode defaultDataClass(JsonNode original) {
    var defaultModel = new DataClassModel();

    if (original.has("entity")) {
      defaultModel.setEntity(new DataClassModel.EntityClass());
    }

    ObjectNode defaultDataClass = (ObjectNode) DataClassSerializer.MAPPER.valueToTree(defaultModel);
    // Dropping "$schema" keeps the schema reference out of the defaults, so it is neither added on
    // load nor compared against on write.
    defaultDataClass.remove("$schema");
    return defaultDataClass;
  }

  private JsonNode defaultField(JsonNode original) {
    var defaultModel = new DataClassModel.Field();

    if (original.has("entity")) {
      defaultModel.setEntity(new DataClassModel.Field.EntityField());
    }

    // This makes an empty modifiers list part of the default field, so it takes part in both the
    // load merge and the write reduction.
    if (!isPersistable) {
      defaultModel.setModifiers(List.of());
    }

    return DataClassSerializer.MAPPER.valueToTree(defaultModel);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private boolean isPersistable = true;

    public Builder isPersistable(boolean isPersistable) {
      this.isPersistable = isPersistable;
      return this;
    }

    public JsonDataClassDefaults build() {
      return new JsonDataClassDefaults(isPersistable);
    }
  }
}
