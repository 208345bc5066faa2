package ch.veltavan.ivy.config.internal.format;

/**
 * Meta information of Boolean type config
 */
public class BooleanFormatMetaInformation extends AbstractFormatMetaInformation
{

}
