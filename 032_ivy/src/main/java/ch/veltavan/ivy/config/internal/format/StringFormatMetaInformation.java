package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of String type config
 */
public class StringFormatMetaInformation extends AbstractFormatMetaInformation
{

}
