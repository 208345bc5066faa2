/*
 * Expands a composition that names a template. The template file is loaded and converted except
 * for include tags, and it replaces the whole host document. Each Facelets insert in it is then
 * filled with the children of the matching define from the original composition. Finally, includes
 * are converted relative to the template's location. convert does nothing when the template cannot
 * be loaded, and the names of the inserts found are recorded in ConvertedTemplateInfo under the
 * template URL.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.editors.ge.ConvertedTemplateInfo;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

/**
 * Convert composition tag with template attribute to:<br>
 * Convert composition/template <br>
 * Replace define element with template same name.<br>
 * Convert all child elements<br>
 * Remove composition tag, include child elements
 * 
 */
public class TagCompositionTemplateConverter extends TagIncludeConverter {

	public TagCompositionTemplateConverter(Element element, String baseURL) {
		super(element, baseURL);
	}

	/*
	 * Override to apply another way of applying template
	 */
	@Override
	public void convert() {
		// isConvertTemplateAfterIncluded is false here, so the inherited convertFromURL returns
		// the raw template root without converting it.
		Element rawTemplateElement = convertFromURL(getTemplateURL());
		if (rawTemplateElement != null) {
			applyTemplateRaw(rawTemplateElement);
		}
	}

	private void applyTemplateRaw(Element rawTemplateElement) {
		// Cloned before applyTemplate clears the document, because the host element lives in that
		// document and its defines are needed afterwards.
		Element compositionClone = (Element) DOMHelper.clone(getHostElement());
		Element convertedTemplate = convertTemplateExceptInclude(rawTemplateElement);
		applyTemplate(convertedTemplate);
		copyCompositionChildren(compositionClone, getHostDocument().getDocumentElement());
		// Includes come last, so content copied in from the defines is also scanned for include
		// tags.
		convertIncludeTags();
	}

	protected String getTemplateURL() {
		return getHostElement().getAttribute("template");
	}

	/**
	 * @param templateElement
	 * convert template except include tags, which are converted afterwards.
	 */
	protected Element convertTemplateExceptInclude(Element templateElement) {
		TemplateConverter templateConverter = createTemplateConverter();
		if (templateConverter != null && templateElement != null) {
			// Marks include as ignored on this fresh converter only; convertIncludeTags creates a
			// new one, so includes are not skipped there.
			templateConverter.doNotConvert("include");
			return templateConverter.convert(templateElement);
		}
		return templateElement;
	}

	protected void convertIncludeTags() {
		TemplateConverter templateConverter = createTemplateConverter();
		if (templateConverter != null) {
			templateConverter.convertFaceletsElementsByTagName("include", getHostDocument());
		}
	}

	private TemplateConverter createTemplateConverter() {
		// The template path resolves against the host's base URL, and the template file's full
		// path then becomes the base for references inside the template.
		IFile templateFile = getSourceFileFromURL(getTemplateURL());
		if (templateFile != null) {
			String templateBaseLocation = templateFile.getFullPath().toString();
			return new TemplateConverter(templateBaseLocation, false);
		}
		return null;
	}

	@Override
	protected boolean isConvertTemplateAfterIncluded() {
		return false;
	}

	private void applyTemplate(Element templateElement) {
		// Every top-level child of the document is removed, not only the root element.
		while (getHostDocument().getFirstChild() != null) {
			getHostDocument().removeChild(getHostDocument().getFirstChild());
		}
		DOMHelper.copyNode(templateElement, getHostDocument());
	}

	protected void copyCompositionChildren(Element compositionElement, Element templateElement) {
		// Searches across all namespaces, then keeps only inserts in either Facelets namespace,
		// old or new.
		List<Element> insertElements = DOMHelper.findElementsByTagNameNS(templateElement, "*", "insert");
		List<Element> insertFaceletsElements = new ArrayList<Element>();
		List<String> insertFaceletsElementNames = new ArrayList<String>();
		for (Element e : insertElements) {
			if ("http://java.sun.com/jsf/facelets".equals(e.getNamespaceURI())
					|| "http://xmlns.jcp.org/jsf/facelets".equals(e.getNamespaceURI())) {
				insertFaceletsElements.add(e);
				insertFaceletsElementNames.add(e.getAttribute("name"));
			}
		}

		ConvertedTemplateInfo.getInstance().addLoadingSucessfullTemplate(getTemplateURL(), insertFaceletsElementNames);
		fillInsertElements(compositionElement, insertFaceletsElements);
	}

	private void fillInsertElements(Element compositionElement, List<Element> insertElements) {
		// Iterates from the last insert found to the first; an insert with no matching define
		// keeps the template's own content.
		for (int i = insertElements.size() - 1; i >= 0; i--) {
			Element insertElement = insertElements.get(i);
			String insertName = insertElement.getAttribute("name");
			Element defineElement = findDefineElementWithName(compositionElement, insertName);

			if (defineElement != null) {
				DOMHelper.replaceNodeChildren(defineElement, insertElement);
				// Carries the define's tag-id onto the insert, which TagInsertConverter reads to
				// decide whether the inserted nodes become editable.
				if (defineElement.hasAttribute("tag-id")) {
					insertElement.setAttribute("tag-id",
							defineElement.getAttribute("tag-id"));
				}
			}
		}
	}

	/**
	 * @param compositionElement
	 * @param name
	 * @return A Element tag facelets:define with same name in compositionElement
	 *         children. <b>null</b> if no define element with same name found.
	 */
	private Element findDefineElementWithName(Element compositionElement, String name) {
		List<Element> defineElements = DOMHelper.findElementsByTagNameNS(compositionElement,
				"http://xmlns.jcp.org/jsf/facelets", "define");

		List<Element> defineElementsOldNS = DOMHelper.findElementsByTagNameNS(compositionElement,
				"http://java.sun.com/jsf/facelets", "define");

		defineElements.addAll(defineElementsOldNS);
		for (Element defineElement : defineElements) {
			// Only direct children count, so a define nested deeper, for example inside another
			// element, is ignored.
			if (defineElement.getParentNode() == compositionElement // is child of compositionElement
					&& name.equals(defineElement.getAttribute("name"))) {
				return defineElement;
			}
		}
		return null;
	}
}
