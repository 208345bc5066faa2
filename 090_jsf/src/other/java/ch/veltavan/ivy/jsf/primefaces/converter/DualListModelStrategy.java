/*
 * Converts items of a component whose value is a PrimeFaces DualListModel to and from strings of
 * the form source:index or target:index. Each call resolves against the model read from the
 * component at that moment.
 */
package ch.veltavan.ivy.jsf.primefaces.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;
import org.primefaces.model.DualListModel;

class DualListModelStrategy extends IvyListItemConverterStrategy
{
  private static final String TARGET_LIST_ID = "target";
  private static final String SOURCE_LIST_ID = "source";

  @Override
  boolean canConvert(FacesContext context, UIComponent component)
  {
    Object value = getComponentValue(context, component);
    return value instanceof DualListModel;
  }

  @Override
  Object getAsObject(FacesContext context, UIComponent component, String stringValue) throws ConverterException
  {
    Object value = getComponentValue(context, component);
    return getAsObjectFromDualListModel((DualListModel<?>)value, stringValue);
  }

  private Object getAsObjectFromDualListModel(DualListModel<?> model, String stringValue)
  {
    // A string that is not exactly two parts, or that names neither list, gives null; target:0, as
    // built for the first target item, reads that item back.
    String[] split = StringUtils.split(stringValue, ':');
    if (split != null && split.length == 2)
    {
      String listName = split[0];
      int index = toIndex(split[1]);
      if (listName.equals(SOURCE_LIST_ID))
      {
        return model.getSource().get(index);
      }
      if (listName.equals(TARGET_LIST_ID))
      {
        return model.getTarget().get(index);
      }
    }
    return null;
  }

  @Override
  String getAsString(FacesContext context, UIComponent component, Object item) throws ConverterException
  {
    Object value = getComponentValue(context, component);
    return getAsStringFromDualListModel((DualListModel<?>)value, item);
  }

  private String getAsStringFromDualListModel(DualListModel<?> model, Object item)
  {
    // The source list is searched first, so an item equal to entries in both lists encodes as its
    // source position; an item in neither gives not_found, which getAsObject turns into null
    // because it has no colon.
    int indexOfSource = model.getSource().indexOf(item);
    if (indexOfSource >= 0)
    {
      return SOURCE_LIST_ID + ":" + indexOfSource;
    }
    int indexOfTarget = model.getTarget().indexOf(item);
    if (indexOfTarget >= 0)
    {
      return TARGET_LIST_ID + ":" + indexOfTarget;
    }
    return "not_found";
  }

}
