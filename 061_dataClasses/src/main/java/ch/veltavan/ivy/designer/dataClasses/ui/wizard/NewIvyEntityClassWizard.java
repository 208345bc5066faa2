/*
 * Works like the data class wizard, but its page also asks for a database table name, which is
 * passed with the project and id to EntityDataClassCreate. All page values are read when the
 * creator is requested and captured as final locals, so createModelInternal does not read the
 * page.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.wizard;

import ch.veltavan.ivy.designer.ui.wizard.AbstractIvyResourceWizard;
import ch.veltavan.ivy.resource.IResourceCreator;
import ch.veltavan.ivy.resource.datamodel.AbstractResourceDataModelCreator;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IEntityClass;
import ch.veltavan.ivy.scripting.dataclass.resource.EntityDataClassCreate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;

public class NewIvyEntityClassWizard extends AbstractIvyResourceWizard
{
	private NewIvyEntityClassWizardPage page;

	public NewIvyEntityClassWizard()
	{
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("New Entity Class");
	}

	@Override
	public void addPages()
	{
		page = new NewIvyEntityClassWizardPage(getSelection());
		addPage(page);
	}

	@Override
	protected IResourceCreator getResourceCreator()
	{
		final String idOfEntity;
		
		// The id is built as in the data class wizard: namespace "com.acme" and name "Order" give
		// "com.acme.Order", and an empty namespace gives just "Order".
		String nameSpace = page.getNamespace();
		String name = page.getEntityClassName();
		final IProject targetProject = page.getTargetProject().getProject();
		// The table name may be empty here, because the page format-checks only a non-empty one.
		final String tableName = page.getEntityDatabaseTableName();

		if (!StringUtils.isEmpty(nameSpace))
		{
			idOfEntity = nameSpace + '.' + name;
		} 
		else
		{
		  idOfEntity = name;
		}

		return new AbstractResourceDataModelCreator<IResourceDataModel>()
		{
			@Override
			protected IEntityClass createModelInternal() throws Exception
			{
				// Uses the global data class manager, not the per-project manager the data class
				// wizard uses; the project is passed in separately.
				IDataClassManager manager = IDataClassManager.instance();
				EntityDataClassCreate entityclassCreate = new EntityDataClassCreate(
						manager, targetProject, idOfEntity, tableName);
				return entityclassCreate.createDataModel();
			}
		};
	}

	@Override
	protected String getCreationJobName()
	{
		return "Create Entity Class";
	}

	@Override
	protected String[] getIdOfEditorsToOpen()
	{
		return new String[] { "ch.veltavan.ivy.designer.dataClasses.ui.editor.client.DataClassEditorClient" };
	}
}
