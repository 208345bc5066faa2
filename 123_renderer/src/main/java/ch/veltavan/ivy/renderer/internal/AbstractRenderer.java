package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.cm.CoMimeType;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.renderer.IInlineRenderRequest;
import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.renderer.IRenderer;
import ch.veltavan.ivy.renderer.IValueRenderer;
import ch.veltavan.ivy.renderer.util.CoMimeTypeUtil;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.text.RtfDocumentUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import org.apache.commons.io.IOUtils;

/**
 * {@link AbstractRenderer} is a base class to implement a new renderer.
 */
public abstract class AbstractRenderer implements IRenderer {

	/**
	 * Set to null by the constructor when this mode is not supported, so callers of the getters
	 * must check for null.
	 */
	private IValueRenderer downloadValueRenderer = new DownloadValueRenderer();

	private IValueRenderer inlineValueRenderer = new InlineValueRenderer();

	/**
	 * Supports both download and inline rendering.
	 */
	protected AbstractRenderer() {
		this(true, true);
	}

	protected AbstractRenderer(boolean supportsDownloadRendering, boolean supportsInlineRendering) {
		if (!supportsDownloadRendering) {
			downloadValueRenderer = null;
		}
		if (!supportsInlineRendering) {
			inlineValueRenderer = null;
		}
	}

	@Override
	public IValueRenderer getDownloadValueRenderer() {
		return downloadValueRenderer;
	}

