/*
 * Inscription tab titled "Process Data" that builds its ProcessValuesUiTabModel from the
 * configurator and, when its UI is created, shows a ProcessDataComposite bound to the tab model's
 * data class child model.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.data;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.element.process.DataTypeConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Inscription tab where you can select the process data class.
 */
public class ProcessValuesTab extends AbstractUiModelSwtInscriptionTab<ProcessValuesUiTabModel>
{
  public ProcessValuesTab(DataTypeConfigurator configurator)
  {
    super(new ProcessValuesUiTabModel(configurator));
  }

  @Override
  public String getTabName()
  {
    return "Process Data";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    var ui = new ProcessDataComposite(parent, SWT.NONE);
    // Binding goes through the composite's own bindTo with the data class child model.
    ui.bindTo(model.dataClassModel);
    return ui;
  }

}
