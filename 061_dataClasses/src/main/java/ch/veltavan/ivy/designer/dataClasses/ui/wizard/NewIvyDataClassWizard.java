/*
 * Adds one page for data class input and, on finish, supplies a creator that builds the data class
 * model in the chosen project. The id and project are read from the page when the creator is
 * requested and captured in the anonymous creator, so createModelInternal uses those values rather
 * than reading the widgets.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.IResourceCreator;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassCreator;

import org.apache.commons.lang3.StringUtils;

public class NewIvyDataClassWizard extends AbstractIvyResourceWizard
{

    /**
     * Kept in a field because getResourceCreator reads the page's values.
     */
    private NewIvyDataClassWizardPage page;

    /**
     * Constructor for NewIvyDataClassWizard.
     */
    public NewIvyDataClassWizard()
    {
        super();
        setNeedsProgressMonitor(true);
      setWindowTitle("New Data Class");
    }

    /**
     * Adding the page to the wizard.
     */

    @Override
    public void addPages()
    {
        page = new NewIvyDataClassWizardPage(this.getSelection());
        addPage(page);
    }


    @Override
    protected IResourceCreator getResourceCreator()
    {
      final String dataclassId = getDataClassId();
      final IIvyProject targetProject = page.getTargetProject();
      return new AbstractResourceDataModelCreator<IDataClass>()
      {
        @Override
        protected IDataClass createModelInternal() throws Exception
        {
          DataClassCreator dataclassCreate = new DataClassCreator(IProjectDataClassManager.of(targetProject.project()), dataclassId);
          return dataclassCreate.createDataModel();
        }
      };
    }

    /**
     * Joins namespace and name with a dot: namespace "com.acme" and name "Person" give
     * "com.acme.Person", and an empty namespace gives just "Person". Only an empty string counts
     * as missing, so a namespace made of spaces still gets the prefix.
     */
    private String getDataClassId()
    {
      String dataClassNameSpace = page.getNamespace();
      String dataClassName = page.getDataClassName();

      if (!StringUtils.isEmpty(dataClassNameSpace))
      {
        return dataClassNameSpace + '.' + dataClassName;
      }
      return dataClassName;
    }

    @Override
    protected String getCreationJobName()
    {
      return "Create Data Class";
    }

    @Override
    protected String[] getIdOfEditorsToOpen()
    {
      // The returned id names the data class editor client, the same one the entity class wizard
      // returns.
      return new String[] { "ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient" };
    }
}
