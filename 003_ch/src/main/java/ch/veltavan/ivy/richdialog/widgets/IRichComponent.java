package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponent;

/**
 * Abstract interface to be implemented by all Components provided by the Widget
 * framework.
 * 
 * 
 */
public interface IRichComponent extends IPanelComponent
{
  /**
   * This is the RichDialog specific API of this component.
   */
  IRichComponentAPI getRichComponentAPI();
}
