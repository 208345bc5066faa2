/*
 * Extends the generic validation result with the classes an analysed script depends on. Static
 * factories build results holding a single message at a given span and no dependencies, while
 * build() returns a builder that combines several messages. The nested Provider lets an analyzer
 * hand over its own partial result to be merged in.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.validation.ValidationMessage;
import ch.veltavan.validation.ValidationResult;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class IvyScriptValidationResult extends ValidationResult
{
  private final Collection<Class<?>> dependencies;
  /**
   * Shared instance with no messages and no dependencies, returned for blank input when empty
   * expressions are ignored.
   */
  public final static IvyScriptValidationResult SUCCESS_NO_DEPENDENCIES = new IvyScriptValidationResult(List.of(), List.of());

  public interface Provider
  {
    IvyScriptValidationResult toValidationResult();
  }

  IvyScriptValidationResult(List<ValidationMessage> results, Collection<Class<?>> dependencies)
  {
    super(results);
    // Wrapped read-only, so callers of dependencies() cannot change it through the returned view.
    this.dependencies = Collections.unmodifiableCollection(dependencies);
  }
  
  public static IvyScriptValResultBuilder build()
  {
    return new IvyScriptValResultBuilder();
  }

  public static IvyScriptValidationResult error(String msg)
  {
    return IvyScriptValidationResult.error(msg, 0);
  }
  
  public static IvyScriptValidationResult error(String msg, int length)
  {
    // The span starts at 0, so error(msg, 5) marks positions 0 to 5; error(msg) marks 0 to 0.
    return IvyScriptValidationResult.error(msg, 0, length);
  }
  
  public static IvyScriptValidationResult error(String msg, int start, int ende)
  {
    return new IvyScriptValidationResult(List.of(ValidationMessage.error(msg, start, ende)), List.of());
  }

  public static IvyScriptValidationResult warning(String msg)
  {
    return IvyScriptValidationResult.warning(msg, 0);
  }
  public static IvyScriptValidationResult warning(String msg, int length)
  {
    // Like the error overloads, the span starts at 0 and ends at the given length.
    return IvyScriptValidationResult.warning(msg, 0, length);
  }
  
  public static IvyScriptValidationResult warning(String msg, int start, int end)
  {
    return new IvyScriptValidationResult(List.of(ValidationMessage.warning(msg, start, end)), List.of());
  }

  @Override
  public boolean isSuccess()
  {
    // Stricter than only checking for errors: a result holding only warnings counts as not
    // successful.
    return !hasWarnings() && !hasErrors();
  }

  public Collection<Class<?>> dependencies()
  {
    return dependencies;
  }
}
