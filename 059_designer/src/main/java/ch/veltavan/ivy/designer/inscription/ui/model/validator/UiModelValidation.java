/*
 * The factory is applied on each run to a context that writes into a new result builder. The
 * chosen method is then called on the validator. Each collected message becomes an
 * IvyValidationMessage with an IMarker severity and an optional location and character range.
 * createValidatorWith wraps this in a Supplier so a UI model can rerun it whenever needed.
 */
package ch.veltavan.ivy.designer.inscription.ui.model.validator;

import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.resources.IMarker;

/**
 * Runs validator methods against a fresh ProcessValidationContext and turns its messages into a
 * ValidationState.
 */
public final class UiModelValidation<V>
{
  private final Function<ProcessValidationContext, V> validatorFactory;
  
  public UiModelValidation(Function<ProcessValidationContext, V> validatorFactory)
  {
    this.validatorFactory = validatorFactory;
  }
  
  public ValidationState validateWith(Consumer<V> validationMethod)
  {
    ProjectValidatorResult.ResultBuilder result = ProjectValidatorResult.create();
    // A new context and result are built on every call, so messages from earlier runs never carry
    // over.
    V validator = validatorFactory.apply(new ProcessValidationContext(ProjectValidatorContext.create().toContext(), result, null));
    validationMethod.accept(validator);
    List<IvyValidationMessage> messages = new ArrayList<>();
    for (ProjectValidatorResult.Message message : result.toResult().messages())
    {
      messages.add(toIvyMessage(message));
    }
    return new ValidationState(messages); 
  }

  private static IvyValidationMessage toIvyMessage(ProjectValidatorResult.Message message)
  {
    // ERROR and WARN map to the matching marker severities; every other severity becomes info.
    int severity = switch (message.severity())
    {
      case ERROR -> IMarker.SEVERITY_ERROR;
      case WARN -> IMarker.SEVERITY_WARNING;
      default -> IMarker.SEVERITY_INFO;
    };
    IvyValidationMessage ivyMessage = new IvyValidationMessage(severity, message.text());
    if (message.location() != null && message.location().path() != null)
    {
      // Path parts are joined with dots; for example, parts [a, b] become "a.b".
      ivyMessage.setLocation(String.join(".", message.location().path().parts()));
    }
    if (message.location() != null && message.location().range() != null)
    {
      // The character range is copied only when the location has one; otherwise no start or end is
      // set.
      ivyMessage.setCharStart(message.location().range().start());
      ivyMessage.setCharEnd(message.location().range().end());
    }
    return ivyMessage;
  }

  public Supplier<ValidationState> createValidatorWith(Consumer<V> validator)
  {
    return () -> validateWith(validator);
  }
}
