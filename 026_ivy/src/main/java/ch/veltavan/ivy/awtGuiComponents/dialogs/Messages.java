/*
 * Holds the localized strings of the help/OK/cancel panel and the HTML attribute configuration
 * dialog, filled through Eclipse NLS from the messages bundle in this package.
 */
package ch.veltavan.ivy.awtGuiComponents.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  /**
   * Base name of the properties bundle; its keys must match the field names below to be assigned.
   */
  private static final String BUNDLE_NAME = "ch.veltavan.ivy.awtGuiComponents.dialogs.messages"; //$NON-NLS-1$
  
  public static String HelpOkCancelPanel_Ok;
  public static String HelpOkCancelPanel_Cancel;
  public static String HelpOkCancelPanel_HelpNotAvailable;
  public static String HelpOkCancelPanel_Help;
  public static String HelpOkCancelPanel_OkFailed;
  public static String HelpOkCancelPanel_Error;
  public static String HelpOkCancelPanel_AskContinueClosing;
  public static String HelpOkCancelPanel_AskContinue;
  public static String HtmlAttributConfigDlg_Cancel;
  public static String HtmlAttributConfigDlg_HtmlAttribute;
  public static String HtmlAttributConfigDlg_HtmlAttributes;
  public static String HtmlAttributConfigDlg_HtmlAttributeValue;
  public static String HtmlAttributConfigDlg_Ok;

  static
  {
    // Runs once at class load and fills each public static String field from the bundle.
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  /**
   * Private so that no instances are made; all access is through the static fields.
   */
  private Messages(){}
}
