package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.DialogRuntime;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;

/**
 * Resolves the beans of an HTML dialog's view: {@code data}, the data of the dialog runtime that renders the view, and
 * {@code logic}, its methods and events.
 */
public class IvyDialogBeanResolver extends ELResolver
{
  private static final String DATA = "data";
  private static final String LOGIC = "logic";

  @Override
  public Object getValue(ELContext context, Object base, Object property)
  {
    DialogRuntime dialogRuntime = getDialogRuntime(context, base, property);
    if (dialogRuntime == null)
    {
      return null;
    }
    context.setPropertyResolved(true);
    return DATA.equals(property) ? dialogRuntime.getData() : IvyLogicBeanCreator.createLogicBean(dialogRuntime);
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property)
  {
    if (getDialogRuntime(context, base, property) != null)
    {
      context.setPropertyResolved(true);
    }
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value)
  {
    if (getDialogRuntime(context, base, property) != null)
    {
      throw new PropertyNotWritableException("The dialog bean '" + property + "' can not be replaced");
    }
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property)
  {
    if (getDialogRuntime(context, base, property) != null)
    {
      context.setPropertyResolved(true);
      return true;
    }
    return false;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
  {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base)
  {
    return base == null ? String.class : null;
  }

  /**
   * The dialog runtime of the view for the top-level names {@code data} and {@code logic}, otherwise null.
   */
  private static DialogRuntime getDialogRuntime(ELContext context, Object base, Object property)
  {
    if (base != null || !(DATA.equals(property) || LOGIC.equals(property)))
    {
      return null;
    }
    return IvyJsfIntegrationHelper.getDialogRuntime(context);
  }
}
