/*
 * Converts a task priority expression to and from single-line JSON text. A raw expression that is
 * a plain integer known to WorkflowPriority is written as the enum constant's name, and reading
 * turns an exact constant name back into its integer. Any other text, such as a script expression,
 * passes through unchanged in both directions.
 */
package ch.veltavan.ivy.process.io.acl.config.value.wf;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JSingleLineText;
import ch.veltavan.ivy.process.io.acl.config.value.JsonValueObjectAdapter;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.workflow.WorkflowPriority;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class JPriority implements JsonValueObjectAdapter<IvyScriptExpression> {

  @Override
  public Optional<JsonNode> toJson(IvyScriptExpression priority) {
    if (priority == null || priority.isEmpty()) {
      return Optional.empty();
    }
    // Text that Integer.parseInt rejects, or an int for which WorkflowPriority.valueOf returns
    // null, keeps the raw expression.
    var prioText = parseInt(priority.getRawExpression())
            .flatMap(index -> Optional.ofNullable(WorkflowPriority.valueOf(index.intValue())))
            .map(Enum::name)
            .orElse(priority.getRawExpression());

    return new JSingleLineText().toJson(prioText);
  }

  private static Optional<Integer> parseInt(String prio) {
    try {
      return Optional.of(Integer.parseInt(prio));
    } catch (NumberFormatException ex) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<IvyScriptExpression> toValue(JsonNode jPriority) {
    return new JSingleLineText().toValue(jPriority)
            .map(JPriority::priorityOrCode)
            .map(IvyScriptExpression::new);
  }

  private static String priorityOrCode(String text) {
    return wfPriority(text)
            .map(WorkflowPriority::intValue)
            .map(String::valueOf)
            .orElse(text);
  }

  private static Optional<WorkflowPriority> wfPriority(String rawText) {
    try {
      // Enum.valueOf is exact and case-sensitive, so a lower-case name is kept as plain text.
      return Optional.of(Enum.valueOf(WorkflowPriority.class, rawText));
    } catch (IllegalArgumentException ex) {
      return Optional.empty();
    }
  }

}
