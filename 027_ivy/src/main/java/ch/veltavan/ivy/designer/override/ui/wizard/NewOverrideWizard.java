/*
 * Lets the user specify a component override on a single page and then hands creation to the
 * inherited resource-wizard flow. On finish it records whether the replacement already exists
 * locally and whether an editor should open, may ask to update the configured override project,
 * and then delegates. getResourceCreator picks the creator for the override type from the page's
 * specification, and getIdOfEditorsToOpen picks the editor for the new resource.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.resource.IResourceCreator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class NewOverrideWizard extends AbstractIvyResourceWizard
{
  private final NewOverrideWizardPage page;
  private boolean doOpenEditor;
  private boolean doCreateResources;

  /**
   * Opens with no preselected override type or selection.
   */
  public NewOverrideWizard()
  {
    this(null, null);
  }

  public NewOverrideWizard(OverrideType type, ISelection selection)
  {
    setNeedsProgressMonitor(true);
    setWindowTitle("New Component Override");
    page = new NewOverrideWizardPage(selection, type);
    addPage(page);
  }

  @Override
  public boolean performFinish()
  {
    var override = page.getOverrideSpecification();
    var replacementExists = page.componentExistsLocally(override.type(), override.replacementIdentifier());
    // When the replacement already exists locally, no files are copied and only the override
    // mapping is registered.
    doCreateResources = !replacementExists;

    doOpenEditor = page.doOpenEditor();

    // The fields read by getResourceCreator and getIdOfEditorsToOpen are set before delegating to
    // super.performFinish; the override-project question comes first, and its answer does not
    // change what is created.
    addOverrideProjectConfigurationDialog();

    return super.performFinish();
  }

  /**
   * There are three cases. With no override project configured, the user is asked to add the
   * selected one. With a different one configured, the user is asked to switch, unless
   * isOverrideProjectRequired holds for the selected project and the configured one, in which case
   * nothing is shown. When it is the same, nothing happens.
   */
  private void addOverrideProjectConfigurationDialog()
  {
    var currentOverrideProjectId = OverrideProjectConfigurator.getOverrideProjectLibraryId();
    var overrideProjectId = OverrideProjectConfigurator
        .getLibraryIdOfIvyProject(page.getSelectedIvyProject());

    MessageBox dialog = new MessageBox(page.getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
    dialog.setText("OverrideProject configuration\n");

    if (OverrideProjectConfigurator.isOverrideProjectConfigEmpty()) {
      dialog.setMessage("Do you want to add the overriding project <" + overrideProjectId + "> to the designer-app.yaml?");
      displayOverrideProjectDialog(dialog, overrideProjectId);
    }
    else if (OverrideProjectConfigurator.isOverrideProjectDifferent(overrideProjectId))
    {
      var requiredProject = ProjectMapper.from(page.getSelectedProject().getProject());
      var dependentProject = OverrideProjectConfigurator.getProject(currentOverrideProjectId);

      if (OverrideProjectConfigurator.isOverrideProjectRequired(requiredProject, dependentProject))
      {
        return;
      }

      dialog.setMessage("Do you want to change the overriding project from <" + currentOverrideProjectId + "> to <" + overrideProjectId + "> in the designer-app.yaml?");
      displayOverrideProjectDialog(dialog, overrideProjectId);
    }
  }
  
  /**
   * The configuration changes only when the user confirms with OK; Cancel leaves it as it is.
   */
  private void displayOverrideProjectDialog(MessageBox dialog, ID overrideProjectId) {
    if (SWT.OK == dialog.open()) {
      OverrideProjectConfigurator.setOverrideProject(overrideProjectId);
    }
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    var override = page.getOverrideSpecification();
    AbstractOverrideCreate create;
    // Only HTML dialog and process overrides are supported; any other type fails with
    // UnsupportedOperationException.
    switch (override.type())
    {
      case HTML_DIALOG:
        create = new HtmlDialogOverrideCreate(override, doCreateResources);
        break;
      case PROCESS:
        create = new ProcessOverrideCreate(override, doCreateResources);
        break;
      default:
        throw new UnsupportedOperationException("Don't know how to create resources for override of type: "
            + override.type());
    }
    return create;
  }

  @Override
  protected String getCreationJobName()
  {
    return "Create Override";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    // Returns null, meaning no editor, when opening is off or the type has no editor mapping.
    if (doOpenEditor)
    {
      switch (page.getOverrideSpecification().type())
      {
        case HTML_DIALOG:
          return htmlDialogEditorId();
        case PROCESS:
          return new String[] { "ch.veltavan.glsp.eclipse.editor" };
        default:
          break;
      }
    }
    return null;
  }

  private String[] htmlDialogEditorId()
  {
    // Any failure while resolving the original dialog, including a null lookup result, falls back
    // to the workbench default editor.
    try
    {
      var project = page.getOverrideSpecification().project();
      var manager = IProjectUserDialogManager.of(project);
      var hd = manager.findUserDialog(page.getOverrideSpecification().originalIdentifier());
      if ("Form".equals(hd.getViewTechnologyId()))
      {
        return new String[] { "ch.veltavan.ivy.dialog.form.ui.FormEditor" };
      }
    }
    catch (Exception e)
    {
      // fall back to the default html editor
    }

    // The default editor is the one the workbench editor registry associates with a file named
    // view.xhtml.
    var defaultHtmlEditor = EclipseUiUtil.getActiveWorkbenchWindow().getWorkbench().getEditorRegistry()
        .getDefaultEditor("view.xhtml").getId();
    return new String[] { defaultHtmlEditor };
  }
}
