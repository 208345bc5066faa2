/*
 * Shows a read-only project property page with the project's format version, a status line telling
 * whether that version is current, older or newer, and the number of process elements.
 * createContents builds a two-column grid and fills it row by row, so each row helper must add
 * exactly one control per column. getProject resolves the selected element to the project, whether
 * it is an IIvyProject or any workspace resource. The red Color created in createContents is
 * released in dispose.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public class IvyProjectGeneralPropertiesPage extends PropertyPage
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyProjectGeneralPropertiesPage.class);

  /**
   * Background for the version label when the version is not the latest; created in createContents
   * and disposed in dispose.
   */
  private Color red;
  
  @Override
  protected Control createContents(Composite parent)
  {
    // An SWT Color holds a native resource, so it must be disposed, which dispose does.
    red = new Color(getShell().getDisplay(), 255, 0, 0);
    Composite composite = new Composite(parent, SWT.FILL);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    composite.setLayout(layout);
    GridData data = new GridData(SWT.FILL);
    data.grabExcessHorizontalSpace = true;
    composite.setLayoutData(data);

    addProjectVersionRow(composite);
    addProjectUpToDateRow(composite);
    addSeperator(composite);
    addProcessElementsRow(composite);
    return composite;
  }

  private void addProjectVersionRow(Composite parent)
  {
    addLabel(parent, "Project format version:");
    addProjectVersionText(parent);
  }
  
  private void addProjectVersionText(Composite parent)
  {
    // The label shows the version's string form; only a version that is not the latest gets a
    // full-width layout and a red background.
    var version = getProject().getVersion();
    Label label = addLabel(parent, "" + version);
    if (!version.isLatest())
    {
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      label.setLayoutData(gridData);
      label.setBackground(red);
    }    
  }
  
  private void addProjectUpToDateRow(Composite parent)
  {
    // An empty label fills the first column so the status composite lines up under the version
    // value in the second column.
    addLabel(parent, "");
    addProjectVersionCheck(parent);
  }
  
  private void addProjectVersionCheck(Composite parent)
  {
    final Composite info = new Composite(parent, SWT.NONE);
    GridData data = new GridData();
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    info.setLayoutData(data);
    // Icon and text sit side by side, and zero margin width keeps the row flush with the labels
    // above.
    GridLayout infoLayout = new GridLayout(2, false);
    infoLayout.marginWidth = 0;
    info.setLayout(infoLayout);

    Label iconLabel = new Label(info, SWT.NONE);
    data = new GridData();
    data.verticalAlignment = SWT.TOP;
    iconLabel.setLayoutData(data);

    final Label infoLabel = new Label(info, SWT.WRAP);
    data = new GridData();
    // With SWT.WRAP, the small width hint lets the long conversion hint wrap instead of widening
    // the dialog, and the minimum height leaves room for several lines.
    data.widthHint = 100;
    data.minimumHeight = 50;
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = SWT.FILL;
    infoLabel.setLayoutData(data);

    var version = getProject().getVersion();

    if (!version.isLatest())
    {
      iconLabel.setImage((Image)IconFactory.get().getWarn(Size.SIZE_16));
      // A version that is neither the latest nor older is treated as newer and gets the message
      // built by IvyProjectUtil.PROJECT_VERSION_IS_NEWER.
      if (version.isOlder())
      {
        infoLabel.setText("Version is out of date. To convert this project to the latest version, right-click the project's tree node and select 'Convert Project' from the popup menu.");
      }
      else
      {
        infoLabel.setText(IvyProjectUtil.PROJECT_VERSION_IS_NEWER.apply(version));
      }
    }
    else
    {
      iconLabel.setImage((Image)IconFactory.get().getOk(Size.SIZE_16));
      infoLabel.setText("Version is up to date.");
    }
  }

  private void addSeperator(Composite parent)
  {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalSpan = 3;
    separator.setLayoutData(gridData);
  }

  private void addProcessElementsRow(Composite parent)
  {
    addLabel(parent, "Number of process elements:");
    addLabel(parent, getNumberProcessElementsAsText());
  }

  private String getNumberProcessElementsAsText()
  {
    try
    {
      // The count is turned into text with string concatenation, so for example 42 shows as "42".
      return "" + IProjectProcessManager.of(getProject().project()).countProcessElements();
    }
    catch (ResourceDataModelException ex)
    {
      // On failure the cell shows "Could not count process Elements. See Error Log." instead of a
      // number, and the exception is logged.
      String message = "Could not count process Elements.";
      LOGGER.error(message, ex);
      return message + " See Error Log.";
    }
  }
  
  @Override
  public void dispose()
  {
    red.dispose();
    super.dispose();
  }

  /**
   * Returns the element itself if it is an IIvyProject, otherwise the project owning a resource
   * element, otherwise null.
   */
  private IIvyProject getProject()
  {
    IAdaptable element = getElement();
    if (element instanceof IIvyProject)
    {
      return (IIvyProject) element;
    }
    if (element instanceof IResource)
    {
      IResource resource = (IResource) element;
      return IIvyProject.of(resource.getProject());
    }
    return null;
  }

  private Label addLabel(Composite parent, String labelText)
  {
    Label label = new Label(parent, SWT.NONE);
    label.setText(labelText);
    return label;
  }
}
