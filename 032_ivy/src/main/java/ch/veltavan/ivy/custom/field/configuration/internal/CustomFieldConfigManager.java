/*
 * Singleton provider that recognizes custom-fields.yaml files in config folders and creates one
 * ProjectCustomFieldConfig per process model version. It starts after the resource data model
 * provider manager. It owns a CustomFieldMetaProvider, which is started after its own base start
 * and stopped before its own base stop.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.configuration.IProjectCustomFieldConfig;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class CustomFieldConfigManager extends AbstractResourceDataModelProvider<IProjectCustomFieldConfig, ICustomFieldConfig> implements ICustomFieldConfigManager
{
  static final String EXTENSION = ".yaml";
  static final String NAME = "custom-fields";
  /**
   * The file name matched by isDataModelResource, composed as "custom-fields" plus ".yaml".
   */
  public static final String NAME_WITH_EXT = NAME + EXTENSION;
  /**
   * Created together with this manager and given it as its owner; only doStart and doStop drive
   * its lifecycle.
   */
  private final CustomFieldMetaProvider provider = new CustomFieldMetaProvider(this);
  
  @Inject 
  public CustomFieldConfigManager(IResourceDataModelProviderManager manager)
  {
    super(manager, "CustomField Metas Config");
  }

  @Override
  protected void doStart()
  {
    super.doStart();
    // Started after super.doStart and stopped in doStop before super.doStop, so it runs only
    // inside the base lifecycle.
    provider.start();
  }
  
  @Override
  protected void doStop()
  {
    provider.stop();
    super.doStop();
  }
  
  @Override
  public boolean isDataModelResource(IResource resource)
  {
    // A resource counts only when ConfigDataModel accepts it under the exact name
    // custom-fields.yaml.
    return ConfigDataModel.isConfigDataModelResource(resource, NAME_WITH_EXT);
  }

  @Override
  public boolean hasDataModelResources(IFolder folder)
  {
    return ConfigDataModel.isConfigFolder(folder);
  }

  @Override
  protected ProjectCustomFieldConfig createProjectDataModel(IProcessModelVersion processModelVersion) throws ResourceDataModelException
  {
    // Each project model gets this manager, the version, and the Eclipse project resolved from
    // that version.
    return new ProjectCustomFieldConfig(this, processModelVersion, IProcessModelVersionInternal.of(processModelVersion).getEclipseProject());
  }

}
