/*
 * Saves and restores the graphical editor's view state: the selected elements, the text selection
 * and the scroll position. Each save replaces the stored state, and that state can be null, for
 * example while the controller is loading. The element and text selections are restored once and
 * then dropped, while the scroll position is kept, so restoreViewPort can be called again on its
 * own.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.state;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

/**
 * 
 * Saves and restores the view state of {@link GEController}
 *
 */
public class GEStateManager
{
  private GEController fController;
  private GEElementSelectionState fElementSelectionState;
  private GETextSelectionState fTextSelectionState;
  private GEViewPortState fViewPortState;
  

  public GEStateManager(GEController geController)
  {
    fController = geController;
  }
  
  public void saveState()
  {
    saveElementSelection();
    saveTextSelection();
    saveViewPort();
  }
  
  /**
   * The viewport is restored last, so the saved scroll position wins over any scrolling done while
   * selecting and revealing elements.
   */
  public void restoreState()
  {
    restoreElementSelection();
    restoreTextSelection();
    restoreViewPort();
  }

  public void saveElementSelection()
  {
    fElementSelectionState = GEElementSelectionState.createFrom(fController);
  }

  public void restoreElementSelection()
  {
    if (fElementSelectionState != null)
    {
      fElementSelectionState.restore(fController);
      // Cleared after use, so a second restore without a new save does nothing.
      fElementSelectionState = null;
    }    
  }

  private void saveTextSelection()
  {
    fTextSelectionState = GETextSelectionState.createFrom(fController);
  }

  private void restoreTextSelection()
  {
    if (fTextSelectionState != null)
    {
      fTextSelectionState.restore(fController);
      fTextSelectionState = null;
    }
  }

  private void saveViewPort()
  {
    fViewPortState = GEViewPortState.createFrom(fController);
  }

  public void restoreViewPort()
  {
    if (fViewPortState != null)
    {
      fViewPortState.restore(fController);
    }
  }

  public void dispose()
  {
    fController = null;
    fElementSelectionState = null;
    fTextSelectionState = null;
    fViewPortState = null;
  }
  
}
