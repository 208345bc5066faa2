/*
 * Provides the per-project user configuration models; Guice binds it to UserConfigurationManager
 * by default, and instance() fetches it from the global injector.
 */
package ch.veltavan.ivy.user;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.user.internal.UserConfigurationManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(UserConfigurationManager.class)
public interface IUserConfigurationManager
        extends IResourceDataModelProvider<IProjectUserConfigurationManager, IUserConfiguration> {

    String CONFIG_FILE_NAME_WITH_EXTENSION = "users.xml";

    static IUserConfigurationManager instance() {
        return DiCore.getGlobalInjector().getInstance(IUserConfigurationManager.class);
    }

}
