/*
 * Checks that an element has, among its direct element children, each child described by the
 * RequiredChildren annotation, or that child's alternative form. Each ElementNode becomes an
 * ElementInfo plus an optional alternative ElementInfo built against the owner document. A
 * requirement counts as missing when neither form matches any direct child. All missing
 * requirements are collected. The message names a single one together with its alternative, or
 * lists several with the plural pattern.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredChildren;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ElementInfo;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RequiredChildrenValidator implements IValidator
{

  private final RequiredChildren fRequiredChildrenAnnotation;

  public RequiredChildrenValidator(RequiredChildren annotation)
  {
    fRequiredChildrenAnnotation = annotation;
  }

  @Override
  public ValidationResult validate(Element element)
  {
    if (element != null)
    {
      List<ElementInfo> missingChildren = findMissingChildren(element);

      if (!missingChildren.isEmpty())
      {
        return new ValidationResult(createValidationMessage(missingChildren), getValidationLevel(), RequiredChildren.class);
      }
    }
    return null;
  }

  private List<ElementInfo> findMissingChildren(Element element)
  {
    Document hostDocument = element.getOwnerDocument();
    // Collected once and reused for every requirement. Only direct element children are included,
    // so deeper descendants cannot satisfy a requirement.
    List<Element> childElements = getChildElements(element);

    ElementNode[] requiredChildren = fRequiredChildrenAnnotation.children();
    List<ElementInfo> missingChildren = new ArrayList<>();

    for (ElementNode requiredChild : requiredChildren)
    {
      ElementInfo requiredChildInfo = ValidationUtil.createElementInfo(requiredChild, hostDocument);
      ElementInfo requiredChildInfoAlt = ValidationUtil.createElementInfoAlt(requiredChild,
              hostDocument);
      // The alternative is attached to the main info so the single-child message can later show "x
      // or y".
      requiredChildInfo.setAlternativeElement(requiredChildInfoAlt);

      boolean notContainsRequiredChild = !containsChildElement(childElements, requiredChildInfo);
      // A null alternative means there is no second chance, so the requirement rests on the main
      // form alone.
      boolean notContainsAltRequiredChild = requiredChildInfoAlt == null
              || !containsChildElement(childElements, requiredChildInfoAlt);
      if (notContainsRequiredChild && notContainsAltRequiredChild)
      {
        // Only the main info is recorded, with its alternative reachable through
        // getAlternativeElement.
        missingChildren.add(requiredChildInfo);
      }
    }
    return missingChildren;
  }

  private String createValidationMessage(List<ElementInfo> missingChildren)
  {
    if (missingChildren.size() == 1)
    {
      return createValidationMessageForOneMissingChild(missingChildren.get(0));
    }
    // The list text comes from Arrays.toString over ElementInfo.toString, for example "[x, y]".
    // Alternatives are not mentioned in this plural form.
    return MessageFormat.format(fRequiredChildrenAnnotation.messagePlural(),
            Arrays.toString(missingChildren.toArray()));
  }

  private String createValidationMessageForOneMissingChild(ElementInfo missingChild)
  {
    ElementInfo missingChildAlt = missingChild.getAlternativeElement();
    if (missingChildAlt != null)
    {
      return MessageFormat.format(fRequiredChildrenAnnotation.message(), missingChild + " or "
              + missingChildAlt);
    }
    return MessageFormat.format(fRequiredChildrenAnnotation.message(), missingChild);
  }

  private boolean containsChildElement(List<Element> children, ElementInfo childInfo)
  {
    for (Element childElement : children)
    {
      if (ValidationUtil.isElementInfoMatched(childElement, childInfo))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    return fRequiredChildrenAnnotation.level();
  }

  /**
   * Walks siblings from the first child and keeps element nodes only. Text and comments are
   * skipped, and grandchildren are not visited.
   */
  private static List<Element> getChildElements(Node parent)
  {
    List<Element> elements = new ArrayList<Element>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        elements.add((Element) child);
      }
    }
    return elements;
  }
}
