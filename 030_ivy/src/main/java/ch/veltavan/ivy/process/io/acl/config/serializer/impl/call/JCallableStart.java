/*
 * Maps the call aspects of a callable start element to a call-signature field and two JSON
 * objects, "input" and "result", and back. Several aspect names feed the same JSON part, so toJson
 * runs once per aspect. Each run merges its share into any "input" or "result" object already
 * present in the parent. fromJson works per JSON key: the signature name, "input" and "result"
 * each update a local signature copy, which is stored on the element once at the end. Result-side
 * keys require the CallableStartEventResultMapping subtype.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.call;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer;
import ch.veltavan.ivy.process.io.acl.config.value.JMappingCode;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.value.MappingCode;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class JCallableStart implements ConfigAspectSerializer {

  @Override
  public boolean supports(ConfKey config) {
    if (isCallable(config) || providesResult(config)) {
      return true;
    }
    return false;
  }

  private static boolean isCallable(ConfKey config) {
    // Input-side keys are accepted on any CallableStartEventMapping, including the plain JSON key
    // "input" used when reading.
    if (config.node instanceof CallableStartEventMapping &&
        (CallAspect.SIGNATURE.contains(config.name) ||
        CallAspect.IN_PARAMS.contains(config.name) ||
        CallAspect.IN_MAP.contains(config.name) ||
        CallAspect.IN_CODE.contains(config.name) ||
        Key.INPUT.equals(config.name))) {
      return true;
    }
    return false;
  }

  private static boolean providesResult(ConfKey config) {
    // Output-side keys are accepted only on the result-mapping subtype, because toJson and
    // fromJson cast to it when handling result mappings.
    if (config.node instanceof CallableStartEventResultMapping &&
        (CallAspect.OUT_PARAMS.contains(config.name) ||
        CallAspect.OUT_MAP.contains(config.name) ||
        CallAspect.OUT_CODE.contains(config.name) ||
        Key.RESULT.equals(config.name))) {
      return true;
    }
    return false;
  }

  @Override
  public void toJson(ConfKey config, String raw, NodeWriter parent) {
    var callable = callable(config);
    var signature = callable.getSignature();

    // The name is written only for signature aspects, and only when it is not blank.
    if (CallAspect.SIGNATURE.contains(config.name) && StringUtils.isNotBlank(signature.getName())) {
      parent.field(Aspects.CALL_SIGNATURE).writeFirst(signature.getName());
    }

    // Starts from the "input" object already in the parent, if any, so params and mappings written
    // by separate aspect calls end up in one object.
    var in = NodeWriter.appendOrCreate(parent.jNode.get(Key.INPUT));
    if (CallAspect.IN_PARAMS.contains(config.name)) {
      new JVariableDescs().toJson(signature.getInputParameters()).ifPresent(in.field(Key.PARAMS)::writeFirst);
    }
    if (CallAspect.IN_MAP.contains(config.name) || CallAspect.IN_CODE.contains(config.name)) {
      // Table aspects and code aspects both write the full MappingCode, so either kind of key
      // produces the same map and code fields.
      writeMap(in, callable.getParameterMappings());
    }
    //write into parent
    in.getJson().ifPresent(parent.field(Key.INPUT)::write);

    // Same merge into an existing "result" object as for "input".
    var result = NodeWriter.appendOrCreate(parent.jNode.get(Key.RESULT));
    if (CallAspect.OUT_PARAMS.contains(config.name)) {
      new JVariableDescs().toJson(signature.getOutputParameters()).ifPresent(result.field(Key.PARAMS)::write);
    }
    if (CallAspect.OUT_MAP.contains(config.name) || CallAspect.OUT_CODE.contains(config.name)) {
      // Result mappings exist only on the result-mapping subtype, hence the cast.
      writeMap(result, ((CallableStartEventResultMapping)callable).getResultMappings());
    }
    //write into parent
    result.getJson().ifPresent(parent.field(Key.RESULT)::write);
  }

  private void writeMap(NodeWriter in, MappingCode mapCode) {
    // Copies every field of the MappingCode JSON object into the target node, replacing same-named
    // fields. Nothing is written when JMappingCode yields no JSON.
    new JMappingCode().toJson(mapCode)
      .map(ObjectNode.class::cast)
      .ifPresent(in.jNode::setAll);
  }

  @Override
  public void fromJson(ConfKey config, JsonNode value) {
    var callable = callable(config);
    var signature = callable.getSignature();
    if (CallAspect.SIGNATURE.contains(config.name)) {
      // Only a textual JSON value sets the name. A null or non-text value leaves the signature
      // name unchanged.
      var name = Optional.ofNullable(value)
              .filter(JsonNode::isTextual)
              .map(JsonNode::asText);
      if (name.isPresent()) {
        signature = signature.setName(name.get());
      }
    }
    if (Key.INPUT.equals(config.name)) {
      // JVariableDescs.toValue always returns a present Optional, so the input parameters are
      // always replaced by the list built from the "params" member.
      var params = new JVariableDescs().toValue(value.get(Key.PARAMS));
      if (params.isPresent()) {
        signature = signature.setInputParameters(params.get());
      }
      // The mapping code is read from the same "input" object that holds "params".
      new JMappingCode().toValue(value).ifPresent(callable::setParameterMappings);
    }
    if (Key.RESULT.equals(config.name)) {
      var params = new JVariableDescs().toValue(value.get(Key.PARAMS));
      if (params.isPresent()) {
        signature = signature.setOutputParameters(params.get());
      }
      // Result mappings are set on the subtype; supports limits "result" keys to that type.
      var resultEvent = (CallableStartEventResultMapping) callable;
      new JMappingCode().toValue(value).ifPresent(resultEvent::setResultMappings);
    }
    // Signature setters return new values that are reassigned locally, so nothing reaches the
    // element until this single setSignature call.
    callable.setSignature(signature);
  }

  private CallableStartEventMapping callable(ConfKey config) {
    return (CallableStartEventMapping) config.node;
  }

  /**
   * Groups aspect names, including the user-dialog variants, that toJson handles the same way.
   */
  private interface CallAspect {
    List<String> SIGNATURE = List.of(Aspects.CALL_SIGNATURE, Aspects.USER_DIALOG_METHOD_NAME);
    List<String> IN_PARAMS = List.of(Aspects.INPUT_PARAMETER_DECL, Aspects.INPUT_PARAMETER_INFO, Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL);
    List<String> IN_MAP = List.of(Aspects.INPUT_PARAMETER_TABLE, Aspects.USER_DIALOG_METHOD_IN_PARAMETER_MAP_ACTION);
    List<String> IN_CODE = List.of(Aspects.INPUT_PARAMETER_CODE, Aspects.USER_DIALOG_IN_ACTION_CODE, Aspects.ACTION_CODE);
    List<String> OUT_PARAMS = List.of(Aspects.OUTPUT_PARAMETER_DECL, Aspects.OUTPUT_PARAMETER_INFO, Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL);
    List<String> OUT_MAP = List.of(Aspects.OUTPUT_PARAMETER_TABLE, Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_MAP_ACTION);
    List<String> OUT_CODE = List.of(Aspects.OUTPUT_PARAMETER_CODE, Aspects.USER_DIALOG_OUT_ACTION_CODE);
  }

  /**
   * JSON member names of the config objects this serializer writes and reads.
   */
  public interface Key {
    String INPUT = "input";
    String RESULT = "result";

    String PARAMS = "params";
    String MAPPING = "map";
    String CODE = "code";
  }
}
