/*
 * Converts an output-label host element for the page designer. The constructor copies the host's
 * "value" attribute into the POutputLabel component and clears its for-target. On refresh, after
 * the default conversion, the rendered text is rebuilt from "value" with escape support. A
 * required-marker span is then appended when the element named by "for" is marked required.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.output.POutputLabel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.OperationUtil;

import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class PrimefacesOutputLabelTagConverter extends
    DefaultPrimefacesTagConverter {
  public PrimefacesOutputLabelTagConverter(Element host,
      IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
    prepareOutputLabel(host);
  }

  private void prepareOutputLabel(Element host) {
    POutputLabel outputLabel = (POutputLabel) getComponentEncoder()
        .getComponent();
    if (host.hasAttribute("value")) {
      outputLabel.setValue(host.getAttribute("value"));
    }
    // The component's for-target is cleared here; the host's "for" attribute is instead handled on
    // the converted element by handleForAttribute during refresh.
    outputLabel.setFor(null);
  }

  @Override
  protected Element doConvertRefresh() {
    Element element = super.doConvertRefresh();
    // An invalid host gets only the superclass result, with no escape handling and no marker.
    if (!isHostElementInvalid()) {
      handleEscape(element);
      if (getHostElement().hasAttribute("for")) {
        handleForAttribute(element);
      }
    }

    return element;
  }

  private void handleEscape(Element element) {
    //Remove default text node before reconvert
    element.removeChild(element.getFirstChild());
    
    // The operation is looked up by its id string and turns the host's "value" attribute into text
    // content of the converted element, with escape support.
    ITransformOperation transformOperation = OperationUtil
        .createTransformOperation(
            "ch.veltavan.ivy.pagedesigner.extensions.ConvertAttributeToTextSupportEscapeOperation",
            new String[] { "value" }, TransformUtil
                .createConvertContext(element));
    transformOperation.transform(getHostElement(), element);
  }

  /**
   * Appends the required marker when the element referenced by the "for" attribute is required.
   * @param element
   */
  private void handleForAttribute(Element element) {
    String forId = getHostElement().getAttribute("for");
    Document ownerDocument = getHostElement().getOwnerDocument();
    // A null result, when no element with that id is found, adds no marker.
    Element elementHasForId = ownerDocument.getElementById(forId);
    if (elementHasForId != null && elementHasForId.hasAttribute("required")) {
      // Only the literal string "true", in any letter case, counts, so required="#{true}" adds no
      // asterisk.
      if ("true".equalsIgnoreCase(elementHasForId.getAttribute("required"))) {
        Element span = element.getOwnerDocument().createElement("span");
        span.setAttribute("class", "ui-outputlabel-rfi");
        Text textNode = element.getOwnerDocument().createTextNode("*");
        span.appendChild(textNode);
        element.appendChild(span);
      }
    }
  }
}
