/*
 * Once the page is stable, collects the PrimeFaces scripts found in the loaded document and runs
 * them in the same web engine.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesScriptHelper;

import java.util.List;

import javafx.scene.web.WebEngine;

public class PrimefacesScriptExecutor implements IBodyStableListener 
{
  /**
   * BodyStableStateValidator calls this on the JavaFX thread through Platform.runLater, and only
   * after checking that getDocument() is not null.
   */
  @Override
  public void onStable(WebEngine engine) 
  {
    List<String> scripts = PrimefacesScriptHelper.findScripts(engine.getDocument());
    JSObjectOperator.executeScripts(engine, scripts);
  }
}
