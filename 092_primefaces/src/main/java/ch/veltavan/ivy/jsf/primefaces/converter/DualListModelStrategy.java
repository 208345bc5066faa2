/*
 * Encodes items of a PrimeFaces DualListModel component value as strings naming the list and
 * position, such as "source:2" or "target:0". It decodes them by indexing back into the same
 * model. canConvert admits this strategy only when the component value is a DualListModel, and
 * both conversion methods cast that value on this assumption.
 */
package ch.veltavan.ivy.jsf.primefaces.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.model.DualListModel;

class DualListModelStrategy extends IvyListItemConverterStrategy
{

  private static final String TARGET_LIST_ID = "target";

  private static final String SOURCE_LIST_ID = "source";

  @Override
  boolean canConvert(FacesContext context, UIComponent component)
  {
    final Object value = getComponentValue(context, component);
    return value instanceof DualListModel;
  }

  @Override
  Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException
  {
    Object componentValue = getComponentValue(context, component);
    return getAsObjectFromDualListModel((DualListModel<?>) componentValue, value);
  }

  private Object getAsObjectFromDualListModel(DualListModel<?> dualListModel, String value)
  {
    // Only exactly two non-empty tokens are accepted: "target:1" yields item 1 of the target list,
    // while "a:b:c", "not_found" or an unknown list name yield null.
    final String[] split = StringUtils.split(value, ':');
    if (split.length == 2)
    {
      final String listName = split[0];
      final int index = toIndex(split[1]);
      if (listName.equals(SOURCE_LIST_ID))
      {
        return dualListModel.getSource().get(index);
      }
      else if (listName.equals(TARGET_LIST_ID))
      {
        return dualListModel.getTarget().get(index);
      }
    }
    return null;
  }

  @Override
  String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException
  {
    Object componentValue = getComponentValue(context, component);
    return getAsStringFromDualListModel((DualListModel<?>) componentValue, value);
  }

  private String getAsStringFromDualListModel(DualListModel<?> dualListModel, Object value)
  {
    // The source list is searched first, so an object found by equals in both lists is encoded as
    // a source position.
    int indexOfSource = dualListModel.getSource().indexOf(value);
    if (indexOfSource >= 0)
    {
      return new StringBuilder().append(SOURCE_LIST_ID).append(":").append(indexOfSource).toString();
    }
    int indexOfTarget = dualListModel.getTarget().indexOf(value);
    if (indexOfTarget >= 0)
    {
      return new StringBuilder().append(TARGET_LIST_ID).append(":").append(indexOfTarget).toString();
    }
    // This marker has no colon, so decoding it returns null.
    return "not_found";
  }

}
