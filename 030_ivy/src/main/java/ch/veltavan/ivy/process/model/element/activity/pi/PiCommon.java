package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;

/**
 * Common attributes for program interfaces.
 */
public interface PiCommon extends SearchableFeature, PiErrorCaller, PiTimeout {

}
