package ch.veltavan.ivy.designer.ui.editor;

/**
 * Can be implemented to indicate that a Dialog or
 * a part of the Dialog can be refreshed.
 */
public interface IRefreshable
{
  /**
   * Refreshes the implementing dialog or part.
   */
  public void doRefresh();
}
