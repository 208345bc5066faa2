package ch.veltavan.ivy.process.extension;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

/**
 * This is the base interface needed for implementation of user asynchronous
 * process extensions.
 */
@PublicAPI
public interface IUserAsynchronousProcessExtension extends IProcessExtension
{
  /**
   * Handles one request for the given id, input data and script context. Implementations may throw
   * any exception.
   */
  @PublicAPI
  UserAsynchronousProcessExtensionResult performRequest(IRequestId requestId, CompositeObject in, IIvyScriptContext context)
      throws Exception;
}
