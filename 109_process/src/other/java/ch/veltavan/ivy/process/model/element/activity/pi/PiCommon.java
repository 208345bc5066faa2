package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.model.search.SearchableFeature;

/**
 * Common configuration for call to a process.
 */
public interface PiCommon extends SearchableFeature, PiErrorCaller, PiTimeout {
}
