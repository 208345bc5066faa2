/*
 * Turns the collected Ivy validation messages into an Eclipse WST ValidationResult. Each message
 * becomes a ValidatorMessage on the validation resource. It takes the optional marker type and the
 * message's attributes. The result also records the resources that validation depended on. The
 * constructor is package-private, so instances are made only within this package.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidatorMessage;

@SuppressWarnings("restriction")
public class IvyValidationResultWst extends IvyValidationResult
{

  /**
   * Marker type set on every created message; may be null.
   */
  private final String markerId;

  IvyValidationResultWst(IResource validationResource, String markerId)
  {
    super(validationResource);
    this.markerId = markerId;
  }

  @Override
  public ValidationResult toValidationResult()
  {
    ValidationResult validationResult = new ValidationResult();
    for (IvyValidationMessage message : getValidationMessages())
    {
      ValidatorMessage wstValidationMessage = toWstValidationMessage(message);
      validationResult.add(wstValidationMessage);
    }
    Set<IResource> dependencies = getDependencies();
    // setDependsOn takes an array, so the set is copied. An empty set gives an empty array.
    validationResult.setDependsOn(dependencies.toArray(new IResource[dependencies.size()]));
    return validationResult;
  }

  private ValidatorMessage toWstValidationMessage(IvyValidationMessage message)
  {
    ValidatorMessage wstValidationMessage = ValidatorMessage.create(message.getMessage(), getValidationResource());
    // With a null marker ID the message keeps its type unset.
    if (markerId != null)
    {
      wstValidationMessage.setType(markerId);
    }

    // Each attribute pair is copied onto the WST message under the same key.
    for (Map.Entry<String, Object> entry : message.getAttributes().entrySet())
    {
      wstValidationMessage.setAttribute(entry.getKey(), entry.getValue());
    }
    return wstValidationMessage;
  }

}
