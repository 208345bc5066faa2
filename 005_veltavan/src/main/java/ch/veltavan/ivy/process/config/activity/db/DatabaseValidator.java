/*
 * Runs validation for a Database element. validate runs the query, cache and output checks in that
 * order. validateUi runs only the connection-based query checks.
 */
package ch.veltavan.ivy.process.config.activity.db;

import ch.veltavan.ivy.process.config.activity.call.ws.CachableValidator;
import ch.veltavan.ivy.process.config.element.script.ScriptableOutputValidator;
import ch.veltavan.ivy.process.validate.ElementValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.process.validate.UiElementValidator;

public class DatabaseValidator implements ElementValidator, UiElementValidator
{
  private final DatabaseConfigurator configurator;

  public DatabaseValidator(DatabaseConfigurator configurator)
  {
    this.configurator = configurator;
  }

  @Override
  public void validate(ProcessValidationContext ctx)
  {
    // Each run gets a fresh query configurator, so cached table and column metadata lasts for one
    // run only.
    new DatabaseQueryValidator(configurator.toDatabaseQueryConfigurator(), ctx).validate();
    new CachableValidator(configurator.toCacheableConfigurator(), ctx).validate();
    new ScriptableOutputValidator(configurator.toScriptConfigurator(), ctx).validate();
  }

  @Override
  public void validateUi(ProcessValidationContext ctx)
  {
    // Kept apart from validate because these checks borrow a database connection.
    new DatabaseQueryValidator(configurator.toDatabaseQueryConfigurator(), ctx).validateExpensive();
  }
}
