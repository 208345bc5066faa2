/*
 * Binds one project's web service client configuration to the YAML file
 * config/webservice-clients.yaml and exposes its clients across the project's data models. The
 * base class drives loading. A new model starts with an empty client list, and an existing file is
 * read through WebServiceConfigs.refresh. initialize creates and saves the file in the project's
 * config folder, while the lookups walk every data model the base class returns.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfig;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigs;
import ch.veltavan.util.io.resource.FileResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ProjectWebserviceProvider extends
        AbstractProjectResourceDataModel<IWebserviceConfigs> implements
        IProjectWebserviceProvider {

    private static final String CONFIG_FILE_NAME = "webservice-clients";
    private static final String CONFIG_FILE_EXTENSION = ".yaml";
    /**
     * The full file name is used both to locate the project's file and, by
     * WebServiceConfigManager, to recognise configuration resources.
     */
    public static final String CONFIG_FILE_NAME_WITH_EXTENSION =
            CONFIG_FILE_NAME + CONFIG_FILE_EXTENSION;

    protected ProjectWebserviceProvider(WebServiceConfigManager provider, IProcessModelVersion pmv,
            IProject project) {
        super(provider, pmv, project);
    }

    /**
     * A new model starts from an empty client list instead of reading storage, so it can be used
     * before its first save.
     */
    @Override
    protected IWebserviceConfigs createNewDataModel(IDataModelStorage storage,
            Object... additionalCreationParameter) {
        WebServiceConfigs configs = new WebServiceConfigs(storage, getProvider());
        configs.initDefaultModel();
        return configs;
    }

    @Override
    protected String getResourceFileExtension() {
        return CONFIG_FILE_EXTENSION;
    }

    /**
     * refresh loads the file content, or falls back to an empty list when the storage does not
     * exist.
     */
    @Override
    protected IWebserviceConfigs readDataModelFor(IDataModelStorage storage) {
        WebServiceConfigs configs = new WebServiceConfigs(storage, getProvider());
        configs.refresh();
        return configs;
    }

    /**
     * Overridden to change the return type.
     */
    @Override
    public WebServiceConfigManager getProvider() {
        return (WebServiceConfigManager) super.getProvider();
    }

    /**
     * Creates a new, empty model named webservice-clients in the project's config folder and saves
     * it at once.
     */
    @Override
    public void initialize(Object... initParams) {
        IFolder configFolder = getProject().getFolder("config");
        IWebserviceConfigs config = createNewDataModelFor(configFolder, CONFIG_FILE_NAME);
        config.save();
    }

    /**
     * Resolves the model for config/webservice-clients.yaml starting from the project's file
     * system root.
     */
    @Override
    public IWebserviceConfigs getWebserviceConfig() {
        FileResource file = project().fs().root().folder("config").file(
                CONFIG_FILE_NAME_WITH_EXTENSION);
        return getDataModelFor(file);
    }

    /**
     * Returns a client whose key matches exactly in any data model, or null when no model has that
     * key.
     */
    @Override
    public IWebServiceConfig findWebServiceConfig(String key) {
        return getAllDataModels()
                .map(currentWsConfig -> currentWsConfig.findWebServiceConfig(key))
                .filter(Objects::nonNull)
                .findAny().orElse(null);
    }

    /**
     * The LinkedHashSet drops any wrapper equal to one already added. WebServiceConfig compares by
     * key, so if two models both define key 'a', only the first one seen is kept. The remaining
     * wrappers are then sorted with IWebServiceConfig.KEY_COMPARATOR.
     */
    @Override
    public List<IWebServiceConfig> getWebServiceConfigurationsSortedByKey() {
        LinkedHashSet<IWebServiceConfig> wsConfigs = new LinkedHashSet<>();
        for (IWebserviceConfigs dataModel : getAllDataModels().toList()) {
            wsConfigs.addAll(dataModel.getWebServiceConfigurations());
        }
        ArrayList<IWebServiceConfig> orderedConfigs = new ArrayList<>(wsConfigs);
        Collections.sort(orderedConfigs, IWebServiceConfig.KEY_COMPARATOR);
        return orderedConfigs;
    }

}
