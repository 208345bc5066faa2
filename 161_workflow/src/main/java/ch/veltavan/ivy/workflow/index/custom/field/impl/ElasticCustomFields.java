package ch.veltavan.ivy.workflow.index.custom.field.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ElasticField based on a "type" to "key" value mapping of custom field values assignable to cases or tasks.<br>
 * Custom field names sharing the same type need to be different to keep the mapping consistent! <br>
 * <br>
 * The values need to be convertable to {@link Number}, {@link String} or {@link Date}.<br>
 * <br>
 */
public record ElasticCustomFields(
                                  @JsonProperty(ElasticCustomFieldsField.NUMBERS) @JsonInclude(JsonInclude.Include.NON_NULL) Map<String, Number> numbers,
                                  @JsonProperty(ElasticCustomFieldsField.STRINGS) @JsonInclude(JsonInclude.Include.NON_NULL) Map<String, String> strings,
                                  @JsonProperty(ElasticCustomFieldsField.TIMESTAMPS) @JsonInclude(JsonInclude.Include.NON_NULL) Map<String, Date> timestamps) {

  /**
   * Returns null rather than an empty object when the list holds no fields. A map with no entries
   * of its type is null, and NON_NULL then leaves its key out of the JSON.
   */
  public static ElasticCustomFields create(List<CustomFieldData> customFieldsData) {
    return new CustomFieldsDataBuilder(customFieldsData).toCustomFields();
  }
}
