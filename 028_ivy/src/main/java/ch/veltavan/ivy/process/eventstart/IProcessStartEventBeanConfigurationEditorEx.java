package ch.veltavan.ivy.process.eventstart;

import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEx;

/**
 * Configuration editor extension for process start event beans.
 */
@Deprecated(since="13.2", forRemoval=true)
public interface IProcessStartEventBeanConfigurationEditorEx extends IProcessExtensionConfigurationEditorEx
{
}
