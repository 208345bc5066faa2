package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of Time type config
 */
public class TimeFormatMetaInformation extends AbstractFormatMetaInformation
{

}
