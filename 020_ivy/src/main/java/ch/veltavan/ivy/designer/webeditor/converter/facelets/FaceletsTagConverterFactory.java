package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Factory of TagConverters
 * 
 */
public final class FaceletsTagConverterFactory
{
	private static final String TAG_NS_SEPARATOR = ":";
	private final String fBaseUrl;

	public FaceletsTagConverterFactory(String baseURL) {
		this.fBaseUrl = baseURL;
	}

	/**
	 * @param element
	 * @return A AbstractFaceletsTagConverter which converts same tag as element. Return <b>null</b> if no such TagConverter which converts same tag as element.
	 */
	public AbstractFaceletsTagConverter createConverter(Element element) {
		if (element == null) {
			return null;
		}

		// The prefix is dropped, so any prefix matches: "ui:include" and "x:include" both give
		// TagIncludeConverter. The namespace is not checked here.
		switch (getTagNameWithoutPrefix(element)) {
		case "composition":
			return createCompositionConverter(element);
		case "decorate":
			return new TagDecorateConverter(element, fBaseUrl);
		case "component":
			// A component is converted like a composition without a template.
			return new TagCompositionConverter(element, fBaseUrl);
		case "include":
			return new TagIncludeConverter(element, fBaseUrl);
		case "fragment":
			return new TagFragmentConverter(element, fBaseUrl);
		case "insert":
			return new TagInsertConverter(element, fBaseUrl);
		case "remove":
			return new TagRemoveConverter(element, fBaseUrl);
		default: return null;
		}
	}

	/**
	 * @return element tag without namespace attribute. If an element is &ltnamespace:tag&gt the result will be &lttag&gt
	 */
	private String getTagNameWithoutPrefix(Element element) {
		// Only the part after the first colon is kept, so "a:b:c" gives "b:c".
		return element.getTagName().contains(TAG_NS_SEPARATOR) ? StringUtils.substringAfter(element.getTagName(), TAG_NS_SEPARATOR) : element.getTagName();
	}

	/**
	 * @param element
	 * @return A AbstractFaceletsTagConverter Tag converter for composition tag. Can be TagCompositionConverter or TagCompositionTemplateConverter.
	 */
	private AbstractFaceletsTagConverter createCompositionConverter(Element element) {
		// getAttribute returns an empty string for a missing attribute, so a missing and an empty
		// template both choose the plain converter.
		if (element.getAttribute("template").isEmpty()) {
			return new TagCompositionConverter(element, fBaseUrl);
		}
		else {
			return new TagCompositionTemplateConverter(element, fBaseUrl);
		}
	}
}
