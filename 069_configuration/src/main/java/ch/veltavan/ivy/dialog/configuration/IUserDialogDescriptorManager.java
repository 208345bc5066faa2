/*
 * Exposes the provider of user dialog descriptors, which yields one project-level model per
 * project, and binds it to UserDialogDescriptorManager by default through Guice.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.ProjectUserDialogDescriptorManager;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.UserDialogDescriptorManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(UserDialogDescriptorManager.class)
public interface IUserDialogDescriptorManager
        extends IResourceDataModelProvider<ProjectUserDialogDescriptorManager, IUserDialogDescriptor>
{
  static IUserDialogDescriptorManager instance()
  {
    // Each call looks the binding up in the global injector.
    return DiCore.getGlobalInjector().getInstance(IUserDialogDescriptorManager.class);
  }
}
