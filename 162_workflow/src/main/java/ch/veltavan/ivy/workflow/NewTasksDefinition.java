/*
 * Bundles the task definitions, and optional signal definitions, that follow from executing a
 * process element. Every constructor funnels into the three-argument one. That constructor rejects
 * null lists and refuses signal definitions when more than one task is defined. The lists are
 * stored and returned as given.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes tasks which must be created from a specific
 * {@link IProcessElement}.
 * 
 * Once the IProcessElement has been executed this will lead to the
 * creation of the defined tasks.
 * 
 */
public class NewTasksDefinition {
  private final List<TaskDefinition> taskDefinitions;
  private final List<SignalDefinition> signalDefinitions;

  public NewTasksDefinition(TaskDefinition taskDefinition) {
    // Arrays.asList wraps the single definition in a fixed-size, one-element list.
    this(Arrays.asList(taskDefinition));
  }

  public NewTasksDefinition(List<TaskDefinition> taskDefinitions) {
    // An empty signal list means the multiple-task check in the main constructor can never fail.
    this(taskDefinitions, Collections.emptyList());
  }

  public NewTasksDefinition(List<TaskDefinition> taskDefinitions, List<SignalDefinition> signalDefinitions) {
    API.checkParameterNotNull(taskDefinitions, "taskDefinitions");
    API.checkParameterNotNull(signalDefinitions, "signalDefinitions");
    // For example, one task with two signals is accepted, two tasks with one signal throw, and two
    // tasks with no signals are accepted.
    if (!signalDefinitions.isEmpty() && taskDefinitions.size() > 1) {
      throw new IllegalArgumentException("Not supported to create multiple tasks with signals");
    }
    this.taskDefinitions = taskDefinitions;
    this.signalDefinitions = signalDefinitions;
  }

  public NewTasksDefinition(TaskDefinition taskDefinition, SignalDefinition signalDef) {
    this(Arrays.asList(taskDefinition), Arrays.asList(signalDef));
  }

  public List<TaskDefinition> getTaskDefinitions() {
    return taskDefinitions;
  }

  public List<SignalDefinition> getSignalDefinitions() {
    return signalDefinitions;
  }
}
