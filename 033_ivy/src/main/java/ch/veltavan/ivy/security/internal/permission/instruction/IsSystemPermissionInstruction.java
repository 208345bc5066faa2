/*
 * Rendered as IS SYSTEM, this instruction ignores the context and returns false in every case, so
 * an AND that contains it is always false.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

public class IsSystemPermissionInstruction implements IPermissionInstruction
{
  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    return false;
  }

  @Override
  public String toString()
  {
    return "IS SYSTEM";
  }
}
