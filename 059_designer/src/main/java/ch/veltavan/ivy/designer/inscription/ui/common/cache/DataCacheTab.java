/*
 * Data Cache tab: the constructor builds the UI model from a cachable configurator, and
 * createUiAndBindToModel builds the composite and binds each model value to its widget. The scope,
 * group and entry sections each have their whole composite bound as well as their parts; group and
 * entry bind name, invalidation radios and both time editors, matching CacheEntryGroup's fields.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.cache;

import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.process.config.activity.call.ws.CachableConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class DataCacheTab extends AbstractUiModelSwtInscriptionTab<DataCacheTabUiModel>
{
  private DataCacheTabComposite ui;

  public DataCacheTab(CachableConfigurator configurator)
  {
    super(new DataCacheTabUiModel(configurator));
  }
  
  @Override
  public String getTabName()
  {
    return "Data Cache";
  }

  @Override
  public Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // Stored in ui; null until this method has run.
    ui = new DataCacheTabComposite(parent);
    
    binder.bind(model.mode).to(ui.modeGroup.radios);
    
    // The section itself and its radios are bound separately; the group and entry blocks below
    // follow the same whole-plus-parts pattern.
    binder.bind(model.scopeGroup).to(ui.scopeGroup);
    binder.bind(model.scope).to(ui.scopeGroup.radios);
    
    binder.bind(model.groupGroup).to(ui.groupGroup);
    binder.bind(model.groupName).to(ui.groupGroup.nameEditor);
    binder.bind(model.groupInvalidation).to(ui.groupGroup.invalidationRadios);
    binder.bind(model.groupInvalidationFixedTime).to(ui.groupGroup.fixedTimeEditor);
    binder.bind(model.groupInvalidationLifetime).to(ui.groupGroup.lifetimeEditor);
    
    binder.bind(model.entryGroup).to(ui.entryGroup);
    binder.bind(model.entryName).to(ui.entryGroup.nameEditor);
    binder.bind(model.entryInvalidation).to(ui.entryGroup.invalidationRadios);
    binder.bind(model.entryInvalidationFixedTime).to(ui.entryGroup.fixedTimeEditor);
    binder.bind(model.entryInvalidationLifetime).to(ui.entryGroup.lifetimeEditor);
    
    return ui;
  }
  
}
