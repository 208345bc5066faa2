/*
 * Serializes the output mappings and code of a ScriptableOutput element into an "output" JSON
 * object and reads it back. For a mapping aspect toJson blanks the code, and for a code aspect it
 * empties the mappings. The two aspect calls therefore fill separate fields of the same object. On
 * reading, merge keeps from the element's current output whichever half the JSON leaves empty.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMappingCode;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class JScriptableOutput implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    // Accepts only ScriptableOutput elements whose key is "output" or one of the response aspect
    // names.
    if (config.node instanceof ScriptableOutput && isResponse(config.name)) {
      return true;
    }
    return false;
  }

  private static boolean isResponse(String config) {
    if (Key.OUTPUT.equals(config) ||
        CallAspect.RESPONSE_PARAMS.contains(config) ||
        CallAspect.RESPONSE_MAP.contains(config) ||
        CallAspect.RESPONSE_CODE.contains(config)) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String raw, NodeWriter parent) {
    var caller = callable(config);
    // Starts from any "output" object already in the parent, so the mapping half and the code half
    // land in one object.
    var output = NodeWriter.appendOrCreate(parent.jNode.get(Key.OUTPUT));
    if (CallAspect.RESPONSE_MAP.contains(config.name)) {
      // The code is cleared so this call carries only the mappings; the code aspect's call
      // supplies the code.
      writeMap(output, caller.getOutput().setCode(""));
    }
    if (CallAspect.RESPONSE_CODE.contains(config.name)) {
      // The mappings are cleared so this call carries only the code.
      writeMap(output, caller.getOutput().setMappings(Mappings.EMPTY));
    }
    //write into parent
    output.getJson().ifPresent(parent.field(Key.OUTPUT)::write);
  }

  private void writeMap(NodeWriter in, MappingCode mapCode) {
    new JMappingCode().toJson(mapCode)
            .map(ObjectNode.class::cast)
            .ifPresent(in.jNode::setAll);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode value) {
    var callable = callable(config);
    if (Key.OUTPUT.equals(config.name)) {
      // Nothing changes when JMappingCode yields no value.
      new JMappingCode().toValue(value)
        .map(mapCode -> merge(callable.getOutput(), mapCode))
        .ifPresent(callable::setOutput);
    }
  }

  /**
   * Keeps the existing mappings or code where the updated value has none.
   */
  private static MappingCode merge(MappingCode existing, MappingCode updated) {
    // Example: existing has mappings M and code "c", and the JSON gives no mappings and code "d".
    // The result has mappings M and code "d". An empty half in the JSON therefore never clears a
    // non-empty existing one.
    if (updated.getMappings().isEmpty() && !existing.getMappings().isEmpty()) {
      updated = updated.setMappings(existing.getMappings());
    }
    if (updated.getCode().isEmpty() && !existing.getCode().isEmpty()) {
      updated = updated.setCode(existing.getCode());
    }
    return updated;
  }

  private ScriptableOutput callable(ConfKey config) {
    return (ScriptableOutput) config.node;
  }

  public interface Key {
    String OUTPUT = "output";

    String MAPPING = "map";
    String CODE = "code";
  }

  /**
   * Besides the response-specific names, the generic action table and action code aspects are
   * routed to the mapping and code halves.
   */
  private interface CallAspect {
    List<String> RESPONSE_PARAMS = List.of(Aspects.RESPONSE_ACTION_DECL);
    List<String> RESPONSE_MAP = List.of(Aspects.RESPONSE_MAPPING_ACTION, Aspects.ACTION_TABLE);
    List<String> RESPONSE_CODE = List.of(Aspects.RESPONSE_ACTION_CODE, Aspects.ACTION_CODE);
  }
}
