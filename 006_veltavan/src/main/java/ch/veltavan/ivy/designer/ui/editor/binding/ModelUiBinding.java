/*
 * Syncs one typed value between a model and a UI control in both directions. refresh pulls the
 * model value into the control and then reapplies the optional enabled and visible suppliers.
 * Subclasses report user edits through dataModifiedOnUi, which passes the control's value to the
 * consumer, or restores the model value when modification is not allowed. A flag suppresses edits
 * that are triggered while the UI is being filled from the model.
 */
package ch.veltavan.ivy.designer.ui.editor.binding;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;

import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class ModelUiBinding<T>
{
  private final IModifyable modifyable;
  private final Supplier<T> modelValueSupplier;
  private final Consumer<T> uiValueConsumer;
  /**
   * Set only while bindModelToUi runs, so that events fired by setUiData are not mistaken for user
   * edits.
   */
  private boolean modelToUiBindingInProgress;

  private Supplier<Boolean> enabler;
  private Supplier<Boolean> visibler;

  public ModelUiBinding(IModifyable modifyable, Supplier<T> modelValueSupplier, Consumer<T> uiValueConsumer)
  {
    this.modifyable = modifyable;
    this.modelValueSupplier = modelValueSupplier;
    this.uiValueConsumer = uiValueConsumer;
  }

  public void refresh()
  {
    // The value is set first, and then enabled and visible state, each only if a supplier was
    // given.
    bindModelToUi();
    updateEnabled();
    updateVisible();
  }

  /**
   * Decides whether the control is enabled; if not set, the enabled state is left untouched.
   * 
   * @param enabler
   */
  public void setEnabler(Supplier<Boolean> enabler)
  {
    this.enabler = enabler;
  }

  /**
   * Decides whether the control is visible; if not set, the visibility is left untouched.
   * 
   * @param visibler
   */
  public void setVisibler(Supplier<Boolean> visibler)
  {
    this.visibler = visibler;
  }

  protected abstract void setUiData(T data);

  protected abstract T getUiData();

  protected abstract void setEnabled(boolean enabled);

  protected abstract void setVisible(boolean visible);

  protected void dataModifiedOnUi()
  {
    // Without this guard, setting a control's value could echo back into the model consumer.
    if (modelToUiBindingInProgress)
    {
      return; // ignore event
    }

    // When the model cannot be modified, the UI is reset to the model value, which undoes the
    // user's change.
    if (!modifyable.canModify())
    {
      bindModelToUi();
    }
    else
    {
      bindUiToModel();
    }
  }

  private void bindUiToModel()
  {
    var data = getUiData();
    uiValueConsumer.accept(data);
  }

  private void bindModelToUi()
  {
    // The finally block resets the flag even if the supplier or setUiData throws, so later edits
    // are not ignored.
    modelToUiBindingInProgress = true;
    try
    {
      T data = modelValueSupplier.get();
      setUiData(data);
    }
    finally
    {
      modelToUiBindingInProgress = false;
    }
  }

  protected void updateEnabled()
  {
    if (enabler != null)
    {
      setEnabled(enabler.get());
    }
  }

  protected void updateVisible()
  {
    if (visibler != null)
    {
      setVisible(visibler.get());
    }
  }

  protected boolean isImmutable()
  {
    return modifyable.isImmutable();
  }
}
