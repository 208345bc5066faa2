package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The data model of a project's configuration file in its "config" folder (e.g. config/roles.xml).
 * Which file it is, the provider decides (see {@link ConfigDataModel}).
 *
 * @param <T> the type of the data model
 */
public abstract class AbstractProjectConfigResourceDataModel<T extends IResourceDataModel>
        extends AbstractProjectResourceDataModel<T>
{
  protected AbstractProjectConfigResourceDataModel(
          IResourceDataModelProvider<? extends IProjectResourceDataModel<T>, T> provider,
          IProcessModelVersion processModelVersion, IProject project)
  {
    super(provider, processModelVersion, project);
  }

  /**
   * Only the configuration file that the provider accepts is a data model resource.
   */
  @Override
  public boolean isDataModelResource(IResource resource)
  {
    return getProvider().isDataModelResource(resource);
  }
}
