/*
 * Intermediate wait event built on a third-party element. It gets its task configuration,
 * expression-based event id and immutable timeout from the intermediate capability interfaces, and
 * adds exception calling, output scripting and tags.
 */
package ch.veltavan.ivy.process.model.element.event.intermediate;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;

public interface ThirdPartyWaitEvent extends
        IntermediateEvent,
        ThirdPartyElement,
        IntermediateTaskCreator,
        IntermediateIdentified,
        IntermediateTimeout,
        ExceptionCaller,
        ScriptableOutput,
        Tagable
{
}
