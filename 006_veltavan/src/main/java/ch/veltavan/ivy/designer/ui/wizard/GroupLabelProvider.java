/*
 * Labels resources by their path relative to their project and gives each resource the process
 * group icon; any other element gets the plain LabelProvider text and image.
 */
package ch.veltavan.ivy.designer.ui.wizard;

import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a process group folder by its project relative path, e.g. "processes/orders".
 */
public class GroupLabelProvider extends LabelProvider
{
  @Override
  public String getText(Object element)
  {
    if (element instanceof IResource resource)
    {
      return resource.getProjectRelativePath().toString();
    }
    return super.getText(element);
  }

  @Override
  public Image getImage(Object element)
  {
    if (element instanceof IResource)
    {
      // Any resource gets this icon, not only folders.
      return IconFactory.get().getIvyProcessGroup16();
    }
    return super.getImage(element);
  }
}
