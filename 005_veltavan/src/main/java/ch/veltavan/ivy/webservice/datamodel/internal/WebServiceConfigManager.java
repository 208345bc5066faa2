/*
 * Supplies the web service client configuration for each process model version, creating a
 * ProjectWebserviceProvider bound to that version's Eclipse project. It is a singleton annotated
 * to start after the resource data model provider manager, which it receives by injection. It also
 * tells the framework which workspace resources hold client configurations.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.framework.ConfigDataModel;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IResourceDataModelProviderManager.class)
public class WebServiceConfigManager extends
        AbstractResourceDataModelProvider<IProjectWebserviceProvider, IWebserviceConfigs> implements IWebserviceConfigManager {

    public static final String CONFIG_FILE_EXTENSION = ".yaml";
    public static final String CONFIG_FILE_NAME = "webservice-clients";

    @Inject
    public WebServiceConfigManager(IResourceDataModelProviderManager manager) {
        super(manager, "Web Service Client Configuration");
    }

    /**
     * Builds a new provider and passes itself as the owning manager, which is what makes the
     * provider's cast in getProvider to WebServiceConfigManager hold.
     */
    @Override
    protected IProjectWebserviceProvider createProjectDataModel(IProcessModelVersion pmv) {
        return new ProjectWebserviceProvider(this, pmv,
                IProcessModelVersionInternal.of(pmv).getEclipseProject());
    }

    /**
     * A resource counts as a client configuration when ConfigDataModel accepts it under the file
     * name webservice-clients.yaml, taken from ProjectWebserviceProvider.
     */
    @Override
    public boolean isDataModelResource(IResource resource) {
        return ConfigDataModel.isConfigDataModelResource(resource,
                ProjectWebserviceProvider.CONFIG_FILE_NAME_WITH_EXTENSION);
    }

}
