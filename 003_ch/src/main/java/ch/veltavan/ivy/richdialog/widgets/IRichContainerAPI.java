package ch.veltavan.ivy.richdialog.widgets;

import ch.veltavan.ivy.ulc.server.ULCYContainerContext;

import com.solvozo.base.application.ULCComponent;

/**
 * RichDialog specific API for containers.
 * <p>
 * RichContainerAPI is to be implemented by all RichDialog UI builders to
 * interface with the infrastructure. This interface is for RichComponents
 * which can add/remove children which can be used outside a panel and for
 * RichContainers which are composites of RichComponents.
 * <p>
 * For RichComponents which do not require access to its parent
 * {@link ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI} is sufficient
 * 
 */
public interface IRichContainerAPI extends IRichComponentAPI
{
  /**
   * Enables or disables the container as a whole.
   */
  public void setEnabled(boolean b);

  /**
   * Called with a child and its layout constraints as it is added. It returns a ULCComponent.
   */
  ULCComponent postAdding(ULCComponent component, Object constraints);
  
  /**
   * Returns the ULCYContainerContext of this container.
   */
  ULCYContainerContext getContainerContext();
}
