/*
 * Warns when a facelets param name occurs more than once within one composition, include or
 * decorate scope. From the attribute's element it climbs to the nearest such container, or to the
 * topmost ancestor if there is none. It then counts matching param elements below that point
 * without entering nested containers. The param being validated is counted too, so a lone name
 * gives a count of one and no warning.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationCode;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.ValidationResult;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfAttribute;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.JsfElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.List;
import java.util.Set;

public class DuplicateParamValidator implements AttributeValidator {

  public static final ValidationCode VALIDATOR_ID = new ValidationCode("duplicate-param-validator");

  private static final JsfAttribute FACELETS_PARAM_NAME = JsfElement.PARAM.attribute("name");
  
  public static final String MSG_TEMPLATE = "Duplicate Parameter '%s'";
  private final XmlAttribute attribute;

  public DuplicateParamValidator(XmlAttribute attribute) {
    this.attribute = attribute;
  }

  @Override
  public List<ValidationResult> validate(String value, Set<String> disabledValidators) {
    if (disabledValidators.contains(VALIDATOR_ID.code())) {
      return List.of();
    }
    value = value.trim();
    // Example: two params named "title" directly inside one include give a count of 2 and a
    // warning; a third "title" inside a composition nested in that include is not counted.
    XmlElement container = getContainer(attribute.ownerElement());
    int count = countParamsWithName(container, value);
    if (count > 1) {
      return List.of(
              new ValidationResult(
                      ProjectValidatorResult.Message.warn(0, value.length())
                              .text(MSG_TEMPLATE.formatted(value)),
                      VALIDATOR_ID, null, VALIDATOR_ID.code()
              )
      );
    }
    return List.of();
  }

  private XmlElement getContainer(XmlElement element) {
    if (isContainer(element)) {
      return element;
    }
    XmlElement parent = element.parent();
    if (parent == null) {
      return element;
    }
    // Recursion ends at the first container or at an element without a parent, which is then used
    // as the scope.
    return getContainer(parent);
  }
  
  private int countParamsWithName(XmlElement element, String name) {
    // A matching param adds one and stops the descent, so nothing nested under it is counted; a
    // param with another name is still searched through.
    if (FACELETS_PARAM_NAME.exists(element) 
        && name.equals(FACELETS_PARAM_NAME.value(element))) {
      return 1;
    }
    int count = 0;
    for (XmlNode child : element.children()) {
      if (child instanceof XmlElement e && !isContainer(e)) {
        count += countParamsWithName(e, name);
      }
    }
    return count;
  }
  
  private boolean isContainer(XmlElement element) {
    if (JsfElement.COMPOSITION.isElement(element) 
            || JsfElement.INCLUDE.isElement(element)
            || JsfElement.DECORATE.isElement(element)) {
      return true;
    }
    return false;
  }
}
