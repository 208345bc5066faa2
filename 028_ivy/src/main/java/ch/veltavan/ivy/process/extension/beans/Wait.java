/*
 * Runs a program step that blocks the calling thread for a configured number of milliseconds. The
 * Editor stores a script field under the waitMs key, and each execution reads that same key from
 * its config, evaluates it as a Number expression and sleeps for the result.
 */
package ch.veltavan.ivy.process.extension.beans;

import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.program.activity.AbortableExecution;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;

public class Wait implements ProgramExecutor {

  private static final String WAIT_MS = "waitMs";

  @Override
  public AbortableExecution newExecution() {
    return context -> {
      String waitMs = context.config().get(WAIT_MS);
      // If the expression yields no value the step waits 1 ms, and longValue truncates fractions,
      // so 2.9 waits 2 ms.
      Number time = context.script().executeExpression(waitMs, Number.class)
              .orElse(1L);
      try {
        Thread.sleep(time.longValue());
      } catch (InterruptedException ex) {
        // The interruption is rethrown unchecked, with the planned duration in the message.
        throw new RuntimeException("Interrupted while waiting for "+time, ex);
      }
    };
  }

  public static class Editor extends UiEditorExtension {

    @Override
    public void initUiFields(ExtensionUiBuilder ui) {
      ui.label("Time to wait in milliseconds (number or attribute): ").create();
      ui.scriptField(WAIT_MS).requireType(Number.class).create();
    }
  }
  
}
