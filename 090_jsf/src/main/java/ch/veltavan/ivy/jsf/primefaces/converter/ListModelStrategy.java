package ch.veltavan.ivy.jsf.primefaces.converter;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts the items of a component whose value is a list to and from their index in that list.
 */
class ListModelStrategy extends IvyListItemConverterStrategy
{

  @Override
  boolean canConvert(FacesContext context, UIComponent component)
  {
    return getComponentValue(context, component) instanceof List<?>;
  }

  @Override
  Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
  {
    // A blank value selects nothing.
    if (StringUtils.isBlank(value))
    {
      return null;
    }
    List<?> list = (List<?>) getComponentValue(context, component);
    return itemAt(list, toIndex(value), value);
  }

  @Override
  String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException
  {
    // An item that is not in the list becomes an empty string.
    List<?> list = (List<?>) getComponentValue(context, component);
    int index = list.indexOf(value);
    if (index < 0)
    {
      return "";
    }
    return toString(index);
  }
}
