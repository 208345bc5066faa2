/*
 * A project resource data model typed to ICustomFieldConfig, which getCustomFieldConfig exposes.
 */
package ch.veltavan.ivy.custom.field.config;

import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

public interface IProjectCustomFieldConfig extends IProjectResourceDataModel<ICustomFieldConfig> {

  ICustomFieldConfig getCustomFieldConfig();

}
