package ch.veltavan.ui.model;

/**
 * Model of a button or link that runs an action.
 */
public class UiActionModel extends UiWidgetModel<UiActionModel> {

  private final Runnable action;

  public UiActionModel(Runnable action) {
    this.action = action;
  }

  /**
   * Runs the action; a disabled action does nothing.
   */
  public void run() {
    if (isEnabled()) {
      action.run();
    }
  }

}
