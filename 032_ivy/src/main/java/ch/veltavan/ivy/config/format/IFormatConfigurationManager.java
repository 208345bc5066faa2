package ch.veltavan.ivy.config.format;

import ch.veltavan.ivy.config.internal.format.FormatConfigurationManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

/**
 * The Configuration Manager of the ivy Format Engine.
 */
@ImplementedBy(FormatConfigurationManager.class)
public interface IFormatConfigurationManager extends IManager
{
}
