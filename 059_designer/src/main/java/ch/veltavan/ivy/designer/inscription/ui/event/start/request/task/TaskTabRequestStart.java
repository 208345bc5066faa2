/*
 * Defines the Task tab of a request start inscription. The constructor creates the model, and
 * createUiAndBindToModel builds the composite, binds each sub-model to its widget and expands the
 * sections whose values differ from their defaults. getModel exposes the model's tab.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class TaskTabRequestStart extends AbstractTabUiModelSwtInscription
{
  public final RequestStartTaskUiModel model;

  public TaskTabRequestStart(RequestStartConfigurator configurator)
  {
    model = new RequestStartTaskUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    return model.tab;
  }

  @Override
  public String getTabName()
  {
    return "Task";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder)
  {
    // When the element has no outgoing connection, a placeholder composite is returned and no
    // model is bound.
    if (model.taskConfig.getElement().getOutgoing().isEmpty())
    {
      return new NoFollowUpComposite(parent);
    }
    var ui = new TaskTabRequestStartComposite(parent);

    // The header is bound without responsibility, matching the composite, which is built
    // withoutResponsibility.
    model.headerModel.bindWithoutResponsibilityTo(ui.taskHeaderComposite);
    model.expiryModel.bindTo(ui.expiryComposite);
    model.persistModel.bindTo(ui.persistComposite);
    model.customFields.bindTo(ui.customFields);
    model.taskScriptModel.bindTo(ui.ivyInscriptionScriptComposite.taskScript);

    // Expansion is decided once, when the UI is created: a section opens only if its model holds a
    // non-default value, so a persist flag left at false keeps Options collapsed.
    ui.customFieldsExpander.setExpanded(!model.customFields.isDefault());
    ui.expiryExpander.setExpanded(!model.expiryModel.isDefault());
    ui.taskScriptFieldExpander.setExpanded(!model.taskScriptModel.isDefault());
    ui.persistExpander.setExpanded(!model.persistModel.persist.isDefault());

    return ui;
  }

}
