package ch.veltavan.ivy.richdialog.exec.panel;

/**
 * Components expose their panel operations only through this one accessor.
 */
public interface IPanelComponent
{
  /**
   * To avoid collision with other public methods on an component,
   * this method returns the API for the panel component.
   *
   * @return the panel component API
   */
  public IPanelComponentAPI getPanelComponentAPI();
}
