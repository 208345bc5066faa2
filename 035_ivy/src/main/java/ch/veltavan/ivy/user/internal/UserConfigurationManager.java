/*
 * Singleton provider for all project user configurations. It is annotated to start after the
 * resource data model provider manager, which it passes to its base class under the name "User
 * Configuration". It creates one ProjectUserConfigurationManager per process model version and
 * recognizes users.xml files in config folders as its resources. It holds the single ObjectFactory
 * and serializer that every UserConfiguration reaches through it, so the JAXB setup is shared
 * rather than rebuilt for each model.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.user.IProjectUserConfigurationManager;
import ch.veltavan.ivy.user.IUserConfiguration;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.ivy.user.internal.model.ObjectFactory;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
@SuppressWarnings("restriction")
public class UserConfigurationManager extends
        AbstractResourceDataModelProvider<IProjectUserConfigurationManager, IUserConfiguration>
        implements IUserConfigurationManager
{
  private final ObjectFactory objectFactory = new ObjectFactory();
  private final ProjectUsersSerializer serializer = new ProjectUsersSerializer();

  @Inject
  public UserConfigurationManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "User Configuration");
  }

  @Override
  protected IProjectUserConfigurationManager createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    // Each project manager is tied to the Eclipse project behind the process model version; its
    // initialize later creates the default model in that project's config folder.
    return new ProjectUserConfigurationManager(this, processModelVersion, IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
  }

  @Override
  public boolean isDataModelResource(IResource resource)
  {
    return ConfigDataModel.isConfigDataModelResource(resource, "users.xml");
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    return ConfigDataModel.isConfigFolder(folder);
  }

  /**
   * @return the objectFactory
   */
  ObjectFactory getObjectFactory()
  {
    return this.objectFactory;
  }
  
  public ProjectUsersSerializer serializer()
  {
    return serializer;
  }
}
