package ch.veltavan.ivy.designer.process.ui.inscription.view;

import ch.veltavan.ivy.components.ZObject;

import org.eclipse.ui.views.properties.tabbed.ITypeMapper;

/**
 * Maps every {@link ZObject} to the {@link ZObject} type, other objects to their own class.
 */
public class ZTypeMapper implements ITypeMapper
{
  @Override
  public Class mapType(Object object)
  {
    // All ZObject subclasses map to one type, so sections registered for ZObject apply to each of
    // them.
    if (object instanceof ZObject)
      return ZObject.class;
    return object.getClass();
  }
}
