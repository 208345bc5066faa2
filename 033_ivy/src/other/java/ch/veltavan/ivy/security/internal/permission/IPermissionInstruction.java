package ch.veltavan.ivy.security.internal.permission;

/**
 * A permission checking instruction.
 * 
 */
public interface IPermissionInstruction
{
  /**
   * Execute the instruction inside the provided context.
   * 
   * @param context the permission checking context
   * @return <code>true</code> if check succeeded otherwise <code>false</code>
   */
  boolean execute(IPermissionInstructionContext context);
}
