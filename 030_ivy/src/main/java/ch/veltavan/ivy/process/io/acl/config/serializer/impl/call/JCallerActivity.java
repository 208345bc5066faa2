/*
 * Serializes the request side of a ProcessCaller into a "call" JSON object and reads it back. The
 * object holds the call target's input types and the parameter mappings. Each request aspect adds
 * its part to any "call" object already in the parent, so the aspects combine into one object.
 * Reading handles only the "call" key: it rebuilds the call target with the parsed input variables
 * and replaces the parameter mappings.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMappingCode;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class JCallerActivity implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    // Accepts only ProcessCaller elements whose key is "call" or one of the request aspect names.
    if (config.node instanceof ProcessCaller && isRequest(config.name)) {
      return true;
    }
    return false;
  }

  private static boolean isRequest(String config) {
    if (Key.CALL.equals(config) ||
        CallAspect.REQUEST_PARAMS.contains(config) ||
        CallAspect.REQUEST_MAP.contains(config) ||
        CallAspect.REQUEST_CODE.contains(config)) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String raw, NodeWriter parent) {
    var caller = callable(config);
    var target = caller.getCallTarget();
    // Starts from any "call" object already in the parent, so params and mappings from separate
    // aspect calls are merged.
    var request = NodeWriter.appendOrCreate(parent.jNode.get(Key.CALL));
    // Each type becomes a VariableDesc with an empty name, which JVariableDesc then writes with
    // only a type field.
    if (CallAspect.REQUEST_PARAMS.contains(config.name)) {
      // The params are the input types of the call target's signature, which keeps no names.
      new JVariableDescs().toJson(target.getSignature().getInputTypes().stream().map(type -> new VariableDesc("", type)).toList())
              .ifPresent(request.field(Key.PARAMS)::writeFirst);
    }
    if (CallAspect.REQUEST_MAP.contains(config.name) || CallAspect.REQUEST_CODE.contains(config.name)) {
      // Table and code aspects both write the full MappingCode returned by getParameters.
      writeMap(request, caller.getParameters());
    }
    //write into parent
    request.getJson().ifPresent(parent.field(Key.CALL)::write);
  }

  private void writeMap(NodeWriter in, MappingCode mapCode) {
    new JMappingCode().toJson(mapCode)
            .map(ObjectNode.class::cast)
            .ifPresent(in.jNode::setAll);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode value) {
    var callable = callable(config);
    var target = callable.getCallTarget();
    var signature = target.getSignature();

    if (Key.CALL.equals(config.name)) {
      // JVariableDescs.toValue always returns a present list, so the call target is rebuilt
      // whenever a "call" key is read.
      var params = new JVariableDescs().toValue(value.get(Key.PARAMS));
      if (params.isPresent()) {
        signature = signature.setInputVars(params.get());
        // The new call target keeps the existing process name and swaps in the updated signature.
        callable.setCallTarget(new ProcessCallSignature(target.getProcessName(), signature));
      }
      // Parameter mappings come from the same "call" object that holds "params"; they are left
      // unchanged when JMappingCode yields nothing.
      new JMappingCode().toValue(value).ifPresent(callable::setParameters);
    }
  }

  private ProcessCaller callable(ConfKey config) {
    return (ProcessCaller) config.node;
  }

  public interface Key {
    String CALL = "call";

    String PARAMS = "params";
    String MAPPING = "map";
    String CODE = "code";
  }

  /**
   * Request aspect names; supports also accepts the plain JSON key "call".
   */
  private interface CallAspect {
    List<String> REQUEST_PARAMS = List.of(Aspects.REQUEST_ACTION_DECL);
    List<String> REQUEST_MAP = List.of(Aspects.REQUEST_MAPPING_ACTION);
    List<String> REQUEST_CODE = List.of(Aspects.REQUEST_ACTION_CODE);
  }
}
