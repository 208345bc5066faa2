/*
 * Connects a request start's custom fields to an editable table model and to an open action. The
 * constructor builds a scriptable table model: its getter reads the element's custom field list,
 * and its setter stores a new ArrayList built from the edited fields. The model is checked with
 * RequestValidator.validateCustomFields and registered on the tab. bindTo later wires the model
 * and the open action to a StartCustomFieldTable, and open launches the custom field editor for
 * the selected row.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.OpenCustomFieldEditor;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.start.request.RequestModifierConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestValidator;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiActionModel;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

public class StartCustomFieldModel
{
  private final UiScriptableTableModel<StartCustomField> model;
  /**
   * This action is only reachable through the table's open button, which bindTo connects.
   */
  private final UiActionModel open = new UiActionModel(this::open);

  public StartCustomFieldModel(RequestModifierConfigurator configurator, UiTabModel tab)
  {
    var validator = new UiModelValidation<RequestValidator>(
            result -> new RequestValidator(configurator, result));

    var config = configurator.getElement();
    IvyUiModelFactory create = new IvyUiModelFactory();
    // The setter wraps the incoming rows in a fresh ArrayList before handing them to the element.
    // The cast to the raw UiScriptableTableModel type lets the result be stored in the typed
    // field.
    model = (UiScriptableTableModel) create.scriptableTable(
            config::getCustomFields,
            fields -> config.setCustomFields(new ArrayList<>(fields)),
            configurator.scriptModel)
      .withValidator(validator.createValidatorWith(RequestValidator::validateCustomFields));
    tab.addChild(model);
  }

  public void bindTo(StartCustomFieldTable ui)
  {
    var binder = new IvySwtBinder();
    binder.bind(model).to(ui);
    binder.bind(open).to(ui.openButton);
  }

  public boolean isDefault()
  {
    return model.isDefault();
  }

  private void open()
  {
    StartCustomField selection = model.getSelection();
    // With no row selected, pressing the button does nothing.
    if (selection == null)
    {
      return;
    }
    // The project is taken from the table's script model, and the editor is opened for start-type
    // custom fields under the selected field's name.
    IProject project = model.getScriptModel().getIvyProject().getProject();
    new OpenCustomFieldEditor(project, PredefinedCustomFieldName.ElementType.START, selection.getName()).open();
  }
}
