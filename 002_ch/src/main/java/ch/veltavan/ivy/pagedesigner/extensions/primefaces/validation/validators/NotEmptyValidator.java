/*
 * Reports an element as empty when it has no qualifying child content and nothing visual supplied
 * by attribute or facet. Child nodes come from getChildNodesWithoutFacet. Those matching the
 * annotation's ignore list are removed. If an acceptOnly list is declared, only matching children
 * are kept. The element fails only when the filtered list is empty and visualByAttribute finds
 * nothing. The message formats the annotation's pattern with the tag name. Node lists are filtered
 * in place through their iterators.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Attribute;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ElementInfo;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotEmptyValidator implements IValidator
{

  private final NotEmpty fNotEmptyAnnotation;

  public NotEmptyValidator(NotEmpty annotation)
  {
    fNotEmptyAnnotation = annotation;
  }

  @Override
  public ValidationResult validate(Element element)
  {
    if (element != null)
    {
      // ElementInfos are created against the element's owner document, which
      // ValidationUtil.createElementInfo receives for building its match data.
      List<ElementInfo> ignoredElementInfos = getIgnoredElementInfos(element.getOwnerDocument());
      List<Node> childrenNodes = getValidatingChildNodes(element, ignoredElementInfos);

      List<ElementInfo> acceptedOnlyElementInfos = getAcceptedOnlyElementInfos(element.getOwnerDocument());
      // An empty acceptOnly list means no restriction. Without this check, every child would be
      // removed and any element would look empty.
      if (!acceptedOnlyElementInfos.isEmpty())
      {
        childrenNodes = getAcceptedOnlyNodes(childrenNodes, acceptedOnlyElementInfos);
      }

      // Both conditions must hold. Example: a tag with no children but a non-empty value for a
      // listed visual attribute passes.
      if (childrenNodes.isEmpty() && !visualByAttribute(element))
      {
        // The annotation's message is a MessageFormat pattern whose first argument receives the
        // tag name.
        String message = MessageFormat.format(fNotEmptyAnnotation.message(), element.getTagName());
        return new ValidationResult(message, getValidationLevel(), NotEmpty.class);
      }
    }

    return null;
  }

  /**
   * Returns true as soon as any listed visual attribute has a non-empty value, or, for attributes
   * flagged hasCorrespondingFacet, when the element has a facet child of that name. Example:
   * header empty but flagged, with a header facet present, gives true.
   */
  private boolean visualByAttribute(Element element)
  {
    for (Attribute attr : fNotEmptyAnnotation.visualAttrs())
    {
      String attrName = attr.name();
      String attrValue = element.getAttribute(attrName);

      // Skips an empty attribute that has no facet counterpart, so only flagged attributes reach
      // the facet lookup below.
      if (StringUtils.isEmpty(attrValue) && !attr.hasCorrespondingFacet())
      {
        continue;
      }
      if (!StringUtils.isEmpty(attrValue))
      {
        return true;
      }
      List<Element> facets = PrimefacesTagConverterHelper.getChildrenFacetByName(element, attrName);
      if (!facets.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  private List<Node> getValidatingChildNodes(Element element, List<ElementInfo> ignoredElementInfos)
  {
    List<Node> childrenNodes = PrimefacesTagConverterHelper
            .getChildNodesWithoutFacet(element);
    return removeMatchedElements(childrenNodes, ignoredElementInfos);
  }

  private List<Node> getAcceptedOnlyNodes(List<Node> nodes, List<ElementInfo> acceptedElementInfos)
  {
    return removeNotMatchedElements(nodes, acceptedElementInfos);
  }

  /**
   * Mutates and returns the same list, so the list from getChildNodesWithoutFacet must support
   * Iterator.remove.
   */
  private List<Node> removeMatchedElements(List<Node> nodes, List<ElementInfo> elementInfos)
  {
    for (Iterator<Node> nodesIterator = nodes.iterator(); nodesIterator.hasNext();)
    {
      Node node = nodesIterator.next();
      if (isMatchedElement(node, elementInfos))
      {
        nodesIterator.remove();
      }
    }
    return nodes;
  }

  /**
   * Inverse of removeMatchedElements: keeps only nodes that match one of the infos, again editing
   * the list in place.
   */
  private List<Node> removeNotMatchedElements(List<Node> nodes, List<ElementInfo> elementInfos)
  {
    for (Iterator<Node> nodesIterator = nodes.iterator(); nodesIterator.hasNext();)
    {
      Node node = nodesIterator.next();
      if (!isMatchedElement(node, elementInfos))
      {
        nodesIterator.remove();
      }
    }
    return nodes;
  }

  private List<ElementInfo> getIgnoredElementInfos(Document hostDocument)
  {
    ElementNode[] ignoredElements = fNotEmptyAnnotation.ignore();
    return createElementInfosFromElements(hostDocument, ignoredElements);
  }

  private List<ElementInfo> getAcceptedOnlyElementInfos(Document hostDocument)
  {
    ElementNode[] acceptedElements = fNotEmptyAnnotation.acceptOnly();
    return createElementInfosFromElements(hostDocument, acceptedElements);
  }

  private List<ElementInfo> createElementInfosFromElements(Document document, ElementNode[] elements)
  {
    List<ElementInfo> elementInfos = new ArrayList<>();
    for (ElementNode childElement : elements)
    {
      elementInfos.add(ValidationUtil.createElementInfo(childElement, document));
    }
    return elementInfos;
  }

  /**
   * Only element nodes can match. Text, comment and other nodes never do, so they survive the
   * ignore filter but are dropped when acceptOnly is applied.
   */
  private boolean isMatchedElement(Node child, List<ElementInfo> ignoredElementInfos)
  {
    if (child.getNodeType() == Node.ELEMENT_NODE)
    {
      for (ElementInfo elementInfo : ignoredElementInfos)
      {
        if (ValidationUtil.isElementInfoMatched((Element) child, elementInfo))
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    return fNotEmptyAnnotation.level();
  }
}
