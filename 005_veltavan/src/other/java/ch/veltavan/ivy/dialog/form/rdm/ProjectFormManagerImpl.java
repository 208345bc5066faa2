/*
 * Per-project form collection in the data model framework. It recognizes files with the ".f.json"
 * extension and reads each one into a DefaultJsonForm. createNewDataModel returns null, so no form
 * is created from scratch here.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

public class ProjectFormManagerImpl extends AbstractProjectResourceDataModel<JsonForm> implements ProjectFormManager
{

  protected ProjectFormManagerImpl(IResourceDataModelProvider<? extends IProjectResourceDataModel<JsonForm>, JsonForm> provider, ProjectModel project)
  {
    super(provider, project);
  }

  @Override
  protected JsonForm createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    return null; // can not create (from scrap)
  }

  @Override
  protected String getResourceFileExtension()
  {
    return DefaultFormManager.JSON_EXT;
  }

  @Override
  protected JsonForm readDataModelFor(IDataModelStorage storage)
  {
    // The cast supplies the abstract provider type that the DefaultJsonForm constructor requires.
    var form = new DefaultJsonForm(storage, (AbstractResourceDataModelProvider<?, ?>) getProvider());
    // The form is refreshed from its storage before it is returned to the caller.
    form.refresh();
    return form;
  }
  
}
