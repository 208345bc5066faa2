package ch.veltavan.ivy.process.model.element.event.intermediate;

/**
 * Defines the behaviour of a wait element for continuing a process.<br>
 * A wait is an activity which is not a task. It is defined in a process,
 * and can be signaled or notified to proceed in that process after some
 * special/desired event.
 */
public interface WaitCommon extends IntermediateTaskCreator, IntermediateIdentified, IntermediateTimeout {

}
