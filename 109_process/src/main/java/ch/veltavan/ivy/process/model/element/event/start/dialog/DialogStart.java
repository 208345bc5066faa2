/*
 * Bundles what a dialog start needs: dialog event identity, callable start input and result
 * mappings, GUID-based request paths from DialogRequestable, and tags.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;

public interface DialogStart extends DialogEvent, CallableStartEventMapping, CallableStartEventResultMapping, DialogRequestable, Tagable {}
