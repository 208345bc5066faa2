/*
 * Maps the timeout action enum to and from fixed JSON strings through one static table that both
 * directions share. NOTHING is never written, and input with no text reads back as NOTHING, so the
 * default round-trips by being absent.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.intermediate;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class JTimeoutAction implements JsonValueObjectAdapter<IntermediateEventTimeoutAction> {

  /**
   * Filled once in the static block; forRef searches its values, so each string must be unique.
   */
  private static final Map<IntermediateEventTimeoutAction, String> ACTIONS = new HashMap<>();

  static {
    ACTIONS.put(IntermediateEventTimeoutAction.NOTHING, "nothing");
    ACTIONS.put(IntermediateEventTimeoutAction.DESTROY_TASK, "destroyTask");
    ACTIONS.put(IntermediateEventTimeoutAction.CONTINUE_WITHOUT_EVENT, "continue");
  }

  @Override
  public Optional<JsonNode> toJson(IntermediateEventTimeoutAction action) {
    if (action != null && action != IntermediateEventTimeoutAction.NOTHING) {
      return new JSingleLineText().toJson(ACTIONS.get(action));
    }
    return Optional.empty();
  }

  @Override
  public Optional<IntermediateEventTimeoutAction> toValue(JsonNode json) {
    // map gives an Optional inside an Optional. If no text is read, orElse gives NOTHING; if the
    // text is read but not in the table, the result is empty. For example, "destroyTask" gives
    // DESTROY_TASK, while "stop" gives empty.
    return new JSingleLineText().toValue(json)
        .map(JTimeoutAction::forRef)
        .orElse(Optional.of(IntermediateEventTimeoutAction.NOTHING));
  }

  private static Optional<IntermediateEventTimeoutAction> forRef(String actionRef) {
    // Linear scan over the table, and the string comparison is case-sensitive.
    for (var entry : ACTIONS.entrySet()) {
      if (entry.getValue().equals(actionRef)) {
        return Optional.of(entry.getKey());
      }
    }
    return Optional.empty();
  }
}
