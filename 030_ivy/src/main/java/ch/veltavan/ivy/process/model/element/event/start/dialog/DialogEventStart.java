/*
 * Declares the dialog event start type without adding members of its own. It only combines the
 * dialog, start, scriptable output, request, GUID-requestable and tagging contracts.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;

public interface DialogEventStart extends
        DialogEvent,
        StartEvent,
        ScriptableOutput,
        Requestable,
        DialogRequestable,
        Tagable
{
}
