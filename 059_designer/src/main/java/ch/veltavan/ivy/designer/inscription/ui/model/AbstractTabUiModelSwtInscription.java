/*
 * Base for inscription tabs whose state lives in a UiTabModel. Every tab-contract method is final
 * and delegates to getModel(), so subclasses supply only the model and createUiAndBindToModel.
 * init times the UI construction under the tab's name.
 */
package ch.veltavan.ivy.designer.inscription.ui.model;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.inscription.ui.masks.fw.AbstractSwtInscriptionTab;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.util.debug.Measure;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTabUiModelSwtInscription extends AbstractSwtInscriptionTab implements UiModelInscriptionTab
{
  @Override
  public final void applyToModel(IProcessConfigurator configurator)
  {
    // Done via UI model
  }

  @Override
  public final void updateFromModel()
  {
    // The refresh runs asynchronously on the SWT UI thread, so the widgets may not be updated yet
    // when this returns.
    SwtRunnable.executeAsyncOnUiThread(() -> getModel().updateFromModel());
  }

  @Override
  public final List<IvyValidationMessage> validateInscription()
  {
    return getModel().getValidationState().getMessages();
  }

  @Override
  public final boolean isEmpty()
  {
    // Empty means every child of the tab model is still at its default.
    return getModel().isDefault();
  }

  @Override
  public final boolean isDirty()
  {
    return getModel().isDirty();
  }

  @Override
  public final Composite init(Composite parent)
  {
    return new Measure("init tab "+getTabName()).supplier(() -> createUiAndBindToModel(parent, new IvySwtBinder()));
  }
    
  protected abstract Composite createUiAndBindToModel(Composite parent, IvySwtBinder bindFactory);
}
