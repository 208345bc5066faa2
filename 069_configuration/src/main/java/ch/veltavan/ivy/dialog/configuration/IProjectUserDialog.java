package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

/**
 * A project based UserDialog.
 */
public interface IProjectUserDialog extends IUserDialog, IResourceDataModel
{
}
