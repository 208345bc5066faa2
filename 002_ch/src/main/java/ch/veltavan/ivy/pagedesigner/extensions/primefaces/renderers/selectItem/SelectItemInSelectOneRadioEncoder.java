/*
 * Encodes a selectItem placed inside a selectOneRadio. It builds a radio component, copies the
 * parent element's attributes onto it and builds the SelectItem. It then renders either the option
 * itself or an invalid-option marker, depending on validate. Unlike the checkbox variant, an
 * absent or blank itemLabel passes validation, and the option is rendered with whatever label
 * generateSelectItem produced.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.PFacesContext;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectOneRadio;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectOneRadioEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select.PSelectOneRadioRenderer;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.utils.ValidationUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.CorrectBindingValidator;

import java.io.IOException;

import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

public class SelectItemInSelectOneRadioEncoder extends
        AbstractPrimefacesSelectItemEncoder {

  @Override
  protected void encodeSelectItem(Element srcElement,
          PFacesContext fFacesContext) throws IOException {
    PSelectOneRadioEncoder encoder = new PSelectOneRadioEncoder();
    PSelectOneRadio pSelectManyCheckbox = (PSelectOneRadio) encoder
            .getComponent();
    PSelectOneRadioRenderer fRenderer = new PSelectOneRadioRenderer();
    SelectItem selectItem = generateSelectItem(srcElement);
    // The enclosing select element supplies the attributes, which is what makes isDisabled below
    // reflect the parent's setting.
    ComponentAttributesSetter setter = new ComponentAttributesSetter(
            (Element) srcElement.getParentNode(), pSelectManyCheckbox);
    setter.process();
    ValidationResult validattionResult = validate(srcElement);
    if (validattionResult == null) {
      // The disabled flag is read only after setter.process, so a disabled parent renders the
      // option as disabled.
      fRenderer.callOriginalEncodeOption(fFacesContext, pSelectManyCheckbox,
              selectItem, null, null, null, false, pSelectManyCheckbox
                      .isDisabled());
    } else {
      fRenderer.encodeInvalidOption(fFacesContext, validattionResult,
              srcElement);
    }
  }

  @Override
  protected ValidationResult validate(Element srcElement) {
    if (srcElement.hasAttribute("itemLabel")) {
      String attributeValue = srcElement.getAttribute("itemLabel");
      // The binding check runs first on the raw itemLabel; the supported-type check runs only when
      // that returns null.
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
    // A missing or blank label is not reported, so encodeSelectItem takes the normal rendering
    // path.
    return null;

  }

}
