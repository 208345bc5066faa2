/*
 * Conjunction node of a parsed permission rule tree: it succeeds only when both operand
 * instructions succeed on the same context, and prints itself as the two operands joined by AND.
 */
package ch.veltavan.ivy.security.internal.permission;

class AndPermissionInstruction implements IPermissionInstruction
{
  private IPermissionInstruction fLeftParam;
  private IPermissionInstruction fRightParam;

  /**
   * 
   * @param leftParam must not be <code>null</code>
   * @param rightParam must not be <code>null</code>
   */
  AndPermissionInstruction(IPermissionInstruction leftParam, IPermissionInstruction rightParam)
  {
    assert leftParam != null : "Parameter leftParam must not be null";
    assert rightParam != null : "Parameter rightParam must not be null";
    fLeftParam = leftParam;
    fRightParam = rightParam;
  }

  /*
   * (non-Javadoc)
   * @see 
   * ch.veltavan.ivy.security.internal.permission.IPermissionInstruction#execute(ch.veltavan.ivy.security.internal.permission.
   * IPermissionInstructionContext)
   */
  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // The right operand runs only if the left one succeeds, so a failing left side skips the right
    // side's context lookups and any exception they would throw.
    if (! fLeftParam.execute(context))
    {
      return false;
    }

    if (! fRightParam.execute(context))
    {
      return false;
    }

    return true;
  }
  
  

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Example: operands printing IS SYSTEM and MATCHES THIS.owner give IS SYSTEM AND MATCHES
    // THIS.owner.
    StringBuilder sb = new StringBuilder(1000);
    sb.append(fLeftParam);
    sb.append(" AND ");
    sb.append(fRightParam);
    return sb.toString();
  }
}
