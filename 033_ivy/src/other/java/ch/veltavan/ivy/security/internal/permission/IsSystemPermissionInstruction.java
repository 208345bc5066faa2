/*
 * Rule leaf for IS SYSTEM: execute returns false for every context without consulting it, and the
 * instruction prints as IS SYSTEM.
 */
package ch.veltavan.ivy.security.internal.permission;

public class IsSystemPermissionInstruction implements IPermissionInstruction
{
  @Override
  public boolean execute(IPermissionInstructionContext context)
  {
    // no system attribute available for now
    return false;
  }

  @Override
  public String toString()
  {
    return "IS SYSTEM";
  }
}
