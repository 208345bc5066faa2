/*
 * Checks that an EL expression refers to an existing content object in the CMS reached from the
 * element. graphicImage elements are checked only when ValidationUtil reports they use the CMS,
 * and the whole expression is taken as the object path. Other elements are checked only when the
 * expression content has the ivy.cms.co('...') form, with the path taken out by a regex. The last
 * looked-up path is kept in fCMSPath, so getWarningMessage reports on the preceding isValid call.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.CMSResourceUtil;
import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.utils.ELConstants;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.text.MessageFormat;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;

public class CMSValidator implements IELValidator {

  private static final String CMS_ALIAS = "Content Object";
  private String fCMSPath;

  @SuppressWarnings("restriction")
  @Override
  public boolean isValid(Element srcElement, String expression) {
    if (srcElement == null) {
      return true;
    }
    if ("graphicImage".equals(srcElement.getLocalName())) {
      return checkValidGraphicImage(srcElement, expression);
    }
    String expressionContent = BindingUtil.getExpressionContent(expression);
    if (expressionContent.startsWith("ivy.cms.co('")
            && expressionContent.endsWith("')")) {
      ContentManagementSystem cms = CMSResourceUtil.getCms(srcElement);
      // Without a CMS for the element the expression counts as invalid, and fCMSPath keeps its
      // previous value.
      return (cms == null) ? false : isExist(cms, expressionContent);
    }
    return true;
  }

  @Override
  public String getWarningMessage() {
    // A null path is treated like an empty one; e.g. path "/Images/logo" gives Content Object
    // '/Images/logo' does not exist, since doubled quotes in the pattern print single quotes.
    Path path = new Path(fCMSPath == null ? "" :  fCMSPath);
    if(path.isEmpty()) {
      return "Content Object's path should not be empty";
    }
    return MessageFormat.format("{0} ''{1}'' does not exist", CMS_ALIAS, fCMSPath);
  }

  @SuppressWarnings("restriction")
  private boolean checkValidGraphicImage(Element srcElement, String expression) {
    if (ValidationUtil.isGraphicImageUsingCMS(srcElement)) {
      ContentManagementSystem cms = CMSResourceUtil.getCms(srcElement);
      return (cms == null) ? false : existCO(cms, expression);
    }
    return true;
  }

  private boolean isExist(ContentManagementSystem cms, String expression) {
    Matcher coMatcher = ELConstants.CO_METHOD_PATTERN.matcher(expression);
    if (coMatcher.find()) {
      // Group 2 of CO_METHOD_PATTERN is taken as the object path; if the pattern does not match,
      // the expression is invalid.
      return existCO(cms, coMatcher.group(2));
    }
    return false;
  }

  private boolean existCO(ContentManagementSystem cms, String coURI) {
    fCMSPath = coURI;
    return ContentManagement
        .of(cms)
        .findObject(coURI)
        .isPresent();
  }

}
