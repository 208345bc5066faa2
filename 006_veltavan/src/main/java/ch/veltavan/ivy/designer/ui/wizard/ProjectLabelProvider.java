/*
 * Labels IIvyProject elements with the name of their underlying Eclipse project; all other
 * elements use LabelProvider's default text.
 */
package ch.veltavan.ivy.designer.ui.wizard;

import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.jface.viewers.LabelProvider;

public class ProjectLabelProvider extends LabelProvider
{
  @Override
  public String getText(Object element)
  {
    if (element instanceof IIvyProject project)
    {
      return project.getProject().getName();
    }
    return super.getText(element);
  }
}
