/*
 * Server half of a percent data type that differs from ULCPercentDataType only in the client class
 * it names; the error manager and formatting locale go unchanged to the superclass.
 */
package ch.veltavan.ivy.ulc.server;

import com.solvozo.base.application.datatype.ULCAbstractErrorManager;
import com.solvozo.base.application.datatype.ULCPercentDataType;

import java.util.Locale;

/**
 * Percent values of a rich dialog's input widget (client: UIPercentDataType2).
 */
public class ULCPercentDataType2 extends ULCPercentDataType
{
  private static final long serialVersionUID = 1L;

  public ULCPercentDataType2(ULCAbstractErrorManager errorManager, Locale formattingLocale)
  {
    super(errorManager, formattingLocale);
  }

  @Override
  protected String typeString()
  {
    // The client half is chosen by this fully qualified name, so it has to stay in step with the
    // client class.
    return "ch.veltavan.ivy.ulc.client.UIPercentDataType2";
  }
}
