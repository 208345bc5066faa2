/*
 * Registers the override data model with the resource data model framework under the name
 * "Override". It is a singleton that starts after the provider manager. It creates one
 * ProjectOverrideManager per process model version from that version's Eclipse project and tells
 * the framework which resources and folders hold override definitions.
 */
package ch.veltavan.ivy.override.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.override.restricted.IOverrideConfigManager;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class OverrideManager extends AbstractResourceDataModelProvider<IProjectOverrideManager, IOverrideDefinitions>
        implements IOverrideManager
{
  @Inject
  public OverrideManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "Override");
  }

  @Override
  protected IProjectOverrideManager createProjectDataModel(IProcessModelVersion pmv)
  {
    // The Eclipse project comes from the internal view of the process model version, so each
    // project manager reads the config folder of its own project.
    return new ProjectOverrideManager(this, pmv, IProcessModelVersionInternal.of(pmv).getEclipseProject());
  }

  /**
   * Only the configuration file config/overrides.any counts as an override resource.
   */
  @Override
  public boolean isDataModelResource(IResource resource)
  {
    return ConfigDataModel.isConfigDataModelResource(resource, IOverrideConfigManager.FILE);
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    // Any folder that the config data model treats as a config folder may hold override resources.
    return ConfigDataModel.isConfigFolder(folder);
  }
}
