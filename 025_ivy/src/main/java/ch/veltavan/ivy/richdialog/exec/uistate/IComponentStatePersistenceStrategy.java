package ch.veltavan.ivy.richdialog.exec.uistate;

import com.solvozo.base.application.ULCComponent;

/**
 * Interface for widget specific persistence strategies
 */
public interface IComponentStatePersistenceStrategy extends IUiStatePersistenceStrategy
{
  /**
   * Returns the widget class which can be handled by this persistence strategy
   * 
   * @return class - never null
   */
  Class<? extends ULCComponent> getComponentClass();
}
