/*
 * Validates an HTML dialog view in two passes: the JSF tag and attribute validator, then the
 * facelet HTML validator. During the second pass a symbol resolver factory is registered for the
 * event, and it is unregistered afterwards. When the facelet validator validated at least one
 * resource, the resources resolved during that pass become dependencies of the result, and its
 * messages are copied in with one known message filtered out.
 */
package ch.veltavan.ivy.dialog.jsf.validation.view;

import ch.veltavan.ivy.dialog.jsf.validation.view.model.JsfTagAndAttributeValidator;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.jsf.facelet.ui.internal.validation.HTMLValidator;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;

public class HtmlDialogViewValidator extends AbstractIvyValidator
{
  /**
   * One facelet validator instance is created per Ivy validator and reused for every validation
   * event.
   */
  private final AbstractValidator faceletValidator;

  public HtmlDialogViewValidator()
  {
    this.faceletValidator = new HTMLValidator();
  }

  @Override
  protected void validate(final IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    new JsfTagAndAttributeValidator().validate(event, result, monitor);
    useAndOverrideJsfCoreValidator(event, result, monitor);
  }

  private void useAndOverrideJsfCoreValidator(final IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
  {
    // The resolver must be registered before the facelet validator runs, so that symbol lookups
    // during validation are tracked.
    ValidationResolverFactory symbolResolverFactory = ValidationResolverFactory.registerResolver(event);
    try
    {
      // The event kind is passed by its ordinal; a null validation state is passed.
      ValidationResult faceletResult = faceletValidator.validate(event.getResource(), event.getKind().ordinal(), null, monitor);
      // If no resource was validated, neither dependencies nor messages are copied.
      if (faceletResult.getNumberOfValidatedResources() >= 1)
      {
        result.addDependenies(symbolResolverFactory.getResolvedResources());
        FaceletValidationResultConverter resultConverter = new FaceletValidationResultConverter(result);
        resultConverter.addFilter(new NegatedElExpressionAssignedToValueFilter());
        resultConverter.appendMessagesFrom(faceletResult);
      }
    }
    finally
    {
      // Unregistering in finally keeps the resolver from staying registered when validation
      // throws.
      ValidationResolverFactory.unregisterResolver(symbolResolverFactory);
    }
  }

  /**
   * Drops the facelet message with exactly the text in MSG; messages with any other text pass
   * through.
   */
  private static final class NegatedElExpressionAssignedToValueFilter implements FaceletValidationResultConverter.ValidationMessageFilter
  {

    private static final String MSG = "Cannot apply expression operators to method bindings";

    @Override
    public boolean doFilter(IMessage message)
    {
      return MSG.equals(message.getText());
    }

  }
}
