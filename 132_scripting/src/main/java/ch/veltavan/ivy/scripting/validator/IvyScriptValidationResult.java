/*
 * Extends the generic validation result with a collection of dependency classes, exposed as an
 * unmodifiable view. Results come from the static error and warning factories, from the builder
 * returned by build(), or from merging two results. The list constructor is package-private, so
 * outside this package the builder is the way to pair messages with dependencies.
 * SUCCESS_NO_DEPENDENCIES, also reachable as EMPTY, is one shared instance with neither messages
 * nor dependencies.
 */
package ch.veltavan.ivy.scripting.validator;

import ch.veltavan.validation.Severity;
import ch.veltavan.validation.ValidationError;
import ch.veltavan.validation.ValidationMessage;
import ch.veltavan.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds IvyScript related {@link ValidationMessage}s and {@link #dependencies()}
 */
public class IvyScriptValidationResult extends ValidationResult
{
  private final Collection<Class<?>> dependencies;
  public static final IvyScriptValidationResult SUCCESS_NO_DEPENDENCIES = new IvyScriptValidationResult(List.of(), List.of());

  /**
   * The same instance as {@link #SUCCESS_NO_DEPENDENCIES}.
   */
  public static final IvyScriptValidationResult EMPTY = SUCCESS_NO_DEPENDENCIES;

  IvyScriptValidationResult(List<ValidationMessage> messages, Collection<Class<?>> dependencies)
  {
    super(messages);
    // Only a view is stored, so changes to the collection the caller passed in would show through
    // it.
    this.dependencies = Collections.unmodifiableCollection(dependencies);
  }

  /**
   * A result with one error, like {@link #error(String, int, int)}.
   */
  public IvyScriptValidationResult(String errorMessage, int start, int length)
  {
    this(List.of(ValidationMessage.error(errorMessage, start, length)), List.of());
  }

  /**
   * @return a new result with the messages and dependencies of this and the other result
   */
  public IvyScriptValidationResult createMergedResult(IvyScriptValidationResult other)
  {
    List<ValidationMessage> mergedMessages = new ArrayList<>(messages());
    mergedMessages.addAll(other.messages());
    // Messages are simply concatenated, but dependencies pass through a LinkedHashSet, which drops
    // duplicates and keeps first-seen order: merging [A, B] with [B, C] gives [A, B, C].
    Set<Class<?>> mergedDependencies = new LinkedHashSet<>(dependencies);
    mergedDependencies.addAll(other.dependencies());
    return new IvyScriptValidationResult(mergedMessages, mergedDependencies);
  }

  /**
   * @return the errors of this result
   */
  public List<ValidationError> getValidationErrors()
  {
    // Only ERROR-severity messages are converted; warnings are dropped, and each error keeps its
    // start and end positions.
    return messages().stream()
            .filter(message -> message.severity == Severity.ERROR)
            .map(message -> new ValidationError(message.message, message.start, message.end))
            .toList();
  }

  /**
   * The same as {@link #dependencies()}.
   */
  public Collection<Class<?>> getDependencies()
  {
    return dependencies();
  }

  public static IvyScriptValResultBuilder build()
  {
    return new IvyScriptValResultBuilder();
  }

  public static IvyScriptValidationResult error(String msg)
  {
    return error(msg, 0);
  }

  public static IvyScriptValidationResult error(String msg, int length)
  {
    return error(msg, 0, length);
  }

  public static IvyScriptValidationResult error(String msg, int start, int length)
  {
    return new IvyScriptValidationResult(List.of(ValidationMessage.error(msg, start, length)), List.of());
  }

  public static IvyScriptValidationResult warning(String msg)
  {
    return warning(msg, 0);
  }

  public static IvyScriptValidationResult warning(String msg, int length)
  {
    return warning(msg, 0, length);
  }

  public static IvyScriptValidationResult warning(String msg, int start, int length)
  {
    return new IvyScriptValidationResult(List.of(ValidationMessage.warning(msg, start, length)), List.of());
  }

  public boolean isSuccess()
  {
    // A result that has only warnings is not a success here, even though it has no errors.
    return !hasWarnings() && !hasErrors();
  }

  public Collection<Class<?>> dependencies()
  {
    return dependencies;
  }

  /**
   * IvyScriptValidator casts its analyzers to this type after analysis and merges what each
   * toValidationResult returns into its builder.
   */
  public interface Provider
  {
    IvyScriptValidationResult toValidationResult();
  }
}
