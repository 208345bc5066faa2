package ch.veltavan.ivy.process.model.element.event.end.dialog;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.end.EndEvent;

/**
 * A DialogExit is the end of a dialog flow and can define input data for the pre-configured process
 * element ProcessStart of the defining Process that should continue its execution.
 */
public interface DialogExit extends DialogEvent, EndEvent, Tagable {

}
