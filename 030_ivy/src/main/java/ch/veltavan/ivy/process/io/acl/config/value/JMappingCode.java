/*
 * Stores a mapping block together with its script code as a JSON object with optional "map" and
 * "code" fields, passing each part to JMappings and JCode.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JMappingCode implements JsonValueObjectAdapter<MappingCode> {

  @Override
  public Optional<MappingCode> toValue(JsonNode jMapCode) {
    if (jMapCode == null || !jMapCode.isObject()) {
      return Optional.empty();
    }
    // Absent or unreadable parts default to Mappings.EMPTY and "", so an object with neither part
    // equals MappingCode.EMPTY and reads as no value.
    var map = Optional.ofNullable(jMapCode.get(Key.MAP))
            .flatMap(new JMappings()::toValue)
            .orElse(Mappings.EMPTY);
    var code = new JCode().toValue(jMapCode.get(Key.CODE)).orElse("");
    var assign = new MappingCode(map, code);
    // normalize MappingCode.EMPTY 2 Optional.empty!
    if (MappingCode.EMPTY.equals(assign)) {
      return Optional.empty();
    }
    return Optional.of(assign);
  }

  @Override
  public Optional<JsonNode> toJson(MappingCode mapCode) {
    if (mapCode == null) {
      return Optional.empty();
    }
    if (MappingCode.EMPTY.equals(mapCode)) {
      return Optional.empty();
    }

    var in = new NodeWriter();
    new JMappings().toJson(mapCode.getMappings()).ifPresent(in.field(Key.MAP)::write);
    new JCode().toJson(mapCode.getCode()).ifPresent(in.field(Key.CODE)::write);
    // Both delegates can write nothing, for example with blank code and no mappings, and an object
    // without fields is not returned.
    if (in.jNode.isEmpty()) {
      return Optional.empty();
    }
    return Optional.of(in.jNode);
  }

  public interface Key {
    String MAP = "map";
    String CODE = "code";
  }

}