	@Override
	public IValueRenderer getInlineValueRenderer() {
		return inlineValueRenderer;
	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	/**
	 * Render a content object using the request infos for the inline rendering case.
	 * 
	 * @param request
	 * @param response
	 * @throws RequestException
	 */
	protected abstract void renderInline(IRequest request, IResponse response, IContentObjectValue value)
	        throws RequestException;

	/**
	 * Render a content object using the request infos for the download case.
	 * 
	 * @param request
	 * @param response
	 * @throws RequestException
	 */
	protected abstract void renderDownload(IRequest request, IResponse response, IContentObjectValue value)
	        throws RequestException;

	/**
	 * Write the plain output to the appendable.
	 * See {@link #getPlainAppendable(IRequest, IResponse)}.
	 * 
	 * @param request
	 * @param response
	 * @param plainOutput
	 * @throws RequestException 
	 */
	protected void appendPlain(IRequest request, IResponse response, CharSequence plainOutput) throws RequestException {
		try {
			getPlainAppendable(request, response).append(plainOutput);
		} catch (IOException e) {
			throw RequestException.internalServerError(e, request, response).build();
		}
	}

	/**
	 * Inline render responses collect output in a builder, while HTTP responses write to the
	 * servlet writer. Any other response type is an internal server error.
	 */
	protected Appendable getPlainAppendable(IRequest request, IResponse response) throws RequestException, IOException {
		if (response instanceof IInlineRenderResponse) {
			return ((IInlineRenderResponse) response).getRenderOutputBuilder();
		} else if (response instanceof IHttpResponse) {
			return ((IHttpResponse) response).getHttpServletResponse().getWriter();
		}

		throw RequestException.internalServerError()
		                      .withMessage("There is no renderer response set").withRequest(request).withResponse(response).build();
	}

	/**
	 * Append an output to the response.
	 * It checks whether it requires RTF intermediately or HTML directly.
	 * 
	 * @param request
	 * @param response
	 * @param string
	 * @throws RequestException
	 */
	protected void append(IRequest request, IResponse response, String string) throws RequestException {
		// convert the HTML output to RTF for RTF responses
		if (getMimeType(response).isRtf()) {
			// The capacity leaves room for RTF markup. A 100-character HTML string starts with a
			// buffer of 150.
			StringBuffer buffer = new StringBuffer(string.length() + 50);
			RtfDocumentUtil.convertHtmlToRtf(string, buffer);
			appendPlain(request, response, buffer.toString());
		} else {
			appendPlain(request, response, string);
		}
	}

	/**
	 * Gets the mime type with the header ContentType.
	 * @return the mime type with the header ContentType.
	 */
	protected CoMimeType getMimeType(IResponse response) {
		return CoMimeTypeUtil.getMimeType(response);
	}

	/**
	 * Gets the mime type of the given content object value.
	 * @return the mime type of the given content object value.
	 */
	protected CoMimeType getMimeType(IContentObjectValue covStyleValue) throws PersistencyException {
		return CoMimeTypeUtil.getMimeType(covStyleValue);
	}

	protected void append(IRequest request, IResponse response, Object object) throws RequestException {
		// A null object is written as the text "null".
		append(request, response, String.valueOf(object));
	}

	protected void append(IRequest request, IResponse response, boolean object) throws RequestException {
		append(request, response, String.valueOf(object));
	}

	protected void append(IRequest request, IResponse response, short object) throws RequestException {
		// Numbers are formatted with the request's content locale, so 1234567 becomes "1,234,567"
		// under an English locale.
		append(request, response, getNumberFormatter(request, response).format(object));
	}

	protected void append(IRequest request, IResponse response, int object) throws RequestException {
		append(request, response, getNumberFormatter(request, response).format(object));
	}

	protected void append(IRequest request, IResponse response, long object) throws RequestException {
		append(request, response, getNumberFormatter(request, response).format(object));
	}

	protected void append(IRequest request, IResponse response, float object) throws RequestException {
		append(request, response, getNumberFormatter(request, response).format(object));
	}

	protected void append(IRequest request, IResponse response, double object) throws RequestException {
		append(request, response, getNumberFormatter(request, response).format(object));
	}

	/**
	 * The request must be an IProcessModelVersionRequest, or the cast throws ClassCastException. A
	 * new formatter is created on every call.
	 */
	private NumberFormat getNumberFormatter(IRequest request, IResponse response) throws RequestException {
		try {
			return NumberFormat.getNumberInstance(((IProcessModelVersionRequest) request).getContentLocale());
		} catch (PersistencyException e) {
			throw RequestException.internalServerError(e, request, response).build();
		}
	}

	/**
	 * Without this overload a char would widen to int and be printed as a formatted number instead
	 * of the character.
	 */
	protected void append(IRequest request, IResponse response, char object) throws RequestException {
		append(request, response, String.valueOf(object));
	}

	/**
	 * These are inner classes so that each value renderer calls back into this renderer's abstract
	 * methods.
	 */
	class InlineValueRenderer implements IValueRenderer {
		@Override
		public void render(IRequest request, IResponse response, IContentObjectValue value) throws RequestException {
			renderInline(request, response, value);
		}
	}

	class DownloadValueRenderer implements IValueRenderer {
		@Override
		public void render(IRequest request, IResponse response, IContentObjectValue value) throws RequestException {
			renderDownload(request, response, value);
		}
	}

	/**
	 * Only HTTP responses receive content, and for any other response nothing is written. A value
	 * without a binary stream gives a not-found error naming its content object URI.
	 */
	protected void appendBinaryContent(IRequest request, IResponse response, IContentObjectValue covDynamicValue)
	        throws RequestException {
		InputStream is = null;
		OutputStream os = null;

		if (response instanceof IHttpResponse) {
			try {
				is = covDynamicValue.getContentAsBinaryStream();
				if (is == null) {
					throw RequestException.notFound().withMessage("Content object {0} has no value")
					                      .withArgument(covDynamicValue.getContentObject().getUri())
					                      .withRequest(request).withResponse(response).build();
				}
				os = ((IHttpResponse) response).getHttpServletResponse().getOutputStream();
				IOUtils.copy(is, os);
			} catch (IOException e) {
				throw RequestException.internalServerError(e, request, response).build();
			} catch (PersistencyException e) {
				throw RequestException.internalServerError(e, request, response).build();
			} finally {
				IOUtils.closeQuietly(is);
				// Closes the servlet output stream too, so nothing can be written to the response
				// after this call.
				IOUtils.closeQuietly(os);
			}
		}
	}

	/**
	 * @param request
	 * @return the server base path from the given request
	 */
	protected String getServletBasePath(IRequest request) {
		// This is used only when the request is neither an inline render request nor an HTTP
		// request.
		String basePath = "/ivy";

		// If it is an inline request the request should know the base path
		if (request instanceof IInlineRenderRequest) {
			// The inline check comes first, so a request of both types takes the inline base path.
			return ((IInlineRenderRequest) request).getServletBasePath();
		}

		if (request instanceof IHttpRequest) {
			return ((IHttpRequest) request).getServletBasePath();
		}

		return basePath;
	}
}
