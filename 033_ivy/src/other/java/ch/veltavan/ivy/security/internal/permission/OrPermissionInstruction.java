/*
 * Disjunction node of a parsed permission rule tree: it succeeds when either operand succeeds on
 * the same context, and prints itself as the two operands joined by OR.
 */
package ch.veltavan.ivy.security.internal.permission;

class OrPermissionInstruction implements IPermissionInstruction
{
  private IPermissionInstruction fLeftParam;
  private IPermissionInstruction fRightParam;

  /**
   * 
   * @param leftParam must not be <code>null</code>
   * @param rightParam must not be <code>null</code>
   */
  OrPermissionInstruction(IPermissionInstruction leftParam, IPermissionInstruction rightParam)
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
    // Once the left operand succeeds the right one is never run, so its context lookups and any
    // exception it would throw are skipped.
    if (fLeftParam.execute(context))
    {
      return true;
    }

    if (fRightParam.execute(context))
    {
      return true;
    }

    return false;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Example: operands printing IS SYSTEM and OWNS Read PERMISSION give IS SYSTEM OR OWNS Read
    // PERMISSION.
    StringBuilder sb = new StringBuilder(1000);
    sb.append(fLeftParam);
    sb.append(" OR ");
    sb.append(fRightParam);
    return sb.toString();
  }
}
