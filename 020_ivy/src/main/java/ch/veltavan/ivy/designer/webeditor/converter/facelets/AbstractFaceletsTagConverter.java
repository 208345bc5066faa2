/*
 * Base for converters that rewrite one Facelets element in place: the constructor stores the
 * element and base URL and caches the element's owner document, which stays null when the element
 * is null; subclasses implement convert.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractFaceletsTagConverter 
{
	private String fBaseURL;
	private Element fElement;
	private Document fDocument;

	public AbstractFaceletsTagConverter(Element element, String baseURL) {
		this.fElement = element;
		this.fBaseURL = baseURL;
		if (fElement != null) {
			this.fDocument = fElement.getOwnerDocument();
		}
	}

	/**
	 * @return the baseURL
	 */
	protected String getBaseURL() {
		return fBaseURL;
	}
	
	/**
	 * @return the fElement
	 */
	protected Element getHostElement() {
		return fElement;
	}

	/**
	 * @return DOMDocument of fElement
	 */
	protected Document getHostDocument() {
		return fDocument;
	}

	/**
	 * Convert fElement<br>
	 */
	public abstract void convert();
}
