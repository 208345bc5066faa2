/*
 * Renderer subclass that makes encodeMarkup reachable through a public encode method and blanks
 * out per-option output by overriding encodeOption with an empty body. Options can still be
 * written from outside. callOriginalEncodeOption runs the inherited option rendering.
 * encodeInvalidOption writes a table cell holding a message element built from a validation
 * result. getValues returns null, so the inherited rendering gets null as the component values.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;
import org.primefaces.component.selectmanycheckbox.SelectManyCheckboxRenderer;
import org.w3c.dom.Element;

/**
 * PSelectManyCheckboxRenderer replaces its super classes work.
 */
public class PSelectManyCheckboxRenderer extends SelectManyCheckboxRenderer {

  /**
   * Encodes the checkbox
   */
  public void encode(FacesContext context, SelectManyCheckbox checkbox) throws IOException {
    encodeMarkup(context, checkbox);
  }
    
  
  /**
   * Left empty so the inherited markup loop writes no options; in this class, options are written
   * only through callOriginalEncodeOption and encodeInvalidOption.
   */
  @Override
  protected void encodeOption(FacesContext context, UIInput component, Object values, Object submittedValues,
          Converter converter, SelectItem option, int idx) throws IOException {
    //overwrite without rendering
  }
  
  public void encodeInvalidOption(FacesContext context, ValidationResult validationResult, Element element) throws IOException {
    // Needs a response writer to be set on the context.
    ResponseWriter responseWriter = context.getResponseWriter();
    Element messageElement = MessageElementFactory.createMessageElement(validationResult, element);
    StringBuffer nodeAsString = new StringBuffer();
    // nodeToString fills the buffer in place with the serialized message element.
    DOMUtil.nodeToString(messageElement, nodeAsString);
    responseWriter.startElement("td", null);
    // write emits the text without escaping, so the serialized markup appears as tags inside the
    // td.
    responseWriter.write(nodeAsString.toString());
    responseWriter.endElement("td");
  }
  
  public void callOriginalEncodeOption(FacesContext context, UIInput component, Object values, Object submittedValues,
          Converter converter, SelectItem option, int idx) throws IOException {
    // super is required because this class's own encodeOption is empty.
    super.encodeOption(context, component, values, submittedValues, converter, option, idx);
  }

  @Override
  protected Object getValues(UIComponent component) {
    // no values are read from the component
    return null;
  }

}
