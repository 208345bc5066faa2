/*
 * Makes two port classes of the same module friends of each other, and rejects a pair from
 * different modules with a ConstraintException.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;

public class ZFFriendsCommand extends ZFModuleCommand
{
  private PortZClass ckA, ckB;

  public ZFFriendsCommand(PortZClass _ckA, PortZClass _ckB, ZFacade zf)
  {
    super(_ckA.getModule(), zf);
    ckA=_ckA;
    ckB=_ckB;
  }

  public String toString() { return "ZFFriendsCommand("+ckA+" with "+ckB+")";}

  protected void performExecute() throws ConstraintException
  {
    if(!ckA.getModule().equals(ckB.getModule())) {
              throw new ConstraintException("Friends should be in one module");
    }
    ckA.addFriend(ckB);
    // When a class is paired with itself, addFriend is called only once.
    if(!ckA.equals(ckB)) {ckB.addFriend(ckA);}
  }
}
