package ch.veltavan.ivy.datawrapper;

/**
 * The names from getInnerRichDialogFieldNames are the keys that getInnerRichdialogInit accepts.
 * setInnerRichdialogInits supplies the inits behind them.
 */
public interface IRichDialogEmbeddedRichDialogsInfo extends IActionBaseInfo
{
  /**
   * @return Returns all the names of the used initialization
   */
  public String[] getInnerRichDialogFieldNames();

  /**
   * @param field field name
   * @return Returns the process or rich dialog initialization of embedded rich dialog
   */
  public IEmbeddedRichDialogInitInfo getInnerRichdialogInit(String field);

  /**
   * setting new process or rich dialog initializations
   */
  public void setInnerRichdialogInits(IEmbeddedRichDialogInitInfo[] inits);
}
