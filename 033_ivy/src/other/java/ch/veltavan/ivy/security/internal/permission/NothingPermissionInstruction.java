/*
 * Permission instruction whose execute ignores its context and always returns true.
 */
package ch.veltavan.ivy.security.internal.permission;

class NothingPermissionInstruction implements IPermissionInstruction {

  @Override
  public boolean execute(IPermissionInstructionContext context) {
    return true;
  }

  @Override
  public String toString() {
    return "NOTHING";
  }

}
