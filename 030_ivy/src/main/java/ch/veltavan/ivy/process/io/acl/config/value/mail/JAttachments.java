/*
 * Converts Attachments, a list of script expressions, to and from a JSON array, handing each
 * element to JIvyScriptExpression.
 */
package ch.veltavan.ivy.process.io.acl.config.value.mail;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.value.JIvyScriptExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.activity.value.email.Attachments;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JAttachments implements JsonValueObjectAdapter<Attachments> {

  @Override
  public Optional<Attachments> toValue(JsonNode json) {
    // Whatever list JArray builds is wrapped, so this method returns a present Optional whenever
    // it completes.
    List<IvyScriptExpression> macros = JArray.asList(json, new JIvyScriptExpression()::toValue);
    return Optional.of(new Attachments(macros));
  }

  @Override
  public Optional<JsonNode> toJson(Attachments value) {
    // An empty attachment list writes nothing rather than an empty array.
    if (value == null || value.getRawValue().isEmpty()) {
      return Optional.empty();
    }
    var jArray = new ArrayWriter();
    // Elements whose conversion is empty are skipped, and forEachOrdered keeps the original order
    // in the array.
    value.stream()
      .map(new JIvyScriptExpression()::toJson)
      .filter(Optional::isPresent)
      .forEachOrdered(macro -> jArray.add(macro.get()));
    return jArray.getJson();
  }

}
