/*
 * Collects validation messages through the inherited builder, together with the script's
 * dependency classes, and turns both into an IvyScriptValidationResult. The message methods are
 * overridden only so they return this subtype, which keeps dependency and from available in a
 * chain. The from overloads copy the messages and dependencies of an existing result, so several
 * partial results can be merged into one.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.validation.ValidationMessage;
import ch.veltavan.validation.ValidationResultBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IvyScriptValResultBuilder extends ValidationResultBuilder
{
  /**
   * Kept as a list in insertion order, so a class added twice appears twice in the result.
   */
  private final List<Class<?>> dependencies = new ArrayList<>();

  public IvyScriptValResultBuilder dependencies(Set<Class<?>> dependencies)
  {
    dependencies.forEach(this::dependency);
    return this;
  }

  public IvyScriptValResultBuilder dependency(Class<?> dependency)
  {
    dependencies.add(dependency);
    return this;
  }

  @Override
  public IvyScriptValResultBuilder error(String error)
  {
    return error(error, 0);
  }

  @Override
  public IvyScriptValResultBuilder error(String error, int length)
  {
    // The short forms fill in defaults: error(msg) becomes error(msg, 0) and then error(msg, 0,
    // 0), so such messages always start at position 0.
    return error(error, 0, length);
  }

  @Override
  public IvyScriptValResultBuilder error(String error, int start, int length)
  {
    super.error(error, start, length);
    return this;
  }

  @Override
  public IvyScriptValResultBuilder warning(String warning)
  {
    return warning(warning, 0);
  }

  @Override
  public IvyScriptValResultBuilder warning(String warning, int length)
  {
    return warning(warning, 0, length);
  }

  @Override
  public IvyScriptValResultBuilder warning(String warning, int start, int length)
  {
    super.warning(warning, start, length);
    return this;
  }

  public IvyScriptValResultBuilder from(IvyScriptValidationResult result)
  {
    super.from(result);
    dependencies.addAll(result.dependencies());
    return this;
  }

  public IvyScriptValResultBuilder from(IvyScriptValidationResult result, int offset)
  {
    super.from(result, offset);
    dependencies.addAll(result.dependencies());
    return this;
  }

  @Override
  public IvyScriptValidationResult toResult()
  {
    var messages = messages();
    if (messages.isEmpty() && dependencies.isEmpty())
    {
      return IvyScriptValidationResult.SUCCESS_NO_DEPENDENCIES;
    }
    // Copies both lists so later calls on this builder cannot change a result already returned; an
    // empty builder instead yields the shared SUCCESS_NO_DEPENDENCIES instance.
    return new IvyScriptValidationResult(new ArrayList<>(messages), new ArrayList<>(dependencies));
  }

}
