/*
 * Base for node infos: each instance registers itself with its data wrapper when constructed,
 * validation does nothing unless overridden, and no variables are offered by default.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * Base class for all NodeInfo classes.
 */
public abstract class NodeInfo<T extends DataWrapperNode<?>> extends ElementInfo<T>
{
  public NodeInfo(T dw)
  {
    super(dw);
    // Runs inside the base constructor, so registration happens before any subclass constructor
    // body has set its fields.
    dw.addActionInfo(this);
  }

  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    // nothing
  }

  @Override
  public Variable[] getVariables()
  {
    return new Variable[0];
  }
}
