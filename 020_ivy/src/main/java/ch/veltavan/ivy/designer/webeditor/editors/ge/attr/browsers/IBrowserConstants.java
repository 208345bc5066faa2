/*
 * Shared id, label and tooltip for the Unbind button that the browser dialogs add.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers;

public interface IBrowserConstants {

  public static final int UNBIND = 3;
  public final static String BUTTON_UNBIND_TEXT = "Unbind";
  public final static String BUTTON_UNBIND_TOOLTIP = "Unbind and close this dialog";

}
