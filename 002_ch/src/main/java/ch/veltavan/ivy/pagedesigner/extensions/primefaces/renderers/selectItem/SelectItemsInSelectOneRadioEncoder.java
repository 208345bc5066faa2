/*
 * Variant of the radio item encoder whose label is always replaced by the element's value
 * attribute after the base attributes are applied. Its validate follows the same steps as the
 * parent's: a missing or blank itemLabel returns null, and otherwise the binding check and then
 * the supported-type check decide.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.CorrectBindingValidator;

import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class SelectItemsInSelectOneRadioEncoder extends
        SelectItemInSelectOneRadioEncoder {

  @Override
  protected SelectItem generateSelectItem(Element srcElement) {
    SelectItem selectItem = super.generateSelectItem(srcElement);
    // This replaces any CMS-transformed itemLabel. Because it reads the raw value attribute, an
    // absent value gives an empty label, since getAttribute returns "".
    selectItem.setLabel(srcElement.getAttribute("value"));
    return selectItem;
  }

  @Override
  protected ValidationResult validate(Element srcElement) {
    if (srcElement.hasAttribute("itemLabel")) {
      String attributeValue = srcElement.getAttribute("itemLabel");
      if (!StringUtils.isBlank(attributeValue)) {
        CorrectBindingValidator validator = new CorrectBindingValidator(
                getCorrectBindingAnnotation());
        ValidationResult validationResult = validator.validate(srcElement);
        if (validationResult == null) {
          validationResult = ValidationUtil
                  .validateSupportedCOTypesInSelectItem(srcElement,
                          attributeValue);
        }
        return validationResult;
      }
    }
    return null;
  }

}
