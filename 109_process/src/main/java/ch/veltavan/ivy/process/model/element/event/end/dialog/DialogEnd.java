package ch.veltavan.ivy.process.model.element.event.end.dialog;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.end.EndEvent;

/**
 * A DialogEnd is the end event of a dialog.
 */
public interface DialogEnd extends DialogEvent, EndEvent, Tagable {

}
