/*
 * Wires the three-page new test project wizard (test selection, project names and dependencies)
 * around one shared NewIvyTestProjectWizardState. Changing the project under test refreshes the
 * names and dependency pages from that state. If the workspace selection's project is a library,
 * it is preselected as the testee. Finishing hands the state to NewIvyTestProjectResourceCreator.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.project.ui.wizard.NewIvyProjectWizardDependencyPage;
import ch.veltavan.ivy.designer.project.ui.wizard.NewIvyProjectWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.resource.IResourceCreator;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class NewIvyTestProjectWizard extends AbstractIvyResourceWizard
{
  private final NewIvyTestProjectWizardState state;
  private NewIvyTestProjectWizardPage test;
  private NewIvyProjectWizardPage names;
  private NewIvyProjectWizardDependencyPage deps;

  public NewIvyTestProjectWizard()
  {
    setNeedsProgressMonitor(true);
    setWindowTitle("New " + Advisor.instance().getProductName() + " Test Project");
    // This one instance is passed to every page and to the resource creator, so a change made on
    // one page is seen by all of them.
    state = new NewIvyTestProjectWizardState();
  }

  @Override
  public void addPages()
  {
    test = new NewIvyTestProjectWizardPage(state);
    addPage(test);
    names = new NewIvyProjectWizardPage(state);
    addPage(names);
    deps = new NewIvyProjectWizardDependencyPage(state);
    addPage(deps);
    // Every page, including any added by the base class, gets the same header image.
    for (IWizardPage page : getPages())
    {
      page.setImageDescriptor(ImageDescriptor.createFromFile(AbstractIvyResourceWizardPage.class, "ivy_wizard_header.png"));
    }
  }

  @Override
  public void createPageControls(Composite pageContainer)
  {
    super.createPageControls(pageContainer);
    // Must follow super.createPageControls, because panel exists only once the page controls have
    // been created. The test page registered its own listener in createControl to write the
    // selection into state; this listener pushes state to the other two pages.
    test.panel.testee.addSelectionChangedListener(evt -> {
      names.stateToUi();
      deps.stateToUi();
    });
    ISelection wsSelection = getWorkspaceSelection();
    // Setting the viewer's selection fires the listeners above, so a preselected library fills all
    // pages at once.
    if (!wsSelection.isEmpty())
    {
      test.panel.testee.setSelection(wsSelection);
    }
  }

  private static ISelection getWorkspaceSelection()
  {
    ISelection selection = EclipseUiUtil.getActiveWorkbenchWindow().getSelectionService().getSelection();
    IResource resource = EclipseSelectionUtil.getFirstResource(selection);
    // Goes from resource to project to library configuration. A null at any step, including a
    // project that is not a library, yields an empty selection.
    return Optional.ofNullable(resource)
            .map(IResource::getProject)
            .map(ILibraryConfiguration::of)
            .filter(Objects::nonNull)
            .map(StructuredSelection::new)
            .<ISelection>map(s -> s)
            .orElse(new StructuredSelection());
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    return new NewIvyTestProjectResourceCreator(state);
  }

  @Override
  protected String getCreationJobName()
  {
    return "Create an " + Advisor.instance().getProductName() + " Test Project";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    // Returns null, since NewIvyTestProjectResourceCreator opens the first test file itself.
    return null;
  }

}
