package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;

public interface IRichDialogInitInfo extends IDialogInitInfo
{
  /**@return async flag for this rich dialogs*/
  public boolean isAsync();

  /**
   * @param isAsync the async flag to set
   */
  public void setAsync(boolean isAsync);

  /**@return true if this rich dialog is inner (embedded) rich dialog*/
  public boolean isInnerRd();

  /**
   * Marks this rich dialog as inner (embedded); read back with isInnerRd.
   */
  public void setInnerRd(boolean isInnerRd);
  
  /**
   * The user context configuration is held per element and read back with the getter below.
   */
  public void setRichDialogUserContextConfiguration(RichDialogUserContextConfiguration config);
  
  public RichDialogUserContextConfiguration getRichDialogUserContextConfiguration();
}
