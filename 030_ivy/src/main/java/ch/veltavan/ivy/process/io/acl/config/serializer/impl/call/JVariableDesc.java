/*
 * Converts one VariableDesc to and from a JSON object with "name", "type" and "desc" members.
 * TypeConverter simplifies the type when writing and qualifies it when reading. Blank or empty
 * parts are omitted when writing and default to "" when reading.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.objects.type.TypeConverter;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JVariableDesc implements JsonValueObjectAdapter<VariableDesc> {

  @Override
  public Optional<VariableDesc> toValue(JsonNode jVar) {
    // Null or non-object JSON yields no variable.
    if (jVar == null || !jVar.isObject()) {
      return Optional.empty();
    }
    var name = Optional.ofNullable(jVar.get(Key.NAME)).map(JsonNode::asText).orElse("");
    // A missing type becomes "", and any present type text is qualified before it is stored.
    var type = Optional.ofNullable(jVar.get(Key.TYPE)).map(JsonNode::asText).map(TypeConverter::qualify).orElse("");
    var variable = new VariableDesc(name, type);

    var desc = Optional.ofNullable(jVar.get(Key.DESCRIPTION)).map(JsonNode::asText);
    if (desc.isPresent()) {
      // The description is stored only when the member is present; setInfo and setDescription
      // return new values that are reassigned.
      variable = variable.setInfo(variable.getInfo().setDescription(desc.get()));
    }
    return Optional.of(variable);
  }

  @Override
  public Optional<JsonNode> toJson(VariableDesc variable) {
    var jVar = new NodeWriter();
    // Blank names are omitted, as for caller input types built with "" names.
    if (!variable.getName().isBlank()) {
      jVar.field(Key.NAME).write(variable.getName());
    }
    Optional.of(variable.getType())
    .filter(type -> !type.isEmpty())
    .map(TypeConverter::simplify)
    .ifPresent(jVar.field(Key.TYPE)::write);
    var description = variable.getInfo().getDescription();
    if (!description.isBlank()) {
      jVar.field(Key.DESCRIPTION).write(description);
    }
    // Always returns a present node, even an empty object for a variable with no name, type or
    // description.
    return Optional.of(jVar.jNode);
  }

  private interface Key {
    String NAME = "name";
    String TYPE = "type";
    String DESCRIPTION = "desc";
  }

}
