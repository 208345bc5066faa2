/*
 * Gives IUserProcessExtension a default perform that hands back the same input object unchanged,
 * so a subclass that does not override it passes process data through untouched.
 */
package ch.veltavan.ivy.process.extension.impl;

import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

/**
 * PlaceHolder, do not use extern.
 */
public abstract class AbstractUserProcessExtension extends AbstractProcessExtension implements IUserProcessExtension
{
  @Override
  public CompositeObject perform(IRequestId reqId, CompositeObject in, IIvyScriptContext ctxt) throws Exception
  {
    return in;
  }
}
