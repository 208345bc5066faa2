/*
 * Converts a priority expression to a schema level and back. Integer text that matches a known
 * level becomes that level; any other text is kept verbatim as a script under the SCRIPT level.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.wf.LevelSchema;
import ch.veltavan.ivy.process.schema.wf.PrioritySchema;

import java.util.Optional;

public class PriorityAdapter implements SchemaValueAdapter<IvyScriptExpression, PrioritySchema> {

  @Override
  public IvyScriptExpression toValue(PrioritySchema value) {
    // A missing priority maps to the empty expression.
    if (value == null) {
      return IvyScriptExpression.EMPTY;
    }
    if (value.level == LevelSchema.SCRIPT) {
      return new IvyScriptExpression(value.script);
    }
    // A fixed level is written back as its integer text, e.g. a level whose intValue is 2 becomes
    // "2".
    return new IvyScriptExpression(String.valueOf(value.level.intValue()));
  }

  @Override
  public PrioritySchema toSchema(IvyScriptExpression expression) {
    var priority = new PrioritySchema();
    // For example, "2" parses and becomes a level if valueOf(2) returns non-null, otherwise
    // SCRIPT. "in.prio" fails to parse and falls back to SCRIPT.
    priority.level = parseInt(expression.getRawExpression()).flatMap(index ->
      Optional.ofNullable(LevelSchema.valueOf(index.intValue())))
      .orElse(LevelSchema.SCRIPT);
    if (priority.level == LevelSchema.SCRIPT) {
      priority.script = expression.getRawExpression();
    }
    return priority;
  }

  /**
   * Returns empty for anything that is not decimal int text, including null, for which
   * Integer.parseInt also throws NumberFormatException.
   */
  private static Optional<Integer> parseInt(String prio) {
    try {
      return Optional.of(Integer.parseInt(prio));
    }
    catch (NumberFormatException ex) {
      return Optional.empty();
    }
  }
}
