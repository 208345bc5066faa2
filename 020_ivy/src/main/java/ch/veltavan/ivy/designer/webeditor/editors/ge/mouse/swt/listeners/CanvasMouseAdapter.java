/*
 * Empty implementation of the SWT mouse, mouse-move and mouse-track listener callbacks. A subclass
 * can register for all three event kinds and override only the callbacks it needs. Every method
 * here ignores its event.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.mouse.swt.listeners;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;

public class CanvasMouseAdapter implements MouseListener, MouseMoveListener, MouseTrackListener
{
  @Override
  public void mouseDoubleClick(MouseEvent e)
  {
  }

  @Override
  public void mouseDown(MouseEvent e)
  {
  }

  @Override
  public void mouseUp(MouseEvent e)
  {
  }

  @Override
  public void mouseEnter(MouseEvent e)
  {
  }

  @Override
  public void mouseExit(MouseEvent e)
  {
  }

  @Override
  public void mouseHover(MouseEvent e)
  {
  }

  @Override
  public void mouseMove(MouseEvent e)
  {
  }
}
