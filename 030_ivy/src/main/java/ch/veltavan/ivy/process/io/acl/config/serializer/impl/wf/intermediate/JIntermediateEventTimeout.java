/*
 * Converts an intermediate event timeout to and from a JSON object with optional "duration",
 * "error" and "action" fields. The owner node lets the error target be written as a process id
 * relative to it and resolved back on read. Writing omits any field whose converter yields
 * nothing. Reading starts from IntermediateEventTimeout.NONE and applies only the fields that
 * parse, so absent fields keep NONE's values.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.intermediate;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.config.value.JIvyScriptExpression;
import ch.veltavan.ivy.process.io.acl.config.value.JPid;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JIntermediateEventTimeout implements JsonValueObjectAdapter<IntermediateEventTimeout> {

  /**
   * Node the timeout belongs to, used as the base for relative PIDs of the error target.
   */
  private final NodeElement owner;

  public JIntermediateEventTimeout(NodeElement owner) {
    this.owner = owner;
  }

  @Override
  public Optional<JsonNode> toJson(IntermediateEventTimeout timeout) {
    // A null timeout produces no JSON, so the caller writes no timeout field.
    if (timeout == null) {
      return Optional.empty();
    }

    var jTimeout = new NodeWriter();

    new JIvyScriptExpression().toJson(timeout.getTime())
            .ifPresent(jTimeout.field(Key.DURATION)::write);

    // getException() is dereferenced directly and must be non-null; only a null target is
    // tolerated, through ofNullable.
    Optional.ofNullable(timeout.getException().getTarget())
            .flatMap(JPid.relative(owner)::toJson)
            .ifPresent(jTimeout.field(Key.ERROR)::write);

    new JTimeoutAction().toJson(timeout.getAction())
            .ifPresent(jTimeout.field(Key.ACTION)::write);

    return jTimeout.getJson();
  }

  @Override
  public Optional<IntermediateEventTimeout> toValue(JsonNode jTimeout) {
    // Missing or non-object input, such as a text node, gives no value.
    if (jTimeout == null || !jTimeout.isObject()) {
      return Optional.empty();
    }

    // Each set method returns the updated timeout, which is reassigned at every step.
    IntermediateEventTimeout timeout = IntermediateEventTimeout.NONE;

    Optional<IvyScriptExpression> duration = new JIvyScriptExpression().toValue(jTimeout.get(Key.DURATION));
    if (duration.isPresent()) {
      timeout = timeout.setTime(duration.get());
    }

    Optional<PID> errorStart = JPid.relative(owner).toValue(jTimeout.get(Key.ERROR));
    if(errorStart.isPresent()) {
      // The JSON carries only the target; the error code is always set to the intermediate-event
      // expiry code here.
      timeout = timeout.setException(new ExceptionConfig(errorStart.get(), ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT));
    }

    // JTimeoutAction gives NOTHING when no text is read and an empty result for unknown text, in
    // which case NONE's action is kept.
    Optional<IntermediateEventTimeoutAction> action = new JTimeoutAction().toValue(jTimeout.get(Key.ACTION));
    if (action.isPresent()) {
      timeout = timeout.setAction(action.get());
    }

    return Optional.of(timeout);
  }

  private static interface Key {
    String DURATION = "duration";
    String ERROR = "error";
    String ACTION = "action";
  }
}
