package ch.veltavan.ivy.jsf.primefaces.converter;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Converts the items of one kind of list model to and from strings that name the item's position
 * in the model.
 */
abstract class IvyListItemConverterStrategy
{

  /**
   * @return whether this strategy handles the items of the component
   */
  abstract boolean canConvert(FacesContext context, UIComponent component);

  abstract Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException;

  abstract String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException;

  /**
   * @return the current value of the component's <code>value</code> attribute
   */
  static Object getComponentValue(FacesContext context, UIComponent component)
  {
    return getExpressionValueFromComponent(context, component, "value");
  }

  /**
   * Evaluates the value expression of the attribute; without an expression the attribute's plain
   * value is returned.
   */
  static Object getExpressionValueFromComponent(FacesContext context, UIComponent component, String attributeName)
  {
    ValueExpression expression = component.getValueExpression(attributeName);
    if (expression != null)
    {
      return expression.getValue(context.getELContext());
    }
    return component.getAttributes().get(attributeName);
  }

  static int toIndex(String index)
  {
    try
    {
      return Integer.parseInt(index);
    }
    catch (NumberFormatException ex)
    {
      throw new ConverterException("'" + index + "' is no list index", ex);
    }
  }

  /**
   * @return the item at the index of the list
   * @throws ConverterException if the index is out of range; the message names the value
   */
  static <T> T itemAt(List<T> list, int index, String value)
  {
    if (index < 0 || index >= list.size())
    {
      throw new ConverterException("Index out of range: " + value);
    }
    return list.get(index);
  }

  static String toString(int index)
  {
    return Integer.toString(index);
  }
}
