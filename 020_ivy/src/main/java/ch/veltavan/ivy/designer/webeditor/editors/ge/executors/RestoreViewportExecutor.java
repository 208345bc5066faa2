package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import javafx.scene.web.WebEngine;

/**
 * This executor is responsible for restoring editor viewport after the file is fully loaded 
 */
public class RestoreViewportExecutor implements IBodyStableListener 
{
    private GEController fGEController;
    
    public RestoreViewportExecutor(GEController geController)
    {
      fGEController = geController;
    }
    
    @Override
    public void onStable(WebEngine engine)
    {
      // If the controller or its state manager is missing, restoring the viewport is skipped
      // without notice.
      if (fGEController != null && fGEController.getStateManager() != null)
      {
        fGEController.getStateManager().restoreViewPort();
      }
    }
}
