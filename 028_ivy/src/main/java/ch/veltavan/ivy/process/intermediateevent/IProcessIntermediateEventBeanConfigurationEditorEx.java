package ch.veltavan.ivy.process.intermediateevent;

import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEx;

/**
 * @deprecated see {@link IProcessIntermediateEventBean}
 */
@Deprecated(forRemoval = true, since = "13.2")
public interface IProcessIntermediateEventBeanConfigurationEditorEx
    extends IProcessExtensionConfigurationEditorEx
{

}
