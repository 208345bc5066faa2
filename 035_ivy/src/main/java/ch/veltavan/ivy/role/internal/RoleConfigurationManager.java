/*
 * Singleton provider that builds one `ProjectRoleConfigurationManager` per process model version,
 * recognises `roles.xml` config resources, and supplies `RoleConfiguration` with its JAXB object
 * factory and serializer. Starting runs the base start first and then binds `RoleConfigDelegator`;
 * stopping unbinds first and then runs the base stop, in mirrored order.
 */
package ch.veltavan.ivy.role.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRoleConfiguration;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.role.internal.model.ObjectFactory;
import ch.veltavan.ivy.role.internal.model.Role;
import ch.veltavan.ivy.security.RoleConfigurationDelgatorProvider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class RoleConfigurationManager extends AbstractResourceDataModelProvider<IProjectRoleConfigurationManager, IRoleConfiguration> implements IRoleConfigurationManager
{
  /**
   * Created once in the constructor and shared by every role configuration this provider serves.
   */
  private final ObjectFactory objectFactory;
  private final ProjectRolesSerializer serializer;
  
  @Inject
  public RoleConfigurationManager(IResourceDataModelProviderManager manager)
  {
    // Label passed to the base provider.
    super(manager, "Role Configuration");
    this.objectFactory = new ObjectFactory();
    this.serializer = new ProjectRolesSerializer();
  }

  @Override
  protected IProjectRoleConfigurationManager createProjectDataModel(IProcessModelVersion pmv) throws ResourceDataModelException 
  { 
    // The project model is built with the version's Eclipse project, reached through the internal
    // view of the version.
    return new ProjectRoleConfigurationManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  public boolean isDataModelResource(IResource resource)
  {
    // Only a config data model resource named `roles.xml` counts as a role configuration.
    return ConfigDataModel.isConfigDataModelResource(resource, "roles.xml");
  }

  public boolean hasDataModelResources(IFolder folder) 
  {
    return ConfigDataModel.isConfigFolder(folder);
  }
  
  @Override
  protected void doStart()
  {
    super.doStart();
    // Bound after the base start, so the provider's own startup has already run.
    RoleConfigurationDelgatorProvider.bind(RoleConfigDelegator.class);
  }

  @Override
  protected void doStop() 
  {
    // Unbound before the base stop, the reverse of `doStart`.
    RoleConfigurationDelgatorProvider.unbind();
    super.doStop();
  }

  /* package */Role createRoleObject()
  {
    // Returns a fresh, empty `Role` on every call, used for the default root and for new roles.
    return objectFactory.createRole();
  }

  public ProjectRolesSerializer serializer()
  {
    return serializer;
  }
}
