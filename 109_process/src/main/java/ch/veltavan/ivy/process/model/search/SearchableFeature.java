package ch.veltavan.ivy.process.model.search;

import ch.veltavan.ivy.process.model.element.ProcessElement;

/**
 * Marker interface for elements which features should be searched by API {@link By} via method {@code find()}
 */
public interface SearchableFeature extends ProcessElement
{
}
