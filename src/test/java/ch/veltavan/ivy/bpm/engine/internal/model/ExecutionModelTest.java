/*
 * Adds two top-level processes with the same process id and name to one execution model. Only the
 * one added last is expected in the list of error processes.
 */
package ch.veltavan.ivy.bpm.engine.internal.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Adding a process again under a known guid replaces the earlier one. */
class ExecutionModelTest
{
  @Test
  void replacedErrorProcessIsNoLongerAnErrorHandler()
  {
    var model = new ExecutionModel(1);
    var first = new TopLevelProcess(model, PID.of("15AB"), "ErrorHandler");
    var second = new TopLevelProcess(model, PID.of("15AB"), "ErrorHandler");
    // Both processes carry the id 15AB, so the second add meets a known id.
    model.addProcess(first);
    model.addProcess(second);
    assertEquals(List.of(second), model.getErrorProcesses());
  }
}
