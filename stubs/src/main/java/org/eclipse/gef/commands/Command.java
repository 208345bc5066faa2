// Stand-in for the Eclipse graphical editing framework (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.commands;

/** A change that an editor can carry out. */
public abstract class Command
{
  /** whether the change can be carried out now; by default it always can */
  public boolean canExecute()
  {
    return true;
  }

  /** carries out the change */
  public abstract void execute();
}
