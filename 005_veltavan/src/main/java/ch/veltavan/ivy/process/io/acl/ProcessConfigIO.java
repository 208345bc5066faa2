/*
 * Converts a process configuration between JSON and the schema object, using the defaults for the
 * process kind given to the constructor. toSchema merges the given JSON over those defaults before
 * mapping it. toJson maps the schema to a tree and reduces it against the same defaults.
 */
package ch.veltavan.ivy.process.io.acl;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.schema.root.ProcessConfigSchema;

import java.util.Optional;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

public class ProcessConfigIO {

  private static final LightMapper MAPPER = new LightMapper();

  private final ProcessKind kind;

  public ProcessConfigIO(ProcessKind kind) {
    this.kind = kind;
  }

  public ProcessConfigSchema toSchema(JsonNode json) {
    var stdConfig = DefaultValues.INSTANCE.configOf(kind);
    // A null input becomes an empty object, so the merge gives the plain defaults for the kind.
    JsonNode config = Optional.ofNullable(json)
            .orElseGet(() -> JsonNodeFactory.instance.objectNode());
    var full = new JsonMerge().merge(stdConfig, config);
    return MAPPER.readValue(full, ProcessConfigSchema.class);
  }

  public Optional<JsonNode> toJson(ProcessConfigSchema schema) {
    JsonNode full = MAPPER.valueToTree(schema);
    var stdConfig = DefaultValues.INSTANCE.configOf(kind);
    var min = new JsonMerge().reduce(full, stdConfig);
    // An empty reduced tree gives an empty Optional, so callers write nothing.
    return Optional.ofNullable(min)
            .filter(Predicate.not(JsonNode::isEmpty));
  }
}
