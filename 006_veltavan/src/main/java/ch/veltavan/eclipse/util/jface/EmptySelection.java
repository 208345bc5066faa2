/*
 * An ISelection that always reports itself as empty and carries no state.
 */
package ch.veltavan.eclipse.util.jface;

import org.eclipse.jface.viewers.ISelection;

public class EmptySelection implements ISelection
{

  @Override
  public boolean isEmpty()
  {
    return true;
  }

}
