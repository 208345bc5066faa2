/*
 * Validates the name attribute of facelets define and param elements by chaining simpler
 * validators on the trimmed value. Every name gets the empty check, and param names that are not
 * empty also get the duplicate check. Define names reach the define validator only when the
 * earlier checks reported nothing, and its results then replace the list.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfAttribute;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfElement;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FaceletsNameValidator implements AttributeValidator {

  private static final JsfAttribute FACELETS_DEFINE_NAME = JsfElement.DEFINE.attribute("name");
  private static final JsfAttribute FACELETS_PARAM_NAME = JsfElement.PARAM.attribute("name");
 
  private final XmlAttribute attribute;
  private final XhtmlValidationContext context;

  public FaceletsNameValidator(XmlAttribute attribute, XhtmlValidationContext context) {
    this.attribute = attribute;
    this.context = context;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    value = value.trim();
    boolean validateName = FACELETS_DEFINE_NAME.isAttribute(attribute);
   
    // Runs on the trimmed value, so a whitespace-only name is reported with the range 0 to 0.
    List<ValidationResult> messages = new ArrayList<>(new EmptyAttributeValidator().validate(value, disabledValidators));
    
    if (FACELETS_PARAM_NAME.isAttribute(attribute) && !value.isEmpty()) {
      messages.addAll(new DuplicateParamValidator(attribute).validate(value, disabledValidators));
    }
    
    if (validateName && messages.size() <= 0) {
      return new DefineValidator(attribute, context).validate(value, disabledValidators);
    }
    return messages;
  }
}
