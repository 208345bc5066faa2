/*
 * Java-based start event that is also a third-party element and taggable, which sets it apart from
 * ProgramStart.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.ThirdPartyElement;

public interface ThirdPartyProgramStart extends
        ThirdPartyElement,
        JavaBasedStartEvent,
        Tagable
{
}
