/*
 * Wraps an IvyValidationResult so that each validation message added later is tagged with the
 * JsonPath currently set. Callers build it with create or of, may set a path with jsonPath, and
 * then add messages that pass through addValidationMessage.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.lsp.common.validation.JsonMessage;
import ch.veltavan.ivy.lsp.common.validation.JsonPath;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import org.eclipse.core.resources.IResource;

/**
 * Result type for inscription validations of Ivy elements. If you need
 * to reference particular inscription-fields, you can reference them
 * via {@link InscriptionResult#jsonPath(JsonPath)}.
 */
@SuppressWarnings("restriction")
public class InscriptionResult extends IvyValidationResult
{

  /**
   * Holds the path applied to each message added while it is set. It stays null until jsonPath is
   * called, and until then messages get no path.
   */
  private JsonPath path;

  public static InscriptionResult create(IResource validationResource, String markerId) {
    return new InscriptionResult(
            IvyValidationResult.create(validationResource, markerId));
  }

  public static InscriptionResult of(IvyValidationResult result) {
    return new InscriptionResult(result);
  }

  InscriptionResult(IvyValidationResult result) {
    super(result);
  }

  /**
   * Replaces the path only for messages added after this call, so messages already added keep
   * their earlier path. Returns this so calls can be chained.
   */
  public InscriptionResult jsonPath(JsonPath jsonPath) {
    this.path = jsonPath;
    return this;

  }

  @Override
  protected IvyValidationMessage addValidationMessage(int severity, String message, Object... messageArguments) {
    var msg = super.addValidationMessage(severity, message, messageArguments);
    // With no path set, the message is returned without a path.
    if (this.path != null) {
      new JsonMessage(msg).setPath(this.path);
    }
    return msg;
  }

}
