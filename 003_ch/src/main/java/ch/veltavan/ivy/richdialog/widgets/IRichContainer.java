package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.ulc.server.IULCYContainer;

import com.solvozo.base.application.enabler.IEnabler;

/**
 * Interface to be implemented by all elementary components provided by the
 * framework that might contain user-defined (rd containable) components.
 * 
 * 
 */
public interface IRichContainer extends IRichComponent, IEnabler,
    IULCYContainer
{
  /**
   * This is the container API, which extends the component API with child handling.
   */
  IRichContainerAPI getRichContainerAPI();
}
