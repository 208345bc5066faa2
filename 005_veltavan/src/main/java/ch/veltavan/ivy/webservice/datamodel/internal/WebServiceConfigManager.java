package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

/**
 * Creates one ProjectWebserviceProvider per project.
 */
@Singleton
public class WebServiceConfigManager extends
        AbstractResourceDataModelProvider<IProjectWebserviceProvider, IWebserviceConfigs> implements IWebserviceConfigManager {

    public static final String CONFIG_FILE_EXTENSION = ".yaml";
    public static final String CONFIG_FILE_NAME = "webservice-clients";

    @Override
    protected IProjectWebserviceProvider createProjectDataModel(ProjectModel project) {
        return new ProjectWebserviceProvider(this, project);
    }

    @Override
    public List<Resource> dataModelResource(FolderResource projectRoot) {
        // Same path that ProjectWebserviceProvider.getWebserviceConfig reads; both must stay in
        // step.
        FileResource resource =
                projectRoot.folder("config").file(
                        ProjectWebserviceProvider.CONFIG_FILE_NAME_WITH_EXTENSION);
        // A project without the file reports no data model resource.
        if (resource.exists()) {
            return List.of(resource);
        }
        return List.of();
    }

}
