/*
 * Combines callable start mapping, result mapping and tagging, and declares nothing itself.
 */
package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.Tagable;

public interface CallSubStart extends
        CallableStartEventMapping,
        CallableStartEventResultMapping,
        Tagable
{
}
