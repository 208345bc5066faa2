/*
 * Renders one content object value into a response for a request, reporting failures as
 * RequestException.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;

public interface IValueRenderer {
	void render(IRequest request, IResponse response, IContentObjectValue value) throws RequestException;
}
