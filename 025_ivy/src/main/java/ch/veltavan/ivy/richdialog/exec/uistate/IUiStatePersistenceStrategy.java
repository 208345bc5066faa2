package ch.veltavan.ivy.richdialog.exec.uistate;

import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;

import com.solvozo.base.application.ULCComponent;

/**
 * Interface of strategies to store and restore UI state of UI controls
 */
public interface IUiStatePersistenceStrategy
{
  /**
   * Stores the state of a specific widget in a {@link IRichDialogUserContextWidgetStore} widget store
   * @param component widget which state should be stored e.g. selected value of a combo box
   * @param widgetStore widget store where the state data is stored
   */
  void storeState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore);

  /**
   * Restores the state of a specific widget in a {@link IRichDialogUserContextWidgetStore} widget store
   * @param component widget which state should be restored
   * @param widgetStore widget store from where the state is loaded
   */
  void restoreState(ULCComponent component, IRichDialogUserContextWidgetStore widgetStore);
}
