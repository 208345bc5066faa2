package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredParent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ElementInfo;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;

import java.text.MessageFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reports a result only when the element's direct parent does not match the parent described by
 * the annotation. A null return means the check passed.
 */
public class RequiredParentValidator implements IValidator {

  private final RequiredParent fRequiredParentAnnotation;

  /**
   * @param annotation The annotation that is going to be validated
   */
  public RequiredParentValidator(RequiredParent annotation) {
    this.fRequiredParentAnnotation = annotation;
  }

  @Override
  public ValidationResult validate(Element element) {
    // A null element produces no result, so it counts as passing.
    if(element == null) {
      return null;
    }
    // The expected parent is built against the element's own document, so it is compared within
    // the same document.
    ElementInfo requiredParentInfo = getRequiredParentElementInfo(element.getOwnerDocument());

    Node parentNode = element.getParentNode();
    // A parent that is not an Element, such as the document node or no parent at all, always fails
    // the check.
    return (parentNode instanceof Element && isParentMatched((Element) parentNode, requiredParentInfo)) ?
        null : createValidationResult(requiredParentInfo);
  }

  private ElementInfo getRequiredParentElementInfo(Document hostDocument) {
    return ValidationUtil.createElementInfo(fRequiredParentAnnotation.parent(), hostDocument);
  }

  /**
   * Checks if the element matches the expected parent.
   *
   * @param parentElement Actual parent element
   * @param requiredParentInfo
   *          Expected requiredParent
   * @return true if the element matches with the expected parent
   */
  private boolean isParentMatched(Element parentElement, ElementInfo requiredParentInfo) {
    return ValidationUtil.isElementInfoMatched(parentElement, requiredParentInfo);
  }

  private ValidationResult createValidationResult(ElementInfo requiredParentInfo) {
    String message = createValidationMessage(requiredParentInfo);
    ValidationLevel level = getValidationLevel();
    return new ValidationResult(message,level, RequiredParent.class);
  }

  /**
   * @param requiredParent
   *          The first parameter.
   * @return
   *          The formatted message with requiredParent replaces "{0}".
   */
  private String createValidationMessage(ElementInfo requiredParent) {
    // The annotation message may use "{0}" for the expected parent's string form. MessageFormat
    // rules apply, so a literal single quote in the message must be written as two.
    return MessageFormat.format(fRequiredParentAnnotation.message(), requiredParent);
  }

  @Override
  public ValidationLevel getValidationLevel() {
    return fRequiredParentAnnotation.level();
  }

}
