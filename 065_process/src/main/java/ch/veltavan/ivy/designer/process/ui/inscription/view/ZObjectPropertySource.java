/*
 * Exposes a ZObject to the Eclipse properties framework: its class and its PID, built from the
 * object's path, are listed under "Main", and each text port of its class becomes a text property
 * under "Text Ports". The descriptor ids are the ZClass, PID and ZField objects themselves, and
 * getPropertyValue and setPropertyValue dispatch on the id's type. Edits run a ZFTextCommand on
 * the object's field with the facade given at construction.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

class ZObjectPropertySource implements IPropertySource
{
  private final ZObject zObject;
  private final ZFacade zFacade;

  ZObjectPropertySource(ZObject zo, ZFacade zf)
  {
    zObject = zo;
    zFacade = zf;
  }

  @Override
  public Object getEditableValue()
  {
    // The source itself serves as the editable value.
    return this;
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> textPortProps = new ArrayList<>();
    for (PropertyDescriptor property : getMainPropertyDescriptors())
    {
      property.setCategory("Main");
      textPortProps.add(property);
    }

    // One descriptor per text port, in the order getTextPorts yields them, each keyed by its
    // ZField.
    for (ZField textPort : zObject.getZClass().getTextPorts())
    {
      TextPropertyDescriptor portProp = new TextPropertyDescriptor(textPort, textPort.getName());
      portProp.setCategory("Text Ports");
      textPortProps.add(portProp);
    }

    return textPortProps.toArray(new IPropertyDescriptor[textPortProps.size()]);
  }

  @SuppressWarnings("deprecation")
  private List<TextPropertyDescriptor> getMainPropertyDescriptors()
  {
    return Arrays.asList(
            new TextPropertyDescriptor(zObject.getZClass(), "class"),
            new TextPropertyDescriptor(PID.of(PathUtil.getPathString(zObject)), "pid")
    );
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    if (id instanceof ZField)
    {
      // Reads the current text the object's field holds for that port.
      return zObject.getField().getText((ZField) id);
    }
    else if (id instanceof ZClass)
    {
      return ((ZClass) id).getName();
    }
    else if (id instanceof PID)
    {
      return ((PID) id).getRawPid();
    }
    // Any other id type yields null.
    return null;
  }

  @Override
  public boolean isPropertySet(Object id)
  {
    // No property is reported as set, so none is offered for reset, matching the empty
    // resetPropertyValue.
    return false;
  }

  @Override
  public void resetPropertyValue(Object id)
  {
  }

  @Override
  public void setPropertyValue(Object textPort, Object value)
  {
    if (textPort instanceof ZField)
    {
      // The value is cast to String, as the text cell editor supplies; the command applies the new
      // port text through the facade.
      ZFTextCommand modifyCmd = new ZFTextCommand(zObject.getField(), (ZField) textPort, (String) value, zFacade);
      modifyCmd.execute();
    }
  }

}
