package ch.veltavan.ivy.datawrapper;

/****************************************************************************************************************
 * Allows classes to implement access to a corresponding dialog information provider
 ***************************************************************************************************************/
public interface IDataWrapperWithDialog
{
  /**
   * Allows a user to retrieve Dialog infos, can be null if the data wrapper has no dialog.
   * @return IDialogSimpleInfo
   */
  IDialogSimpleInfo getDialogInfo();
}
