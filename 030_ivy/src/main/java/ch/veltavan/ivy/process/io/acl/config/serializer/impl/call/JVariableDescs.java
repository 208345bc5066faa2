/*
 * Converts a list of VariableDesc to and from a JSON array, delegating each element to
 * JVariableDesc.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.process.io.ArrayWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.util.JArray;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Optional;

public class JVariableDescs implements JsonValueObjectAdapter<List<VariableDesc>> {

  @Override
  public Optional<List<VariableDesc>> toValue(JsonNode json) {
    List<VariableDesc> inParams = JArray.asList(json, new JVariableDesc()::toValue);
    // Always returns a present Optional, even for an empty list, so callers replace their
    // parameters with whatever list this yields.
    return Optional.of(inParams);
  }

  @Override
  public Optional<JsonNode> toJson(List<VariableDesc> variables) {
    var jVars = new ArrayWriter();
    // Keeps the list order, and each variable adds one entry because JVariableDesc.toJson always
    // returns a node.
    for (VariableDesc in : variables) {
      new JVariableDesc().toJson(in).ifPresent(jVars::add);
    }
    return jVars.getJson();
  }

}
