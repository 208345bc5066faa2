/*
 * String validation meta information; it takes all its behaviour unchanged from the abstract base
 * class.
 */
package ch.veltavan.ivy.richdialog.widgets.validation.internal;

class StringValidationConfigurationClassMetaInformation
  extends AbstractWidgetValidationConfigurationClassMetaInformation
{

}
