/*
 * Converts between items and strings for components whose choices come from UISelectItem and
 * UISelectItems children. Each call rebuilds a list of value lists from those children: one entry
 * per UISelectItems whose value is a List, and one single-item list per UISelectItem with a
 * non-null itemValue. An item is encoded as listIndex:itemIndex into this structure. Both
 * directions rebuild it, so they must see the same children and values in the same order for a
 * string to map back to the same item.
 */
package ch.veltavan.ivy.jsf.primefaces.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang3.StringUtils;

class ChildComponentModelStrategy extends IvyListItemConverterStrategy
{

  @Override
  boolean canConvert(FacesContext context, UIComponent component)
  {
    return !getConvertableChildren(component).isEmpty();
  }

  private static List<UIComponent> getConvertableChildren(UIComponent component)
  {
    List<UIComponent> convertableChildren = new ArrayList<>();
    for (UIComponent childComponent : component.getChildren())
    {
      if (childComponent instanceof UISelectItem || childComponent instanceof UISelectItems)
      {
        convertableChildren.add(childComponent);
      }
    }
    return convertableChildren;
  }

  @SuppressWarnings("unchecked")
  private static List<List<Object>> getChildComponentsValues(FacesContext context, UIComponent component)
  {
    List<List<Object>> listOfValuesLists = new ArrayList<>();
    for (UIComponent childComponent : getConvertableChildren(component))
    {
      if (childComponent instanceof UISelectItems)
      {
        Object value = getComponentValue(context, childComponent);
        // UISelectItems values that are not a List, such as arrays, add no entry, so they shift no
        // indices and their items are never found.
        if (value instanceof List<?>)
        {
          listOfValuesLists.add((List<Object>) value);
        }
      }
      else if (childComponent instanceof UISelectItem)
      {
        Object value = getComponentItemValue(context, childComponent);
        if (value != null)
        {
          listOfValuesLists.add(Arrays.asList(value));
        }
      }
    }
    return listOfValuesLists;
  }

  private static Object getComponentItemValue(FacesContext context, UIComponent component)
  {
    return getExpressionValueFromComponent(context, component, "itemValue");
  }

  @Override
  Object getAsObject(FacesContext context, UIComponent component, String stringValue) throws ConverterException
  {
    List<List<Object>> values = getChildComponentsValues(context, component);
    return getAsObjectFromChildComponentModel(values, stringValue);
  }

  private Object getAsObjectFromChildComponentModel(List<List<Object>> values, String stringValue)
  {
    // Anything but exactly two colon-separated parts yields null; otherwise the string built by
    // getAsStringFromChildComponentModel, list index first and item index second, selects the item
    // again.
    String[] split = StringUtils.split(stringValue, ':');
    if (split == null || split.length != 2)
    {
      return null;
    }
    int listIndex = toIndex(split[0]);
    int itemIndex = toIndex(split[1]);
    return itemAt(itemAt(values, listIndex, stringValue), itemIndex, stringValue);
  }

  @Override
  String getAsString(FacesContext context, UIComponent component, Object item) throws ConverterException
  {
    List<List<Object>> values = getChildComponentsValues(context, component);
    return getAsStringFromChildComponentModel(values, item);
  }

  private String getAsStringFromChildComponentModel(List<List<Object>> listOfValueLists, Object item)
  {
    for (int listIndex = 0; listIndex < listOfValueLists.size(); listIndex++)
    {
      List<?> value = listOfValueLists.get(listIndex);
      // The first list holding an equal item wins, so an item present in two children always
      // encodes to the earlier one; no match in any list gives an empty string.
      int itemIndex = value.indexOf(item);
      if (itemIndex >= 0)
      {
        return toString(listIndex) + ":" + toString(itemIndex);
      }
    }
    return "";
  }
}
