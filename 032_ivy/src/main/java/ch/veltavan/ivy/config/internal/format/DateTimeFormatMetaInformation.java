package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of DateTime type config
 */
public class DateTimeFormatMetaInformation extends AbstractFormatMetaInformation
{

}
