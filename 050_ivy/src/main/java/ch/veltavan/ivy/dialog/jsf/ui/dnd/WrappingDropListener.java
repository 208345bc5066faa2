/*
 * Drop target listener that forwards every drag and drop callback to each delegate in list order.
 * Subclasses override single callbacks, such as drop, and call the superclass method to keep the
 * delegates' handling.
 */
package ch.veltavan.ivy.dialog.jsf.ui.dnd;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

public class WrappingDropListener implements DropTargetListener
{
  /**
   * The list is used as given; an empty list makes every callback a no-op.
   */
  private final List<DropTargetListener> delegates;

  public WrappingDropListener(List<DropTargetListener> delegates)
  {
    this.delegates = delegates;
  }

  @Override
  public void dragEnter(DropTargetEvent event)
  {
    for (DropTargetListener delegate : delegates)
    {
      delegate.dragEnter(event);
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {
    for (DropTargetListener delegate : delegates)
    {
      delegate.dragLeave(event);
    }
  }

  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
    for (DropTargetListener delegate : delegates)
    {
      delegate.dragOperationChanged(event);
    }
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    for (DropTargetListener delegate : delegates)
    {
      delegate.dragOver(event);
    }
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    // All delegates receive the same event object, so a change one makes, such as to the operation
    // detail, is seen by the later ones.
    for (DropTargetListener delegate : delegates)
    {
      delegate.drop(event);
    }
  }

  @Override
  public void dropAccept(DropTargetEvent event)
  {
    for (DropTargetListener delegate : delegates)
    {
      delegate.dropAccept(event);
    }
  }
}
