/*
 * One node of a parsed permission rule; execute answers whether the rule holds for the context it
 * is given.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

public interface IPermissionInstruction
{
  boolean execute(IPermissionInstructionContext context);
}
