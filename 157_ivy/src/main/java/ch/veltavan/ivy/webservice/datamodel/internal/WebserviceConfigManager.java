/*
 * Provides web service configuration data models per process model version and recognizes their
 * storage files. The injected singleton registers an adapter factory for IProcessModelVersion when
 * it starts and unregisters it when it stops, mirroring the superclass start and stop order. Each
 * project model is a ProjectWebserviceProvider built for one version and its project.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.util.adapter.IvyAdapterManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class WebserviceConfigManager
        extends AbstractResourceDataModelProvider<IProjectWebserviceProvider, IWebserviceConfig>
        implements IWebserviceConfigManager

{ 
  /**
   * One factory instance is used for both register and unregister, so unregistering removes
   * exactly what was registered.
   */
  private ProjectWebserviceProviderAdapterFactory adapterFactory = new ProjectWebserviceProviderAdapterFactory(this);
  
  @Override
  protected void doStart(SubMonitor monitor) throws Exception
  {
    super.doStart(monitor);
    // Registered after the superclass has started and removed in doStop before the superclass
    // stops, so the adapters exist only while the provider runs.
    IvyAdapterManager.getAdapterManager().registerAdapters(adapterFactory, IProcessModelVersion.class);
  }
  
  @Override
  protected void doStop(SubMonitor monitor)
  {
    IvyAdapterManager.getAdapterManager().unregisterAdapters(adapterFactory, IProcessModelVersion.class);
    super.doStop(monitor);
  }  
  
  @Inject
  public WebserviceConfigManager(IResourceDataModelProviderManager _manager)
  {
    // Binds this provider to the WEBSERVICE_CONFIG data model kind.
    super(_manager, DataModel.WEBSERVICE_CONFIG);    
  }
  
  @Override
  protected IProjectWebserviceProvider createProjectDataModel(IProcessModelVersion processModelVersion)
          throws ResourceDataModelException
  {
    try
    {
      return new ProjectWebserviceProvider(this, processModelVersion, processModelVersion.getProject());
    }
    catch (PersistencyException e)
    {
      // Persistence failures while building the project model are rethrown as the data model
      // exception this method declares.
      throw new ResourceDataModelException(e);
    }
  }

  public boolean isDataModelResource(IResource resource)
  {
    if (resource instanceof IFile)
    {
      // Only files whose extension is exactly "wsconfig" count, case-sensitive; a file without an
      // extension yields null, which fails the equals check.
      if ("wsconfig".equals(((IFile) resource).getFileExtension()))
      {
        return true;
      }
    }
    return false;
  }
}
