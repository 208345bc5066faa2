package ch.veltavan.ivy.bpm.engine.history;

import ch.veltavan.ivy.process.model.value.PID;

/**
 * Groups an execution counts of an element {@link PID}
 * 
 * @param pid the {@link PID}
 * @param executions how often the element it was executed or was meant to be executed
 * @param failed the execution failed and no further data is available
 */
public record ElementExecutions(PID pid, int executions, boolean failed) {}
