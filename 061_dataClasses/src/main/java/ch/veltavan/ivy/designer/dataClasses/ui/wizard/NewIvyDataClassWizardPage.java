/*
 * Builds the wizard page for a new data class: a project combo, a namespace field and a class name
 * field laid out in two columns. Every edit to any field calls verify, which copies the current
 * values into a DataClassCreateParameters, runs NewIvyDataClassValidator and lets the result
 * update the page messages. The wizard reads the final values through the getters. Subclasses can
 * replace the name section and override verify and getDataClassName, as the entity class page
 * does.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.wizard;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizardPage;
import ch.veltavan.ivy.designer.ui.wizard.IvyWizardHelper;
import ch.veltavan.ivy.designer.ui.wizard.WizardPageValidator;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NewIvyDataClassWizardPage extends AbstractIvyResourceWizardPage
{
  private ComboViewer targetProjectCombo;
  private Text dataClassNameText;
  private Text dataClassNamespaceText;
    
    /**
     * Constructor for NewIvyDataClassWizardPage.
     * @param selection the current selection, used to preselect project and namespace
     */
    public NewIvyDataClassWizardPage(ISelection selection)
    {
        super("wizardPage dataclass",
                "Data Class",
                "Create a new " + Advisor.instance().getProductName() + " data class to manage your process data.",
                "wizard_new_dgreen.png",
                selection);
    }

  /**
   * Lets a subclass supply its own page name, title, description and image.
   */
  public NewIvyDataClassWizardPage(String pageName,
          String title,
          String description,
          String imageName,
          ISelection selection)
  {
    super(pageName, title, description, imageName, selection);
  }
  
    @Override
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 2;
        layout.verticalSpacing = 9;

        try 
        {
          // The project section must be built first, because the namespace section reads the
          // selected project to fill in a default namespace.
          createProjectSection(container);
          createNamespaceSection(container);
          createClassNameSection(container);
        } 
        catch (Exception ex) 
        {
          // If building a section fails, a bug dialog reports it, and the container is still set
          // as the page control below.
          SwtCommonDialogs.openBugDialog(parent, ex);
        }
        setControl(container);
        // The page starts incomplete, before any input has been validated.
        setPageComplete(false);

        parent.addHelpListener(e -> DesignerHelp.newDataClassWizard());
    }

    private void createNamespaceSection(Composite container) throws ResourceDataModelException
    {
      GridData grid = new GridData(GridData.FILL_HORIZONTAL);
      IvyWizardHelper.createLabel(container, "&Namespace:");
      // A namespace taken from a selection under the dataclasses folder wins. The project's
      // default namespace fills in only when that is empty and a project is selected.
      String namespace = findNamespaceOfSelectedDataClass();
      if (StringUtils.isEmpty(namespace) && getTargetProject() != null)
      {
        namespace = IProjectDataClassManager.of(getTargetProject().project()).getDefaultNamespace();
      }
      // The initial text is set before the listener is added, so filling in the default does not
      // run verify.
      dataClassNamespaceText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, grid, namespace);
      dataClassNamespaceText.addModifyListener(e -> verify());
    }

    private String findNamespaceOfSelectedDataClass()
    {
      return findNamespaceOfSelectedResource(new Path("dataclasses"));
    }

    @SuppressWarnings("unchecked")
    private void createProjectSection(Composite container) 
    {
      GridData grid = new GridData(GridData.FILL_HORIZONTAL);
      IvyWizardHelper.createLabel(container, "&Project Name:");
      targetProjectCombo = IvyWizardHelper.createProjectSelectionCombo(this, container, SWT.SINGLE | SWT.BORDER, grid);
      targetProjectCombo.addSelectionChangedListener(e -> verify());
    }
    
    
    protected void createClassNameSection(Composite container) 
    {
      GridData grid = new GridData(GridData.FILL_HORIZONTAL);
      IvyWizardHelper.createLabel(container, "&Data Class Name:");
      dataClassNameText = IvyWizardHelper.createTextField(container, SWT.SINGLE | SWT.BORDER, grid, null);
      dataClassNameText.setFocus();
      dataClassNameText.addModifyListener(e -> verify());
    }
    
    protected void verify()
    {
        // Completion and both kinds of message are cleared first, so messages from earlier input
        // do not remain when the new result has none.
        setPageComplete(false);
        setMessage(null, WizardPage.ERROR);
        setMessage(null, WizardPage.WARNING);
        
        // no selected project is reported by the validator
        IIvyProject targetProject = getTargetProject();
        NewIvyDataClassValidator.DataClassCreateParameters dataClassCreateParameters =
        		new NewIvyDataClassValidator.DataClassCreateParameters(targetProject == null ? null : targetProject.getProject(), getNamespace(), getDataClassName());
        WizardPageValidator.ValidationResult result = new WizardPageValidator.ValidationResult();
        new NewIvyDataClassValidator().validate(result, dataClassCreateParameters);
        result.displayOnWizardPage(this);
    }

    public String getDataClassName()
    {
        return dataClassNameText.getText();
    }

    public String getNamespace()
    {
        return dataClassNamespaceText.getText();
    }

    public IIvyProject getTargetProject()
    {
      // Can be null; verify and createNamespaceSection both check for that.
      return IvyWizardHelper.getProjectFromCombo(targetProjectCombo);
    }
}
