/*
 * Task tab of the web service start editor. It wraps a TaskWsUiModel built from a task modifier
 * configurator. When the UI is created, it binds the header, custom fields and task script models
 * to a TaskTabWsComposite, or shows a placeholder if the element has no outgoing connection.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.ws;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.NoFollowUpComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractTabUiModelSwtInscription;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;

import org.eclipse.swt.widgets.Composite;

public class TaskTabWs extends AbstractTabUiModelSwtInscription implements UiModelInscriptionTab
{
  private final TaskWsUiModel model;
  
  public TaskTabWs(TaskModifierConfigurator configurator)
  {
    model = new TaskWsUiModel(configurator);
  }

  @Override
  public UiTabModel getModel()
  {
    // Returns the shared tab model that the header and script models report into, not the
    // TaskWsUiModel itself.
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
    // With no outgoing connection from the element, a NoFollowUpComposite is returned and none of
    // the models is bound.
    if (model.configurator.getElement().getOutgoing().isEmpty())
    {
      return new NoFollowUpComposite(parent);
    }

    TaskTabWsComposite ui = new TaskTabWsComposite(parent);
    // Binds the header without responsibility fields, to match the header the composite builds
    // with withoutResponsibility().
    model.headerModel.bindWithoutResponsibilityTo(ui.taskHeaderComposite);
    model.customFields.bindTo(ui.customFields);
    model.taskScriptModel.bindTo(ui.ivyInscriptionScriptComposite.taskScript);
    
    // Each expander starts open only when its section differs from the default, so a tab with
    // default values shows both sections collapsed.
    ui.customFieldsExpander.setExpanded(!model.customFields.isDefault());
    ui.taskScriptFieldExpander.setExpanded(!model.taskScriptModel.isDefault());
    
    return ui;
  }

}
