/*
 * Combines the intermediate event, exception caller, single task creator, scriptable output,
 * web-paged and tagging contracts into one element type that declares nothing of its own.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.WebPaged;

public interface TaskSwitchEvent extends
        IntermediateEvent,
        ExceptionCaller,
        SingleTaskCreator,
        ScriptableOutput,
        WebPaged,
        Tagable
{
}
