/*
 * Gives user asynchronous process extensions a default request step. It ignores the request id and
 * context and returns the input data unchanged, together with a new event identifier.
 */
package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserAsynchronousProcessExtension;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.util.GuidUtil;

@PublicAPI
public abstract class AbstractUserAsynchronousProcessExtension extends AbstractProcessExtension implements IUserAsynchronousProcessExtension
{
  @Override
  @PublicAPI
  public UserAsynchronousProcessExtensionResult performRequest(IRequestId requestId, CompositeObject in, IIvyScriptContext context)
      throws Exception
  {
    // The identifier comes from the overridable method below, so subclasses can supply their own
    // scheme.
    return new UserAsynchronousProcessExtensionResult(in, generateGlobalUniqueEventIdentifier());
  }
  
  @PublicAPI
  protected String generateGlobalUniqueEventIdentifier()
  {
    // By default the identifier is a freshly generated GUID for each call.
    return GuidUtil.generateID();
  }
}
