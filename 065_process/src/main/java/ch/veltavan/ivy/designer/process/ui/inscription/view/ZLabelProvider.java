/*
 * Supplies the title text for the property sheet: getText receives the whole structured selection
 * and labels its first element when that is a ZObject, returning null otherwise. The label is the
 * simple name of the model interface ProcessElementFactory maps the object to, then " : " and the
 * element name with line breaks flattened; no image is provided and the listener methods do
 * nothing.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class ZLabelProvider implements ILabelProvider
{
  @Override
  public Image getImage(Object element)
  {
    return null;
  }

  @Override
  public String getText(Object selection)
  {
    if (selection instanceof IStructuredSelection)
    {
      Object element = ((IStructuredSelection) selection).getFirstElement();
      if (element instanceof ZObject)
      {
        ZObject currentElement = (ZObject) element;
        return getTypeLabelFor(currentElement);
      }
    }
    return null;
  }

  private static String getTypeLabelFor(ZObject currentElement)
  {
    StringBuilder typeBuilder = new StringBuilder();
    Class<? extends BaseElement> modelInterface = ProcessElementFactory.getTypeFor(currentElement);
    // Without a mapped model type the label names the factory class instead, and create is never
    // called.
    if (modelInterface == null)
    {
      typeBuilder.append("unknown type (notReflectedBy ").append(ProcessElementFactory.class.getName()).append(")");
    }
    else
    {
      typeBuilder.append(modelInterface.getSimpleName());
      BaseElement element = ProcessElementFactory.create(currentElement);
      // A null or empty name leaves just the type name; a name "Check\norder" gives "<type> :
      // Check order". Only "\n" is replaced, so a "\r" stays in the text.
      if (StringUtils.isNotEmpty(element.getName()))
      {
        String flatName = StringUtils.replace(element.getName(), "\n", " ");
        typeBuilder.append(" : "+flatName);
      }
    }
    return typeBuilder.toString();
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
  }

  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    // No property change ever requires a relabel.
    return false;
  }

  @Override
  public void dispose()
  {
  }
}
