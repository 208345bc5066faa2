/*
 * Static helpers for tag validators. They check required attributes, build ElementInfo objects
 * from ElementNode annotations and match DOM elements against them, and look up content objects
 * named in EL expressions or in the name attribute of a graphicImage. Message prefixes come from
 * namespace declarations on the host document's root element, so message text uses the prefix the
 * page itself declares. The CMS lookups return null when there is nothing to report or no CMS is
 * found for the element, and validateSupportedCOTypesInSelectItem wraps a non-null result in a
 * WARNING result.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.CMSResourceUtil;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ValidationUtil {
  /**
   * Compared case-insensitively with the library attribute in isGraphicImageUsingCMS.
   */
  public static final String IVY_CMS_LIBRARY = "ivy-cms";

  private ValidationUtil() {
  }

  /**
   * Keeps the order of requiredAttributes; a name listed twice appears twice if it is missing.
   */
  private static List<String> getMissingAttributes(Element element, List<String> requiredAttributes) {
    List<String> missingAttributes = new ArrayList<>();
    for (String attr : requiredAttributes) {
      if (isAttributeMissing(element, attr)) {
        missingAttributes.add(attr);
      }
    }
    return missingAttributes;
  }

  /**
   * An attribute that is present but empty or whitespace-only counts as missing, e.g. value=" ".
   */
  public static boolean isAttributeMissing(Element element, String attribute) {
    return (!element.hasAttribute(attribute) || StringUtils.isBlank(element.getAttribute(attribute)) ? true : false);
  }

  /**
   * A one-element list is a single check; otherwise the result is true if at least one attribute
   * is missing, so it means any missing, not all missing. An empty list gives false.
   */
  public static boolean areAttributesMissing(Element element, List<String> attributes) {
    if (attributes.size() == 1) {
      return isAttributeMissing(element, attributes.get(0));
    }
    return !getMissingAttributes(element, attributes).isEmpty();
  }

  /**
   * The prefix is resolved against hostDocument so that messages show the tag as written on that
   * page, e.g. f:param; it stays null if none of the namespaces is declared on the root.
   */
  public static ElementInfo createElementInfo(ElementNode elementNode, Document hostDocument) {
    ElementInfo elementInfo = new ElementInfo(elementNode.name(), elementNode.namespaces());
    elementInfo.setPrefix(getPrefixForNamespaces(hostDocument, elementNode.namespaces()));
    elementInfo.setAttribute(elementNode.attribute());
    elementInfo.setAttributeValue(elementNode.attributeValue());
    return elementInfo;
  }

  /**
   * Returns null when nameAlt is empty; otherwise the alternative reuses the primary namespaces
   * and prefix but takes its own attribute and value.
   */
  public static ElementInfo createElementInfoAlt(ElementNode elementNode, Document hostDocument) {
    if (!elementNode.nameAlt().isEmpty()) {
      ElementInfo elementInfo = new ElementInfo(elementNode.nameAlt(), elementNode.namespaces());
      elementInfo.setPrefix(getPrefixForNamespaces(hostDocument, elementNode.namespaces()));
      elementInfo.setAttribute(elementNode.attributeAlt());
      elementInfo.setAttributeValue(elementNode.attributeValueAlt());
      return elementInfo;
    }
    return null;
  }

  /**
   * Tries the namespaces in array order and returns the first declared prefix, so if both URIs are
   * declared, the one listed first wins.
   */
  private static String getPrefixForNamespaces(Document document, String[] namespaces) {
    if (namespaces == null || namespaces.length <= 0) {
      return null;
    }
    for (String namespace : namespaces) {
      String prefix = getPrefixForNamespace(document, namespace);
      if (prefix != null) {
        return prefix;
      }
    }
    return null;
  }

  private static String getPrefixForNamespace(Document document, String namespace) {
    XPath xPath = XPathFactory.newInstance().newXPath();
    try {
      // namespace::* returns the in-scope namespace nodes of the root element; the text after the
      // last colon of a node name such as xmlns:f gives f, and a default declaration named xmlns
      // has no colon and gives an empty string.
      NodeList nodes = (NodeList) xPath.evaluate("namespace::*", document.getDocumentElement(), XPathConstants.NODESET);
      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        if (namespace.equals(node.getNodeValue())) {
          return StringUtils.substringAfterLast(node.getNodeName(), ":");
        }
      }
    } catch (XPathExpressionException e) {
      // the expression is constant, so no prefix is returned here
    }
    return null;
  }

  /**
   * Matching uses local name and namespace URI, so the DOM must be namespace-aware and the prefix
   * plays no part; the attribute rule is checked only after both match.
   */
  public static boolean isElementInfoMatched(Element element, ElementInfo elementInfo) {
    List<String> namepacesInfo = Arrays.asList(elementInfo.getNamespaces());
    String tagNameInfo = elementInfo.getName();
    boolean sameName = tagNameInfo.equals(element.getLocalName());
    boolean sameLibname = namepacesInfo.contains(element.getNamespaceURI());
    if (sameName && sameLibname) {
      return isElementAttributeMatched(element, elementInfo);
    }
    return false;
  }

  /**
   * Resolve the EL string to see if its ContentObject type is supported
   *
   * @param value EL expression string
   * @return if not supported, return file extension. Otherwise return null.
   */
  public static String getInvalidCMSValue(Element element, String value) {
    // Scans every EL expression in value, and inside each one every content-object method call,
    // using group 2 of CO_METHOD_PATTERN as the object URI; the first object that isInvalidCO
    // rejects ends the scan with its file extension.
    String result = null;
    Matcher matcher = ELConstants.EL_EXPRESSION.matcher(value);
    while (matcher.find()) {
      String expressionContent = matcher.group(1);
      Matcher coMatcher = ELConstants.CO_METHOD_PATTERN.matcher(expressionContent);
      while (coMatcher.find()) {
        // The CMS is fetched for each match but depends only on element; if none is found the
        // method stops with null.
        ContentManagementSystem cms = CMSResourceUtil.getCms(element);
        if (cms == null) {
          return result;
        }
        String uri = coMatcher.group(2);
        // A URI that is not found gives an empty Optional and is skipped, not reported.
        ContentObject co = ContentManagement.of(cms).findObject(uri).orElse(null);
        if (co != null && isInvalidCO(co)) {
          return co.meta().fileExtension();
        }
      }
    }

    return result;
  }

  /**
   * If graphicImage uses CMS directly such as: <h:graphicImage library="ivy-cms" name="images/ivy-logo.svg"
   * read its content and return its file extension
   *
   * @param element
   * @param name : name of graphicImage when using CMS. such as: is name="images/ivy-logo.svg" in example above.
   *
   * @return if not supported, return file extension. Otherwise return null.
   */
  public static String getInvalidCMSValueForGraphicImage(Element element, String name) {
    // Only elements that load from the ivy-cms library with a non-blank name are checked, and name
    // is used directly as the content object URI.
    if (isGraphicImageUsingCMS(element)) {
      ContentManagementSystem cms = CMSResourceUtil.getCms(element);
      if (cms == null) {
        return null;
      }
      ContentObject co = ContentManagement.of(cms).findObject(name).orElse(null);
      if (co != null && isInvalidCO(co)) {
        return co.meta().fileExtension();
      }
    }

    return null;
  }

  /**
   * Checks whether the element loads its resource from the CMS library by a non-blank name.
   */
  public static boolean isGraphicImageUsingCMS(Element element) {
    // getAttribute returns an empty string for an absent attribute, so a missing library fails the
    // comparison without a null check.
    if (IVY_CMS_LIBRARY.equalsIgnoreCase(element.getAttribute("library")) && StringUtils.isNotBlank(element.getAttribute("name"))) {
      return true;
    }
    return false;
  }

  /**
   * Returns null when nothing is found; otherwise a WARNING naming the extension and itemLabel,
   * e.g. Content Object type 'xyz' is not supported in 'itemLabel'.
   */
  public static ValidationResult validateSupportedCOTypesInSelectItem(Element srcElement, String attributeValue) {
    String invalidValue = ValidationUtil.getInvalidCMSValue(srcElement, attributeValue);
    if (invalidValue != null) {
      String message = MessageFormat.format(IValidationMessage.UNSUPPORTED_CMS_TYPE, invalidValue, "itemLabel");
      return new ValidationResult(message, ValidationLevel.WARNING);
    }
    return null;
  }

  /**
   * With no attribute required, the element matches; with one, it must be present with exactly the
   * given value, compared case-sensitively, so an empty attributeValue matches only an attribute
   * set to the empty string.
   */
  private static boolean isElementAttributeMatched(Element element, ElementInfo elementInfo) {
    String attribute = elementInfo.getAttribute();
    if (StringUtils.isNotEmpty(attribute)) {
      String attributeValue = elementInfo.getAttributeValue();
      return element.hasAttribute(attribute) && element.getAttribute(attribute).equals(attributeValue);
    }
    return true;
  }

  private static boolean isInvalidCO(ContentObject co) {
    if (co != null) {
      return false;
    }
    return true;
  }
}
