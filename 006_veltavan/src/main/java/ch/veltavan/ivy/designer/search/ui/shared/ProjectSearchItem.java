/*
 * A search-result tree node wrapping a Project; its label is the project name and its image is the
 * project icon.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ProjectSearchItem extends SearchResultItem
{
  public ProjectSearchItem(Project project)
  {
    super(project);
  }

  @Override
  public StyledString getStyledText()
  {
    Project project = getProject();
    return new StyledString(project.name());
  }

  @SuppressWarnings("resource")
  private Project getProject()
  {
    // The unchecked generic cast in getData happens here, so data that is not a Project fails with
    // ClassCastException at this call.
    return getData();
  }

  @Override
  public Image getImage()
  {
    return IconFactory.get().getIvyProject16();
  }

}
