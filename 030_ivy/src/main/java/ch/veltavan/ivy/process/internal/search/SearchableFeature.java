package ch.veltavan.ivy.process.internal.search;

import ch.veltavan.ivy.process.model.element.ProcessElement;

/**
 * Any process feature that one may search for.
 * <ul>
 * <li>process startables</li>
 * <li>elements</li>
 * <li>aspect of an element</li>
 * </ul>
 */
public interface SearchableFeature extends ProcessElement {}
