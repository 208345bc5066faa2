package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;

/**
 * Start of a dialog event: has an output script, can be requested through its guid, and carries
 * tags.
 */
public interface DialogEventStart extends DialogEvent, StartEvent, ScriptableOutput, DialogRequestable, Tagable {}
