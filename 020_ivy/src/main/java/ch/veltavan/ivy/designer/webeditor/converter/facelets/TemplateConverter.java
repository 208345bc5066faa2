/*
 * Converts a copy of a Facelets page into plain DOM in a new document by running tag converters in
 * fixed passes. The passes are remove tags, the innermost composition or component, decorate,
 * fragment, include and, optionally, insert. Tags passed to doNotConvert are skipped in every
 * pass. Converters come from a factory bound to the base location, and relative file references
 * resolve against that location.
 */
package ch.veltavan.ivy.designer.webeditor.converter.facelets;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateConverter {
	private FaceletsTagConverterFactory fConverterFactory;
	private List<String> fIgnoredTags = new ArrayList<String>();
	private boolean fConvertBaseDialog;

	public TemplateConverter(String baseLocation, boolean convertBaseDialog) {
		this.fConverterFactory = new FaceletsTagConverterFactory(baseLocation);
		this.fConvertBaseDialog = convertBaseDialog;
	}

	public Element convert(Element srcElement) {
		Document resultDocument = DOMHelper.createDocument();
		if (srcElement != null && resultDocument != null) {
			Node sourceClone = DOMHelper.clone(srcElement, resultDocument);
			resultDocument.appendChild(sourceClone);
			// Removes run first, so removed content is never expanded by later passes.
			convertFaceletsElementsByTagName("remove", resultDocument); //$NON-NLS-1$
			convertFirstLeafTemplateElement(resultDocument);
			convertFaceletsElementsByTagName("decorate", resultDocument); //$NON-NLS-1$
			convertFaceletsElementsByTagName("fragment", resultDocument); //$NON-NLS-1$
			convertFaceletsElementsByTagName("include", resultDocument); //$NON-NLS-1$
			if(fConvertBaseDialog) {
				// Inserts are unwrapped only when requested; otherwise they remain for a template
				// caller to fill.
				convertFaceletsElementsByTagName("insert", resultDocument); //$NON-NLS-1$
			}
			return resultDocument.getDocumentElement();
		}
		// Without a source element or a new document, the input is returned unconverted.
		return srcElement;
	}

	private void convertFirstLeafTemplateElement(Document document) {
		List<String> templateTags = new ArrayList<String>();
		for (String tag : new String[] { "composition", "component" }) {
			if (!fIgnoredTags.contains(tag)) {
				templateTags.add(tag);
			}
		}

		// At most one element is converted: the first one that contains no other composition or
		// component.
		Element rootElement = document.getDocumentElement();
		Element firstLeafTemplateElement = findFirstLeafFaceletsElementByTagNames(templateTags, rootElement);
		if (firstLeafTemplateElement != null) {
			convertElement(firstLeafTemplateElement);
		}
	}

	public void convertFaceletsElementsByTagName(String tagName, Document doc) {
		if (fIgnoredTags.contains(tagName)) {
			return;
		}

		List<Element> elements = DOMHelper.findElementsByTagNameNS(doc, "*", tagName);
		List<Element> faceletsElements = new ArrayList<Element>();
		for (Element e : elements) {
			if (XMLNamespaceURI.isFacelets(e)) {
				faceletsElements.add(e);
			}
		}
		convertFaceletsElements(faceletsElements);
	}

	private void convertFaceletsElements(List<Element> elementList) {
		// Processes the list from the last element found to the first.
		for (int i = elementList.size() - 1; i >= 0; i--) {
			convertElement(elementList.get(i));
		}
	}

	private void convertElement(Element element) {
		AbstractFaceletsTagConverter converter = fConverterFactory.createConverter(element);
		if (converter != null) {
			converter.convert();
		}
	}

	private Element findFirstLeafFaceletsElementByTagNames(List<String> tagNames, Element rootElement) {
		if (rootElement != null) {
			List<Element> elements = findElementsByTagNames(tagNames, rootElement);
			// The root is checked separately because findElementsByTagNames looks only at
			// descendants; putting it first keeps document order.
			if (tagNames.contains(rootElement.getLocalName()) && XMLNamespaceURI.isFacelets(rootElement)) {
				elements.add(0, rootElement);
			}

			for (Element element : elements) {
				// A match counts as a leaf only if it is a Facelets element with no matching tag
				// below it, in any namespace.
				if (XMLNamespaceURI.isFacelets(element) && findElementsByTagNames(tagNames, element).isEmpty()) {
					return element;
				}
			}
		}
		return null;
	}

	private List<Element> findElementsByTagNames(List<String> tagNames, Element parent) {
		List<Element> result = new LinkedList<Element>();
		NodeList childrent = parent.getChildNodes();
		for (int i = 0; i < childrent.getLength(); i++) {
			Node node = childrent.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Matching uses the local name only, so prefix and namespace are ignored here; the
				// depth-first recursion yields document order.
				if (tagNames.contains(node.getLocalName())) {
					result.add((Element) node);
				}
				result.addAll(findElementsByTagNames(tagNames, (Element) node));
			}
		}
		return result;
	}

	public void doNotConvert(String tagName) {
		fIgnoredTags.add(tagName);
	}
}
