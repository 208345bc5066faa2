package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.PublicAPI;

/**
 * A BpmElement type. Can either be selected by name or field id.
 */
@PublicAPI
public interface BpmElementType extends BpmElement, ElementSelector
{
}
