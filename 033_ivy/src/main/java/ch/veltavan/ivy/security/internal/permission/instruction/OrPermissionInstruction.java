/*
 * Boolean OR node of a parsed permission rule tree. It evaluates its two sub-instructions against
 * the same context and renders them joined by OR, adding no parentheses.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

class OrPermissionInstruction implements IPermissionInstruction
{
  private final IPermissionInstruction leftParam;
  private final IPermissionInstruction rightParam;
  
  OrPermissionInstruction(IPermissionInstruction leftParam, IPermissionInstruction rightParam)
  {
    this.leftParam = leftParam;
    this.rightParam = rightParam;
  }

  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // Short-circuits: when the left operand is true, the right one is never executed, so its
    // lookups and any exception they could raise are avoided.
    if (this.leftParam.execute(context) || this.rightParam.execute(context))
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
        .append(" OR ")
        .append(this.rightParam)
        .toString();
  }
}
