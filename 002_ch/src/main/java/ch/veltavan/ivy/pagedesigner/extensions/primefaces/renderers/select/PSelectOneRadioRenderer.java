/*
 * Renderer subclass that exposes encodeMarkup through a public encode method and blanks out
 * per-option output with an empty encodeOption. Options can be written separately.
 * callOriginalEncodeOption runs the inherited option rendering for one item. encodeInvalidOption
 * writes a table cell holding a message element built from a validation result.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.primefaces.component.selectoneradio.SelectOneRadio;
import org.primefaces.component.selectoneradio.SelectOneRadioRenderer;
import org.w3c.dom.Element;

/**
 * PSelectOneRadioRenderer replaces its super classes work.
 */
public class PSelectOneRadioRenderer extends SelectOneRadioRenderer {

  /**
   * Encodes the radio
   */
  public void encode(FacesContext context, SelectOneRadio radio) throws IOException {
    encodeMarkup(context, radio);
  }
  
  /**
   * Left empty so the inherited markup writes no options; in this class, they are written only by
   * callOriginalEncodeOption or encodeInvalidOption.
   */
  @Override
  protected void encodeOption(FacesContext context, SelectOneRadio radio, SelectItem option, String id,
          String name, Converter converter, boolean selected, boolean disabled) throws IOException {
    //overwrite without rendering
  }
  
  /**
   * Encode the option
   * 
   * @param context
   * @param radio
   * @param option
   * @param id
   * @param name
   * @param converter
   * @param selected
   * @param disabled
   * @throws IOException
   */
  public void callOriginalEncodeOption(FacesContext context, SelectOneRadio radio, SelectItem option, String id, String name,
          Converter converter, boolean selected, boolean disabled) throws IOException {
    // super is required here because this class's own encodeOption does nothing.
    super.encodeOption(context, radio, option, id, name, converter, selected, disabled);
  }
  
  public void encodeInvalidOption(FacesContext context, ValidationResult validationResult, Element element) throws IOException {
    // Needs a response writer to be present on the context.
    ResponseWriter responseWriter = context.getResponseWriter();
    Element messageElement = MessageElementFactory.createMessageElement(validationResult, element);
    StringBuffer nodeAsString = new StringBuffer();
    // The buffer is filled in place with the serialized message element.
    DOMUtil.nodeToString(messageElement, nodeAsString);
    responseWriter.startElement("td", null);
    // write does not escape its text, so the serialized element shows up as markup inside the td.
    responseWriter.write(nodeAsString.toString());
    responseWriter.endElement("td");
  }

}
