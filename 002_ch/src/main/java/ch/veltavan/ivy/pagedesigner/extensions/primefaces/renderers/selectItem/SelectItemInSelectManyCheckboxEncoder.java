/*
 * Encodes a selectItem placed inside a selectManyCheckbox. It builds a checkbox component and
 * copies the parent element's attributes onto it. It renders the option normally only when
 * validate returns null; otherwise it renders an invalid-option marker carrying the validation
 * result. A missing or blank itemLabel counts as an error here, unlike the radio variant, so an
 * unlabeled item is never rendered as a normal option.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.PFacesContext;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectManyCheckbox;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectManyCheckboxEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectManyCheckboxRenderer;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.IValidationMessage;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.CorrectBindingValidator;

import java.io.IOException;

import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class SelectItemInSelectManyCheckboxEncoder extends
        AbstractPrimefacesSelectItemEncoder {

  @Override
  protected void encodeSelectItem(Element srcElement,
          PFacesContext fFacesContext) throws IOException {
    PSelectManyCheckboxEncoder encoder = new PSelectManyCheckboxEncoder();
    PSelectManyCheckbox pSelectManyCheckbox = (PSelectManyCheckbox) encoder
            .getComponent();
    PSelectManyCheckboxRenderer fRenderer = new PSelectManyCheckboxRenderer();
    SelectItem selectItem = generateSelectItem(srcElement);
    // Attributes come from the parent element, the enclosing select tag, so the option is drawn
    // with that component's settings.
    ComponentAttributesSetter setter = new ComponentAttributesSetter(
            (Element) srcElement.getParentNode(), pSelectManyCheckbox);
    setter.process();
    ValidationResult validattionResult = validate(srcElement);
    // A null result means valid; any non-null result, whether from the binding check or the type
    // check, switches to the invalid rendering.
    if (validattionResult == null) {
      fRenderer.callOriginalEncodeOption(fFacesContext, pSelectManyCheckbox,
              null, null, null, selectItem, 1);
    } else {
      fRenderer.encodeInvalidOption(fFacesContext, validattionResult,
              srcElement);
    }
  }

  @Override
  protected ValidationResult validate(Element srcElement) {
    // The raw itemLabel is checked, not the CMS-transformed one. The CorrectBindingValidator runs
    // first, and the supported-type check runs only if it passes, so the first failure found is
    // returned.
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
    // Reached when itemLabel is absent, empty or whitespace-only, e.g. "  ".
    return new ValidationResult(IValidationMessage.ITEM_LABEL_IS_REQUIRED,
            ValidationLevel.ERROR);

  }

}
