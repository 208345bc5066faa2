package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of Number type config
 */
public class NumberFormatMetaInformation extends AbstractFormatMetaInformation
{

}
