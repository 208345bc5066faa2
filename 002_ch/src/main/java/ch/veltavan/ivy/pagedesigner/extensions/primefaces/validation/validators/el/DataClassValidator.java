/*
 * Checks that an expression starting with data. resolves to a member of the Ivy data class, and
 * builds a matching warning. isValid stores the expression content and the host element, and
 * getWarningMessage reads them later, so it must be called after isValid.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.IvySymbolResolveUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class DataClassValidator implements IELValidator {

  private static final String DATA_CLASS_ALIAS = "Data Class member";
  private String fExpressionContent;
  private Element fHostElement;

  @Override
  public boolean isValid(Element srcElement, String expression) {
    if (srcElement == null) {
      return true;
    }
    fExpressionContent = BindingUtil.getExpressionContent(expression);
    if (!fExpressionContent.startsWith("data.")) {
      return true;
    }
    fHostElement = srcElement;
    if (IvySymbolResolveUtil.resolveIvyDataClass(fExpressionContent) != null) {
      return true;
    }
    return false;
  }

  @Override
  public String getWarningMessage() {
    // Stays null until an expression with the data. prefix has been checked; until then there is
    // no message.
    if (fHostElement == null) {
      return StringUtils.EMPTY;
    }
    String path = StringUtils.substringAfter(fExpressionContent, "data.");

    // E.g. data. gives the path "" and asks for a member on the attribute that DATA_CLASS_MAPPING
    // gives for the namespace:localName key; data.person.name gives Data Class member
    // 'person.name' does not exist.
    if (isInvalidPath(path)) {
      String ns = fHostElement.getNamespaceURI();
      String localName = fHostElement.getLocalName();
      String elementNameWithNS = String.format("%s:%s", ns, localName);
      String assignedAttribute = BindingUtil.DATA_CLASS_MAPPING.get(elementNameWithNS);
      return MessageFormat.format("Please assign a {0} to the ''{1}'' attribute", DATA_CLASS_ALIAS, assignedAttribute);
    }

    return MessageFormat.format("{0} ''{1}'' does not exist", DATA_CLASS_ALIAS, path);
  }

  /**
   * Checks if the field variable is empty or contains only dots
   */
  private static boolean isInvalidPath(String field) {
    if (!StringUtils.isBlank(field) && !StringUtils.containsOnly(field, ".")) {
      return false;
    }
    return true;
  }

}
