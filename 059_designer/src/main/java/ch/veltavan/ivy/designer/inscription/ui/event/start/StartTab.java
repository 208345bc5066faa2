package ch.veltavan.ivy.designer.inscription.ui.event.start;

import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable.ParameterOptions;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.InputParamConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRuleHelper;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * The "Start" tab: the start signature (name and parameters) and the mapping of input parameters
 * to process data.
 */
public class StartTab extends AbstractTabUiModelSwtInscription
{
  public final StartTabUiModel model;
  private final ParameterOptions paramOptions;

  public StartTab(InputParamConfigurator configurator, ParameterOptions paramOptions)
  {
    this.paramOptions = paramOptions;
    model = new StartTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Start";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    StartTabComposite ui = new StartTabComposite(parent, paramOptions);

    // Name and mapping go through the shared binder, while the parameter table binds itself to its
    // own model.
    binder.bind(model.name).to(ui.signature.name);
    ui.signature.params.bindTo(model.params);
    binder.bind(model.mappingCode).to(ui.mappingTable);
    return ui;
  }

  /**
   * synchronize the given {@link NameTab} with the same methods of this {@link #model}
   * 
   * @param nameTab model to synchronize with
   * @see NameSynchronizer
   */
  public void synchronizeNameTo(NameTab nameTab)
  {
    // The default name is derived from the element's signature via HdStartRuleHelper.AS_NAME.
    synchronizeNameTo(nameTab, 
            element -> HdStartRuleHelper.AS_NAME.apply(element.getSignature()));
  }

  /**
   * synchronize the given {@link NameTab} with the same methods of this {@link #model}
   * 
   * @param nameTab model to synchronize with
   * @param nameSupplier to compute the default name from the element
   * @see NameSynchronizer
   */
  public void synchronizeNameTo(NameTab nameTab, Function<CallableStartEventMapping, String> nameSupplier)
  {
    // The name tab's name is recomputed whenever the signature name or the parameter list changes.
    NameSynchronizer.create(model.configurator.getElement(),
            nameTab.getTabContentModel().name)
                    .nameSupplier(nameSupplier)
                    .listenOn(model.name)
                    .listenOn(model.params)
                    .toNameSynchronizer()
                    .install();
  }
}
