/*
 * Validates a task's header fields (name, description, category and priority) and records problems
 * in the context's result under the given path, "task" by default. Name, description and category
 * are macro texts whose embedded scripts are checked. Priority is a plain expression that must
 * give an Integer.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class TaskHeaderValidator
{

  private final TaskModifierConfigurator configurator;
  /**
   * Despite its name, this holds the whole validation context, which is passed on to every script
   * validator.
   */
  private final ProcessValidationContext result;
  private final Path where;
  
  public TaskHeaderValidator(TaskModifierConfigurator configurator, ProcessValidationContext result)
  {
    this(configurator, result, Path.of("task"));
  }

  public TaskHeaderValidator(TaskModifierConfigurator configurator, ProcessValidationContext result, Path path)
  {
    this.configurator = configurator;
    this.result = result;
    // Unlike TaskExpiryValidator, the path is not extended, so the field keys sit directly under
    // it.
    this.where = path;
  }

  public void validate()
  {
    validateName();
    validateDescription();
    validateCategory();
    validatePriority();
  }

  public void validateName()
  {
    // Each script embedded in the name macro must yield a String.
    new IvyScriptInscriptionValidator(result, configurator.scriptModel)
            .withJson(where.add("name"))
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Task name: {0}")
            .validateScriptsInMacro(configurator.getTask().name());
  }

  public void validateDescription()
  {
    new IvyScriptInscriptionValidator(result, configurator.scriptModel)
            .withJson(where.add("description"))
            .withRequiredReturnType(IIvyScriptClassRepository::getStringClass)
            .withValidationText("Task description: {0}")
            .validateScriptsInMacro(configurator.getTask().description());
  }

  public void validateCategory()
  {
    // The raw path text, which can contain macro scripts.
    var categoryPath = configurator.getTask().category().getRawPath();
    // No return type is required for the category scripts, unlike name and description. After the
    // script check, the format check reports "The category path is not valid" whenever
    // CategoryPath.isValid rejects the path.
    new IvyScriptInscriptionValidator(result, configurator.scriptModel)
            .withJson(where.add("category"))
            .withValidationText("Task category: {0}")
            .validateScriptsInMacro(categoryPath)
            .validateMacroStringFormat(categoryPath, "X",
                    category -> new CategoryPath(category).isValid(),
                    "The category path is not valid");
  }

  public void validatePriority()
  {
    // Priority is a single expression, not a macro, and must evaluate to an Integer.
    new IvyScriptInscriptionValidator(result, configurator.scriptModel)
            .withJson(where.add("priority"))
            .withRequiredReturnType(IIvyScriptClassRepository::getIntegerClass)
            .withValidationText("Task priority: {0}")
            .validateExpression(configurator.getTask().priority());
  }

}
