/*
 * Boolean AND node of a parsed permission rule tree. It evaluates its two sub-instructions against
 * the same context and renders itself as text for log and error messages.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

class AndPermissionInstruction implements IPermissionInstruction
{
  private final IPermissionInstruction leftParam;
  private final IPermissionInstruction rightParam;
  
  AndPermissionInstruction(IPermissionInstruction leftParam, IPermissionInstruction rightParam)
  {
    this.leftParam = leftParam;
    this.rightParam = rightParam;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // Short-circuits: when the left operand is false, the right one is never executed, so its
    // context lookups are skipped.
    if (leftParam.execute(context) && rightParam.execute(context))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new StringBuilder(1000)
        .append(this.leftParam)
        .append(" AND ")
        .append(this.rightParam)
        .toString();
  }
}
