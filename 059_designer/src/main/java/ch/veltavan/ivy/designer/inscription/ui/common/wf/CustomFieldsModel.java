/*
 * Table model behind CustomFieldTable, for either a task modifier's or a case modifier's custom
 * fields. Each public constructor supplies four things: a reader that copies the stored list, a
 * writer that stores the edited list back, a validator and the script model. The private
 * constructor appends an empty row to every read and sets a single empty row as the default value.
 * bindTo is called with the built table; it binds the rows and the open action and records
 * forElement. open() uses forElement to open the custom field editor for the selected name.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.designer.inscription.ui.PredefinedCustomFieldName;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierValidator;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.task.CustomField;
import ch.veltavan.ivy.ui.model.UiScriptableTableModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.UiActionModel;
import ch.veltavan.ui.model.swt.SwtActionModelBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class CustomFieldsModel extends UiScriptableTableModel<CustomField>
{
  private final UiActionModel open = new UiActionModel(this::open);
  /**
   * Set only in bindTo, so it is null until the model has been bound to a table.
   */
  private PredefinedCustomFieldName.ElementType forElement;

  private CustomFieldsModel(Supplier<List<CustomField>> supplier, Consumer<List<CustomField>> consumer,Supplier<ValidationState> validator, IvyScriptInscriptionModel scriptModel)
  {
    super(addEmptyRow(supplier), consumer, scriptModel);
    // One EMPTY row is exactly what addEmptyRow yields when the stored list is empty, so that
    // state is the one given as default.
    withDefaultValue(Collections.singletonList(CustomField.EMPTY));
    withValidator(validator);
  }

  public CustomFieldsModel(TaskModifierConfigurator configurator)
  {
    // Copies the task's list into a new ArrayList, so appending the empty row never alters the
    // stored list.
    this(() -> new ArrayList<>(configurator.getTask().customFields()),
            fields -> configurator.modifyTask(task -> task.customFields(fields)),
            createTaskCustomFieldsValidator(configurator),
            configurator.scriptModel);
  }

  public void bindTo(CustomFieldTable ui)
  {
    new IvySwtBinder().bind(this).to(ui);
    new SwtActionModelBinder(open).to(ui.openButton);
    this.forElement = ui.forElement;
  }

  private static Supplier<ValidationState> createTaskCustomFieldsValidator(TaskModifierConfigurator configurator)
  {
    // The task variant builds its own UiModelValidation, whereas the case constructor reuses the
    // instance shared with CaseUiModel.
    UiModelValidation<TaskModifierValidator> modelValidation = new UiModelValidation<>(result -> new TaskModifierValidator(configurator,
            result));
    return () -> modelValidation.validateWith(val -> val.validateCustomFields());
  }

  public CustomFieldsModel(CaseModifier model, CaseModifierConfigurator configurator,
          UiModelValidation<CaseModifierValidator> modelValidation)
  {
    this(() -> new ArrayList<>(model.getCaseConfig().getCustomFields()),
            fields -> model.setCaseConfig(
                    model.getCaseConfig().setCustomFields(fields)),
            () -> modelValidation.validateWith(validator -> validator.validateCustomFields()),
            configurator.scriptModel);
  }

  /**
   * Example: a stored list [a, b] reads as [a, b, EMPTY], and an empty stored list reads as
   * [EMPTY].
   */
  private static Supplier<List<CustomField>> addEmptyRow(Supplier<List<CustomField>> supplier)
  {
    return () -> {
      var fields = new ArrayList<>(supplier.get());
      fields.add(CustomField.EMPTY);
      return fields;
    };
  }

  /**
   * Does nothing without a selected row. Otherwise it opens the custom field editor for the script
   * model's project, using forElement and the selected field's name.
   */
  private void open()
  {
    var selected = getSelection();
    if (selected == null)
    {
      return;
    }
    new OpenCustomFieldEditor(getScriptModel().getIvyProject().getProject(),
            forElement, selected.getName()).open();
  }
}
