package ch.veltavan.ivy.user;

import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.Set;

/**
 * Per-project data model that gives access to that project's user configuration.
 */
public interface IProjectUserConfigurationManager extends IProjectResourceDataModel<IUserConfiguration>
{
  Set<IUserConfiguration> getUserModels();
}
