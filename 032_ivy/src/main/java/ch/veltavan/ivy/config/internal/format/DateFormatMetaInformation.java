package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of Date type config
 */
public class DateFormatMetaInformation extends AbstractFormatMetaInformation
{

}
