/*
 * Callable dialog start: a dialog event with an output script, input and result mapping,
 * GUID-based requestability and tags. Unlike DialogEventStart, it is neither a StartEvent nor
 * Requestable, and it adds the two mapping contracts.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.DialogEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;

public interface DialogStart extends
        DialogEvent,
        ScriptableOutput,
        CallableStartEventMapping,
        CallableStartEventResultMapping,
        DialogRequestable,
        Tagable
{
}
