package ch.veltavan.ivy.process.extension;

import ch.veltavan.api.PublicAPI;

/**
 * can modify a {@link ch.veltavan.ivy.process.extension.IProcessExtensionConfiguration}
 * @deprecated use {@link ICommonProcessExtensionConfigurationEditor} 
 */
@PublicAPI
@Deprecated
public interface IProcessExtensionConfigurationEditor extends ICommonProcessExtensionConfigurationEditor {
}
