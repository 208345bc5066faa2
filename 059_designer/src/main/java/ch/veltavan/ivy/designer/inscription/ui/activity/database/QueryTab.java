/*
 * Provides the Query tab of the database editor. It owns a QueryTabUiModel built from the query
 * configurator and, when the UI is created, binds each sub-model to the matching part of a
 * QueryTabComposite. The sort, condition and error expanders open at the start when their values
 * are not the default. Changes of the query kind show or hide the sections for that kind, and
 * table name changes reflow the layout.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database;

import ch.veltavan.ivy.designer.inscription.ui.activity.database.fields.DbOrderByTable;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.db.DatabaseQueryConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.table.ExpandableCompositeUtil;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import org.eclipse.swt.widgets.Composite;

public class QueryTab extends AbstractTabUiModelSwtInscription
{
  /**
   * Public so the database editor can listen to its kind model and revalidate the output tab.
   */
  public final QueryTabUiModel model;

  public QueryTab(DatabaseQueryConfigurator configurator)
  {
    this.model = new QueryTabUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.getTab();
  }

  @Override
  public String getTabName()
  {
    return "Query";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    QueryTabComposite ui = new QueryTabComposite(parent);
    model.type.bindTo(ui.type);
    model.any.bindTo(ui);
    model.limits.bindTo(ui);
    model.write.bindTo(ui.write);
    model.read.bindTo(ui.read);
    // The sort table is bound through a static binder instead of a bindTo method on the model.
    DbOrderByTable.DbSortTableBinder.bind(model.read.sort, ui.sort);
    if (!model.read.sort.isDefault())
    {
      // jump to sorting as value does not fit into default
      ui.sortExpander.setExpanded(true);
    }
    model.condition.bindTo(ui.condition);
    if (!model.condition.isDefault())
    {
      // jump to condition as value does not fit into default
      ui.conditionExpander.setExpanded(true);
    }
    binder.bind(model.error).to(ui.error.combo);
    
    if (!model.error.isDefault())
    {
      ui.errorExpander.setExpanded(true);
    }
    
    // Each kind change shows only the sections that fit the new kind, reading the selection from
    // the model.
    model.type.kind.addUiModelListener(evt -> {
      if (evt instanceof ValueChangeEvent)
      {
        kindChanged(ui);
      }
    });
    // Applies the kind already selected, because the listener only reacts to later changes.
    kindChanged(ui);
    model.type.tableName.addUiModelListener(evt -> {
      if (evt instanceof ValueChangeEvent)
      {
        // Reflows the expandable layout after each new table name.
        ExpandableCompositeUtil.reflow(ui);
      }
    });
    return ui;
  }

  private void kindChanged(QueryTabComposite ui)
  {
    ui.showKind(model.type.kind.getSelection());
  }

}
