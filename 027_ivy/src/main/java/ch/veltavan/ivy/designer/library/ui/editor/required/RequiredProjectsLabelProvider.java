/*
 * Supplies text and icons for a three-column table of required library specifications: project
 * name, id and version range. Column 0 shows the project icon, column 1 the component icon, and
 * column 2 text only. The project name is found by looking the specification's id up among
 * workspace library configurations.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.swt.icons.IconFactory;

import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class RequiredProjectsLabelProvider extends LabelProvider implements ITableLabelProvider {

  private final Image projIcon;
  private final Image libIcon = IconFactory.get().getComponent(Size.SIZE_16);

  RequiredProjectsLabelProvider() {
    projIcon = IconFactory.get().getIvyProject16();
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    switch (columnIndex) {
      case 0:
        return projIcon;
      case 1:
        return libIcon;
    }
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    // Every element must be an ILibrarySpecificationConfiguration; any other element fails with
    // ClassCastException.
    ILibrarySpecificationConfiguration dependency = (ILibrarySpecificationConfiguration) element;

    switch (columnIndex) {
      case 0:
        return getProjectName(dependency);
      case 1:
        return dependency.getId().toString();
      case 2:
        return dependency.getVersionRange();
    }
    return null;
  }

  private static String getProjectName(ILibrarySpecificationConfiguration dependency) {
    try {
      List<ILibraryConfiguration> libConfigs = ILibraryConfigurationManager.instance()
              .getLibraryConfigurations(dependency.getId());
      // A required library that no workspace project provides shows a placeholder instead of a
      // project name.
      if (libConfigs.isEmpty()) {
        return "<not in workspace>";
      }
      // When several workspace configurations share the id, the first one returned names the
      // project.
      ILibraryConfiguration reqiredLibConf = libConfigs.get(0);
      return reqiredLibConf.project().name();
    } catch (ResourceDataModelException ex) {
      // A lookup failure is shown in the cell with its message, so the table still renders.
      return "? - " + ex.getMessage();
    }
  }

}
