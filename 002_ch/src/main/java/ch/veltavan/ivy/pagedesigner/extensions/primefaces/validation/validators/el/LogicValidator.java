/*
 * Checks that an expression starting with logic. resolves to an Ivy logic method or event. Like
 * DataClassValidator, isValid stores the content and element that getWarningMessage reads later.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.IvySymbolResolveUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class LogicValidator implements IELValidator {

  private static final String OPENING_PARENTHESIS = "(";
  private static final String LOGIC_ALIAS = "Method or Event";
  private String fExpressionContent;
  private Element fHostElement;

  @Override
  public boolean isValid(Element srcElement, String expression) {
    if (srcElement == null) {
      return true;
    }
    fExpressionContent = BindingUtil.getExpressionContent(expression);
    if (!fExpressionContent.startsWith("logic.")) {
      return true;
    }
    fHostElement = srcElement;
    // Arguments are cut off before resolving, e.g. logic.save(item) is resolved as logic.save.
    String expressionContent = StringUtils.substringBefore(fExpressionContent, OPENING_PARENTHESIS);
    if (IvySymbolResolveUtil.resolveIvyLogic(expressionContent) != null) {
      return true;
    }
    return false;
  }

  @Override
  public String getWarningMessage() {
    if (fHostElement == null) {
      return StringUtils.EMPTY;
    }
    String path = StringUtils.substringAfter(fExpressionContent, "logic.");
    // The message keeps the full text after logic., so logic.save(item) reports 'save(item)'; a
    // blank or dots-only path instead asks to assign one to the attribute that LOGIC_MAPPING
    // names.
    if(!StringUtils.isBlank(path) && !StringUtils.containsOnly(path, ".")) {
      return MessageFormat.format("{0} ''{1}'' does not exist", LOGIC_ALIAS, path);
    }

    String ns = fHostElement.getNamespaceURI();
    String localName = fHostElement.getLocalName();
    String elementNameWithNS = String.format("%s:%s", ns, localName);
    return MessageFormat.format("Please assign a {0} to the ''{1}'' attribute", LOGIC_ALIAS, BindingUtil.LOGIC_MAPPING.get(elementNameWithNS));
  }

}
