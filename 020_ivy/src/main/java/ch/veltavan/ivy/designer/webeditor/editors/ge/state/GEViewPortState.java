package ch.veltavan.ivy.designer.webeditor.editors.ge.state;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

/**
 * 
 * Internal state to store GE (Graphical Editor) view port 
 *
 */
public final class GEViewPortState
{
  /**
   * Scroll offsets as read from the web engine when the state was created.
   */
  private int fScrollX;
  private int fScrollY;

  private GEViewPortState(int scrollX, int scrollY)
  {
    fScrollX = scrollX;
    fScrollY = scrollY;
  }

  /**
   * 
   * @return a brand new instance of GEViewPortState based on the
   *         current viewport: scroll x and scroll y values.
   */
  public static GEViewPortState createFrom(GEController geController)
  {
    // Null while loading, so the manager then skips restoring the viewport.
    if (geController.isLoading())
    {
      return null;
    }
    int scrollX = JSObjectOperator.getScrollX(geController.getWebEngine());
    int scrollY = JSObjectOperator.getScrollY(geController.getWebEngine());

    return new GEViewPortState(scrollX, scrollY);
  }


  public void restore(GEController geController)
  {
    // Restoring while loading is skipped, but the snapshot stays usable for a later call.
    if (geController.isLoading())
    {
      return;
    }    
    JSObjectOperator.scrollTo(geController.getWebEngine(), fScrollX, fScrollY);
  }

}
