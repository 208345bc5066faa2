/*
 * Builds the editable models for a task's header (name, description, category, priority and
 * responsible) and binds them to the widgets of a TaskHeaderComposite. Each model reads its value
 * from configurator.getTask() and writes changes back only through configurator.modifyTask. Each
 * model is checked on demand through a shared UiModelValidation for TaskHeaderValidator, except
 * responsibility, which uses its own TaskOptionsValidator. The constructor must run first: it
 * creates the models and registers them with the tab, after which bindTo or
 * bindWithoutResponsibilityTo attaches them to a composite.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.wf.task;

import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.PriorityComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.wf.widget.ResponsibilityComposite;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskHeaderValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskOptionsValidator;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.task.Activator;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiScriptEditorModel;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskHeaderModel
{
  private final UiScriptEditorModel name;
  private final UiScriptEditorModel description;
  private final UiScriptEditorModel category;
  private final PriorityComposite.UiModel priority;
  private final ResponsibilityComposite.UiModel responsibility;
  /**
   * Factory for the script and macro editor models; as a field initializer it is ready before the
   * constructor body calls the create methods.
   */
  private final IvyUiModelFactory create = new IvyUiModelFactory();
  private final TaskModifierConfigurator configurator;
  private final UiModelValidation<TaskHeaderValidator> validator;

  /**
   * Binds all five models; the responsibility binder runs after the shared header fields are
   * bound.
   */
  public void bindTo(TaskHeaderComposite swtHeader)
  {
    bindWithoutResponsibilityTo(swtHeader);
    new ResponsibilityComposite.Binder(responsibility).to(swtHeader.responsibility);
  }

  /**
   * Binds name, description, category and priority but leaves the responsibility widget unbound,
   * although its model is still registered with the tab.
   */
  public void bindWithoutResponsibilityTo(TaskHeaderComposite swtHeader)
  {
    var binder = new IvySwtBinder();
    binder.bind(name).to(swtHeader.nameEditor);
    binder.bind(description).to(swtHeader.descriptionEditor);
    binder.bind(category).to(swtHeader.categoryEditor);
    new PriorityComposite.Binder(priority).to(swtHeader.priorityComposite);
  }

  public TaskHeaderModel(TaskModifierConfigurator configurator, UiTabModel tab)
  {
    // configurator and validator are assigned before the create methods run, because those methods
    // read configurator.scriptModel and the expiry roles at once, and the validate suppliers read
    // validator later.
    this.configurator = configurator;
    // The helper is given a factory that wraps a result object together with the configurator in a
    // new TaskHeaderValidator.
    this.validator = new UiModelValidation<>(result -> new TaskHeaderValidator(configurator, result));

    name = createNameModel();
    description = createDescriptionModel();
    category = createCategoryModel();
    priority = createPriorityModel();
    responsibility = createResponsibilityModel();

    // Registers the models with the tab in an order that differs from creation order: priority
    // comes before category.
    tab.addChild(name)
      .addChild(description)
      .addChild(priority)
      .addChild(category)
      .addChild(responsibility);
  }

  private UiScriptEditorModel createNameModel()
  {
    Supplier<MacroExpression> get = () -> configurator.getTask().name();
    // Stores the raw macro text of the edited expression rather than the expression object.
    Consumer<MacroExpression> set = m -> configurator.modifyTask(t -> t.setName(m.getRawMacro()));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskHeaderValidator::validateName);
    return create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }

  private UiScriptEditorModel createDescriptionModel()
  {
    Supplier<MacroExpression> get = () -> configurator.getTask().description();
    Consumer<MacroExpression> set = m -> configurator.modifyTask(t -> t.setDescription(m.getRawMacro()));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskHeaderValidator::validateDescription);
    return create.macroExpressionEditor(get, set, configurator.scriptModel)
      .withValidator(validate);
  }

  private UiScriptEditorModel createCategoryModel()
  {
    Supplier<String> get = () -> configurator.getTask().category().getRawPath();
    // The category travels as a plain string: getRawPath unwraps it on read, and on write it is
    // wrapped in a new CategoryPath.
    Consumer<String> set = path -> configurator.modifyTask(t -> t.categoryPath(new CategoryPath(path)));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskHeaderValidator::validateCategory);
    return create.macroEditor(get, set, configurator.scriptModel).withValidator(validate);
  }

  private PriorityComposite.UiModel createPriorityModel()
  {
    Supplier<IvyScriptExpression> get = () -> configurator.getTask().priority();
    // The priority is stored as the expression's toString text.
    Consumer<IvyScriptExpression> set = p -> configurator.modifyTask(t -> t.setPriority(p.toString()));
    Supplier<ValidationState> validate = () -> validator.validateWith(TaskHeaderValidator::validatePriority);
    var model = new PriorityComposite.UiModel(get, set, configurator.scriptModel);
    model.withValidator(validate);
    return model;
  }

  private ResponsibilityComposite.UiModel createResponsibilityModel()
  {
    Supplier<Activator> get = () -> configurator.getTask().getActivator();
    Consumer<Activator> set = a -> configurator.modifyTask(t -> t.setActivator(a));
    // The roles are read once, when the model is built, from the expiry part of the configurator.
    var roles = configurator.getExpiry().getProjectRoles();
    // Responsibility is checked by a separate TaskOptionsValidator helper through
    // validateResponsible, not by the header validator.
    UiModelValidation<TaskOptionsValidator> activator = new UiModelValidation<>(result -> new TaskOptionsValidator(configurator, result));
    Supplier<ValidationState> validate = () -> activator.validateWith(TaskOptionsValidator::validateResponsible);
    var uiModel = new ResponsibilityComposite.UiModel(get, set, roles, configurator.scriptModel);
    uiModel.withValidator(validate);
    return uiModel;
  }
}
