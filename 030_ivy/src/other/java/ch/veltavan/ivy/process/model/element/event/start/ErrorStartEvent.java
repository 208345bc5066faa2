/*
 * Start event that catches errors, combining the start, scriptable output, request, error catcher
 * and tagging contracts without adding any members.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Requestable;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.ErrorCatcherEvent;

public interface ErrorStartEvent extends
        StartEvent,
        ScriptableOutput,
        Requestable,
        ErrorCatcherEvent,
        Tagable
{
}
