/*
 * Counterpart of ThirdPartyWaitEvent built on JavaBeanBased instead of ThirdPartyElement. It
 * shares the task configuration, event id, timeout, exception, output script and tagging
 * contracts.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

public interface WaitEvent extends
        IntermediateEvent,
        JavaBeanBased,
        IntermediateTaskCreator,
        IntermediateIdentified,
        IntermediateTimeout,
        ExceptionCaller,
        ScriptableOutput,
        Tagable
{
}
