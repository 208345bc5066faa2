/*
 * Connects JSF date parsing and formatting to one Ivy value type through the mapper passed to the
 * constructor. Input is parsed to a java.util.Date by the superclass and then wrapped. Output is
 * unwrapped to a java.util.Date before formatting. The mapper also supplies the default type and
 * the allowed types.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang3.ArrayUtils;

abstract class AbstractIvyDateTimeConverter<T> extends AbstractDateTimeConverter {
  private final IJavaDateToIvyMapper<T> dateTimeMapper;

  protected AbstractIvyDateTimeConverter(IJavaDateToIvyMapper<T> dateTimeMapper) {
    this.dateTimeMapper = dateTimeMapper;
  }

  @Override
  public final Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {

    Object result = super.getAsObject(facesContext, uiComponent, value);
    
    if (result instanceof java.util.Date) {
      return dateTimeMapper.getAsIvyObject((java.util.Date) result);
    }
    // Results that are not a Date, such as null for empty input, are returned unmapped.
    return result;
  }

  @Override
  public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object value) {
    // Null renders as empty text and never reaches the mapper.
    if (value == null) {
      return "";
    }
    
    Object javaDate = dateTimeMapper.getAsJavaDate((T) value);
    return super.getAsString(facesContext, uiComponent, javaDate);
  }
  
  @Override
  protected String getDefaultType() {
    return dateTimeMapper.getDefaultType();
  }
  
  @Override
  protected boolean isTypeSupported(String dateOrTimeType) {
    // ArrayUtils.contains is false for null here, so setType(null) throws.
    return ArrayUtils.contains(dateTimeMapper.getSupportedTypes(), dateOrTimeType);
  }
  
}
