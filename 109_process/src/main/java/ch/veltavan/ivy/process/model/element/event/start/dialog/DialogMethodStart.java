/*
 * Marker type joining the dialog event and dialog start contracts without adding members.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.event.DialogEvent;

public interface DialogMethodStart extends DialogEvent, DialogStart {}
