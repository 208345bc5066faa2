/*
 * Sorts custom field rows by type into three name-keyed maps and builds an ElasticCustomFields
 * from them.
 */
package ch.veltavan.ivy.workflow.index.custom.field.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CustomFieldsDataBuilder {

  private final List<CustomFieldData> customFieldsData;

  public CustomFieldsDataBuilder(List<CustomFieldData> customFieldsData) {
    this.customFieldsData = customFieldsData;
  }

  ElasticCustomFields toCustomFields() {
    Map<String, Number> numbers = new HashMap<>();
    Map<String, String> strings = new HashMap<>();
    Map<String, Date> timestamps = new HashMap<>();

    // A name repeated within one type keeps its last value. The casts assume each value's class
    // matches its type, as toValue produces.
    for (CustomFieldData customField : customFieldsData) {
      switch (customField.type()) {
        case STRING -> strings.put(customField.name(), (String)customField.value());
        case NUMBER -> numbers.put(customField.name(), (Number)customField.value());
        case TIMESTAMP -> timestamps.put(customField.name(), (Date)customField.value());
        case TEXT -> throw new IllegalArgumentException("Custom fields with type " + customField.type() + " not supported");
      }
    }

    // With no fields at all the result is null. Otherwise each empty map becomes null, so NON_NULL
    // omits its JSON property.
    if (strings.isEmpty() && numbers.isEmpty() && timestamps.isEmpty()) {
      return null;
    }

    return new ElasticCustomFields(numbers.isEmpty() ? null : numbers,
        strings.isEmpty() ? null : strings,
        timestamps.isEmpty() ? null : timestamps);
  }

}
