/*
 * Radio-style menu action with a fixed fast-forward icon, loaded once per class from a file next
 * to this class.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SpeedFastAction extends Action
{
  private static ImageDescriptor imageDscr = ImageDescriptor.createFromFile(SpeedFastAction.class,"ab_media_fast_forward_16.png");

  public SpeedFastAction(String label, int speed)
  {
    super(label, AS_RADIO_BUTTON);
    setImageDescriptor(imageDscr);
  }

  @Override
  public void run()
  {
    // Marks itself checked before running the base behaviour.
    setChecked(true);
    super.run();
  }
}
