/*
 * Project-level data model manager for form files. readDataModelFor wraps each storage in a
 * DefaultJsonForm tied to this manager's provider and refreshes it before returning, so callers
 * receive a loaded form. Caching is requested for every form, whatever its content.
 */
package ch.veltavan.ivy.dialog.form.rdm;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;

import org.eclipse.core.resources.IProject;

/**
 * Manages the dialog forms of a project
 */
@SuppressWarnings("restriction")
public class DefaultProjectFormManager extends AbstractProjectResourceDataModel<JsonForm> implements ProjectFormManager
{

  protected DefaultProjectFormManager(IResourceDataModelProvider<? extends IProjectResourceDataModel<JsonForm>, JsonForm> provider, IProcessModelVersion pmv, IProject project)
  {
    super(provider, pmv, project);
  }

  /**
   * No initialization parameters are used; the call has no effect.
   */
  @Override
  public void initialize(Object... initParams)
  {
  }

  @Override
  protected boolean shouldCacheDataModel(JsonForm dataModel)
  {
    return true;
  }

  @Override
  protected JsonForm createNewDataModel(IDataModelStorage storage, Object... additionalCreationParameters)
  {
    return null;
  }

  @Override
  protected String getResourceFileExtension()
  {
    // Reuses DefaultFormManager's extension constant so both managers use the same form file
    // suffix.
    return DefaultFormManager.JSON_EXT;
  }

  @Override
  protected JsonForm readDataModelFor(IDataModelStorage storage)
  {
    // The provider must be an AbstractResourceDataModelProvider, otherwise this cast throws
    // ClassCastException.
    var form = new DefaultJsonForm(storage, (AbstractResourceDataModelProvider<?, ?>) getProvider());
    form.refresh();
    return form;
  }
}
