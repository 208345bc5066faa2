/*
 * Renders one select-item source element into a DOM table for the page designer preview. encode
 * creates a fresh PFacesContext and PRequestContext and registers them as the current
 * PrimeRequestContext. It then lets the subclass write option markup into the context's writer
 * through encodeSelectItem. That text is wrapped in a table row, parsed into a node, cloned into
 * the source element's document and given inline styles. Subclasses call generateSelectItem to
 * build the SelectItem from CMS-transformed attributes, and getCorrectBindingAnnotation to
 * configure their label validator.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.selectItem;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.PFacesContext;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.PRequestContext;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.Binding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.CorrectBinding;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.AnnotationBuilder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators.el.CMSValidator;
import ch.veltavan.log.Logger;

import java.io.IOException;

import javax.faces.model.SelectItem;

import org.apache.commons.lang3.BooleanUtils;
import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.primefaces.context.PrimeRequestContext;
import org.w3c.dom.Element;

public abstract class AbstractPrimefacesSelectItemEncoder {

  private static final Logger LOGGER = Logger.getLogger(AbstractPrimefacesSelectItemEncoder.class);

  /**
   * Inits PFacesContext and PRequestContext before encoding select item tag
   */
  public Element encode(Element srcElement) {
    PFacesContext fFacesContext = PFacesContext.newInstance();
    PRequestContext fRequestContext = new PRequestContext(fFacesContext);
    // The pair is registered before encodeSelectItem runs so that code reading the current
    // PrimeRequestContext during encoding sees this request and faces context.
    PrimeRequestContext.setCurrentInstance(fRequestContext, fFacesContext);
    try {
      encodeSelectItem(srcElement, fFacesContext);
    } catch (IOException e) {
      // The IOException is logged and not rethrown, so encoding continues and any markup already
      // written is still wrapped and returned.
      LOGGER.error("Exception when transforming select item", e);
    }
    // The writer is read after the try block, so the result holds whatever was written before a
    // failure, possibly nothing.
    String encodeOptionResult = fFacesContext.getWriter().toString();
    Element tableElement = encloseOptionInsideATable(srcElement, encodeOptionResult);
    return tableElement;
  }

  /**
   * Inits the correct binding annotaion for option item
   */
  protected CorrectBinding getCorrectBindingAnnotation() {

    // Builds annotation instances at runtime: a Binding that validates the itemLabel attribute
    // with CMSValidator, which is then set as the single entry of a CorrectBinding's bindings.
    AnnotationBuilder builder = new AnnotationBuilder();
    builder.withAttribute("attribute", "itemLabel");
    builder.withAttribute("validatorClass", CMSValidator.class);
    Binding binding = builder.build(Binding.class);

    Binding[] bindings = new Binding[] { binding };
    builder.withAttribute("bindings", bindings);
    return builder.build(CorrectBinding.class);
  }

  protected abstract ValidationResult validate(Element srcElement);

  protected abstract void encodeSelectItem(Element srcElement,
          PFacesContext fFacesContext) throws IOException;

  /**
   * Wraps the encoded option inside a <table>
   * 
   * @param srcElement
   * @param encodeOptionResult
   * @return the option element wrapped inside table
   */
  private Element encloseOptionInsideATable(Element srcElement,
          String encodeOptionResult) {
    // With option markup M the parsed text is "<table><tr>" + M + "</tr></table>". It is
    // deep-cloned into srcElement's owner document so the caller can insert it into that document.
    StringBuilder tableBuilder = new StringBuilder();
    tableBuilder.append("<table><tr>");
    tableBuilder.append(encodeOptionResult);
    tableBuilder.append("</tr></table>");
    Element tableElement = (Element) DOMUtil.cloneNodeDeep(srcElement
            .getOwnerDocument(), PrimefacesTagConverterHelper
            .getComponentNodeFromEncodeSource(tableBuilder.toString()));
    preventSettingBorderOutsite(tableElement);
    return tableElement;
  }

  private void preventSettingBorderOutsite(Element tableElement) {
    tableElement.setAttribute("style",
            "border:0px !important;line-height: initial;");
    tableElement.setAttribute("cellpadding", "0");
    tableElement.setAttribute("cellspacing", "0");
    // The cast relies on the row being the table's first child; the markup built above has no text
    // between the table and tr tags.
    Element trElement = (Element) tableElement.getFirstChild();
    trElement.setAttribute("style", "background-color:inherit !important;");
  }

  /**
   * Generates selectItem object from attribute value of selectOption element
   * 
   * @param srcElement
   * @return the generated selectItem
   */
  protected SelectItem generateSelectItem(Element srcElement) {

    SelectItem selectItem = new SelectItem();
    // Attributes are read from the CMS-transformed element, not from srcElement. Absent attributes
    // leave the SelectItem defaults untouched.
    Element proceedElement = TransformUtil.proceedCmsTransformation(srcElement);

    if (proceedElement.hasAttribute("itemLabel")) {
      selectItem.setLabel(proceedElement.getAttribute("itemLabel"));
    }
    if (proceedElement.hasAttribute("itemValue")) {
      selectItem.setValue(proceedElement.getAttribute("itemValue"));
    }
    if (proceedElement.hasAttribute("itemDescription")) {
      selectItem.setDescription(proceedElement.getAttribute("itemDescription"));
    }
    if (proceedElement.hasAttribute("itemDisabled")) {
      // BooleanUtils.toBoolean accepts "true", "yes", "on" and "y" in any case. Any other text,
      // such as "1" or "false", gives false.
      selectItem.setDisabled(BooleanUtils.toBoolean(proceedElement
              .getAttribute("itemDisabled")));
    }
    if (proceedElement.hasAttribute("itemEscaped")) {
      selectItem.setEscape(BooleanUtils.toBoolean(proceedElement
              .getAttribute("itemEscaped")));
    }
    if (proceedElement.hasAttribute("noSelectionOption")) {
      selectItem.setNoSelectionOption(BooleanUtils.toBoolean(proceedElement
              .getAttribute("noSelectionOption")));
    }
    return selectItem;
  }
}
