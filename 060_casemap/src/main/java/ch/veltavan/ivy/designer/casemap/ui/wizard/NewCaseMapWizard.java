/*
 * Adds a single-page wizard that creates a case map. When the base wizard asks for a resource
 * creator, the namespace, name and target project are read from the page. The creator then builds
 * the case map model through the project's case map manager, and the case map editor is listed for
 * opening.
 */
package ch.veltavan.ivy.designer.casemap.ui.wizard;

import ch.veltavan.ivy.casemap.configuration.CaseMapFilename;
import ch.veltavan.ivy.casemap.configuration.restricted.CaseMapCreator;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.IProjectCaseMapManager;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.IResourceCreator;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;

public class NewCaseMapWizard extends AbstractIvyResourceWizard
{

  /**
   * Set in addPages; getResourceCreator depends on it, so pages must be added first.
   */
  private NewCaseMapWizardPage page;

  public NewCaseMapWizard()
  {
    super();
    setNeedsProgressMonitor(true);
    setWindowTitle("New Case Map"); // NON-NLS-1
  }

  /**
   * Adding the page to the wizard.
   */
  @Override
  public void addPages()
  {
    page = new NewCaseMapWizardPage(getSelection());
    addPage(page);
  }

  @Override
  protected IResourceCreator getResourceCreator()
  {
    // Filename and project are captured when the creator is requested, so later page edits do not
    // change what the creator builds.
    CaseMapFilename filename = page.getCaseMapFilename();
    IIvyProject targetProject = page.getTargetProject();
    return new AbstractResourceDataModelCreator<ICaseMap>()
    {
      @Override
      protected ICaseMap createModelInternal() throws Exception
      {
        // Runs when the base wizard executes the creator, using the project captured above.
        IProjectCaseMapManager projectCaseMapManager = IProjectCaseMapManager.of(targetProject.project());
        var caseMapCreator = new CaseMapCreator(projectCaseMapManager, filename);
        return caseMapCreator.createDataModel();
      }
    };
  }

  @Override
  protected String getCreationJobName()
  {
    return "Create Case Map";
  }

  @Override
  protected String[] getIdOfEditorsToOpen()
  {
    // Editor id used to open the created case map once it exists.
    return new String[] { "ch.veltavan.ivy.designer.casemap.ui.editor.CaseMapEditor" };
  }

}
