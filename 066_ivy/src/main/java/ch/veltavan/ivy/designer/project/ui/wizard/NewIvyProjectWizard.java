/*
 * Wizard that creates a new Ivy project, optionally with a first process in it. The project state
 * and the process state are created together in the constructor and linked, so the process state
 * refers to the project state. The resource creator first creates the project resources. If the
 * process state is not empty, it then builds the process inside the new project, puts the process
 * resources in front, and opens the first process resource in an editor on the UI thread.
 */
package ch.veltavan.ivy.designer.project.ui.wizard;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.project.ui.wizard.process.NewIvyProcessWizardPage;
import ch.veltavan.ivy.designer.project.ui.wizard.process.NewIvyProcessWizardProcessDataPage;
import ch.veltavan.ivy.designer.project.ui.wizard.process.NewProcessBuilder;
import ch.veltavan.ivy.designer.project.ui.wizard.process.NewProcessState;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.IResourceCreator;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;

public class NewIvyProjectWizard extends AbstractIvyResourceWizard
{
  private final NewIvyProjectWizardState state;
  private final NewProcessState process;

  private final static ImageDescriptor HEADER_IMAGE = ImageDescriptor.createFromFile(AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png");

  public NewIvyProjectWizard()
  {
    setNeedsProgressMonitor(true);
    this.setWindowTitle("New "+Advisor.instance().getProductName()+" Project");

    state = new NewIvyProjectWizardState();
    process = new NewProcessState();
    process.setNewProjectWizard(state);
  }

  @Override
  public void addPages()
  {
    addPage(new NewIvyProjectWizardPage(state));
    // The dependency page is added only when the workspace already holds Ivy projects.
    if (!IIvyProjectManager.instance().getIvyProjects().isEmpty())
    {
      addPage(new NewIvyProjectWizardDependencyPage(state));
    }
    addPage(new NewIvyProcessWizardPage(null, process));
    addPage(new NewIvyProcessWizardProcessDataPage(null, process));

    // Runs after all pages are added, so the conditional page also gets the header image.
    for (IWizardPage page : getPages())
    {
      page.setImageDescriptor(HEADER_IMAGE);
    }
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    return () ->
    {
      IResource[] projectRes = new NewProjectResourceCreator(state).createResources();
      if (!process.isEmpty())
      {
        // The first resource returned by the project creator is taken as the new project.
        var newProject = (IProject)projectRes[0];
        IResource[] processRes = NewProcessBuilder.builderForNewProject(newProject, process).toCreator().createResources();
        // Process resources go first, for example [process] plus [project] gives [process,
        // project].
        projectRes = ArrayUtils.addAll(processRes, projectRes);

        // The editor is opened asynchronously because SWT calls must run on the UI thread.
        SwtRunnable.executeAsyncOnUiThread(() -> EclipseUiUtil.openEditor(processRes[0]));
      }
      return projectRes;
    };
  }

  @Override
  protected String getCreationJobName()
  {
    return "Create a "+Advisor.instance().getProductName()+" Project";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    // No editor ids are given, because the process editor is opened by the resource creator
    // instead.
    return null;
  }
}
