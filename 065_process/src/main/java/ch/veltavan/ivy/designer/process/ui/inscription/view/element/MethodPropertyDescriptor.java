/*
 * Wraps a getter Method as a read-only text descriptor whose id is the Method itself, so a
 * property source can later invoke it through getValue.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Property descriptor which uses Methods to display values and descriptorName
 */
public class MethodPropertyDescriptor extends TextPropertyDescriptor
{

  public MethodPropertyDescriptor(Method method)
  {
    super(method, getDisplayName(method));
  }

  private static String getDisplayName(Method method)
  {
    String displayName = method.getName();
    if (StringUtils.startsWith(displayName, "get"))
    {
      // A get-prefixed name loses the prefix and its first letter is lowercased, so getDataType
      // becomes dataType; other names, such as isX, stay unchanged.
      displayName = StringUtils.uncapitalize(StringUtils.substring(displayName, 3));
    }
    return displayName;
  }

  @Override
  public CellEditor createPropertyEditor(Composite parent)
  {
    // properties are read only
    return null;
  }

  public static Object getValue(Method method, Object invocationTargetObject)
  {
    try
    {
      // Any failure, including a null target or an exception thrown by the getter, yields a marker
      // string instead of a value.
      return method.invoke(invocationTargetObject);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return "<NOT ACCESSIBLE VALUE!>";
    }
  }
}
