package ch.veltavan.ivy.dialog.execution;

/**
 * Access to the dialog data model (RDDM) of a specific dialog instance.
 */
public interface IDialogDataHandle
{

  /**
   * Gets the data which is backing a specific dialog instance 
   * and belongs to a specific {@link ITask}.
   * 
   * @return dialogData
   */
  Object getData();

  /**
   * Replaces the data which is backing a specific dialog instance.
   * 
   * @param data the new dialog data
   */
  void setData(Object data);

}
