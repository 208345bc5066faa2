/*
 * Converts a list of custom fields to and from a JSON array, handing each element to JCustomField.
 * Reading always returns a present Optional around the list that JArray builds. Writing drops any
 * element that produces no JSON and expects a non-null list.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JCustomFields implements JsonValueObjectAdapter<List<CustomField>> {

  @Override
  public Optional<List<CustomField>> toValue(JsonNode json) {
    List<CustomField> inParams = JArray.asList(json, new JCustomField()::toValue);
    return Optional.of(inParams);
  }

  @Override
  public Optional<JsonNode> toJson(List<CustomField> fields) {
    var jFields = new ArrayWriter();
    for (var field : fields) {
      new JCustomField().toJson(field).ifPresent(jFields::add);
    }
    return jFields.getJson();
  }

}
