/*
 * Exposes the request path of an element for reading only, and extends SearchableFeature.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface Requestable extends SearchableFeature
{
  RequestPath getRequestPath();
}
