package ch.veltavan.ivy.richdialog.exec.modeladapter;

import com.solvozo.base.application.ULCComponent;

/**
 * Lets a model report the ULC component that uses it.
 */
public interface IRichDialogComponentModel
{
  /**
   * returns the component which is using this model
   *
   * @return component
   */
  public ULCComponent getRichDialogComponent();
}
