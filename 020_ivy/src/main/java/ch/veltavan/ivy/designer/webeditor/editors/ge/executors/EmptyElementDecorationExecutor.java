package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

/**
 * Validates the component without children after converting.
 * The template appends or replaces a new element to show message.
 * The concrete behavior depends on the implementation of {@code decorateEmptyElements} method  
 */
public class EmptyElementDecorationExecutor implements IBodyStableListener 
{
  private GEController fGEController;

  public EmptyElementDecorationExecutor(GEController geController) 
  {
    fGEController = geController;
  }

  @Override
  public void onStable(WebEngine engine)
  {
    // Called on the FX thread by the validator, which has already checked that the document is not
    // null.
    EmptyElementDecoratorHelper.decorateEmptyElements(fGEController.getModelManager(), (JSObject) engine.getDocument());
  }
}
