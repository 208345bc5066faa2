/*
 * Reacts to the web engine's load state so that per-page hooks exist only while a document is
 * loaded. When a load is scheduled, it releases the controller, detaches the DOM and key listeners
 * and tears down the JavaScript bridge. When a load succeeds, it resumes the controller, registers
 * fresh listeners on the new document, sets up the bridge and starts a validator that runs the
 * body-stable executors. fDomListener and fKeyEventFilter hold the current registrations between
 * those two calls, and dispose runs the same release path.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.BodyStableStateValidator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.EmptyElementDecorationExecutor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.IBodyStableListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.PrimefacesScriptExecutor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.executors.RestoreViewportExecutor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JsJavaBridgeHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.listeners.GEDocumentListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.listeners.GESceneKeyEventFilter;
import ch.veltavan.ivy.designer.webeditor.editors.handler.ActionHandlerCategory;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * This loadStateListener is used to re-add all temporary listeners which is removed when be redirected
 * like, keyEvent, documentListener, etc.
 */
public class GELoadStateListener implements ChangeListener<Worker.State>
{
  private final GEController fGEController;
  private GEDocumentListener fDomListener;
  /**
   * Executors handed to the body-stable validator on every successful load; the list is filled
   * once in the constructor, in the order added, and reused for each page.
   */
  private List<IBodyStableListener> fBodyStableListeners = new ArrayList<IBodyStableListener>();
  private GESceneKeyEventFilter fKeyEventFilter;
  
  public GELoadStateListener(GEController geController)
  {
    fGEController = geController;
    
    fBodyStableListeners.add(new PrimefacesScriptExecutor());
    fBodyStableListeners.add(new EmptyElementDecorationExecutor(geController));
    fBodyStableListeners.add(new RestoreViewportExecutor(geController));
  }
  
  @Override
  public void changed(ObservableValue<? extends Worker.State> obValue, Worker.State oldValue, Worker.State newValue)
  {
    // Only SUCCEEDED and SCHEDULED act; READY, RUNNING, FAILED and CANCELLED are ignored, so after
    // a failed load things stay as the preceding SCHEDULED left them.
    if (newValue == Worker.State.SUCCEEDED)
    {
      resume();
    }
    else if (newValue == Worker.State.SCHEDULED)
    {
      release();
    }
  }

  private void resume()
  {
    fGEController.resume();
    
    createActionListeners();
    
    JsJavaBridgeHelper.initJavaBridge(getWebEngine());
    
    // A new validator is started per successful load, so each page gets its own check with the
    // shared executor list.
    new BodyStableStateValidator(getWebEngine(), fBodyStableListeners).start();
  }
  
  private void release()
  {
    if (fGEController != null)
    {
      fGEController.release();
    }
    
    removeActionListener();
    
    JsJavaBridgeHelper.destroyJavaBridge(getWebEngine());
  }
  
  private WebEngine getWebEngine()
  {
    return fGEController.getWebEngine();
  }
  
  private void createActionListeners()
  {
    // One handler category is shared by the DOM listener and the scene key filter, so both route
    // actions through the same handlers.
    ActionHandlerCategory handlerCategory = new ActionHandlerCategory(fGEController);
    
    fDomListener = new GEDocumentListener(handlerCategory);
    addActionListener("submit", fDomListener);
    addActionListener("selectionchange", fDomListener);
    addActionListener("click", fDomListener);
    addActionListener("mousedown", fDomListener);
    addActionListener("paste", fDomListener);
    addActionListener("keypress", fDomListener);
    addActionListener("keydown", fDomListener);
    addActionListener("change", fDomListener);
    addActionListener("focusin", fDomListener);
    
    fKeyEventFilter = new GESceneKeyEventFilter(handlerCategory);
    // The filter sits on the JavaFX scene rather than the DOM and receives every key event type
    // during the capturing phase.
    fGEController.getViewer().getScene().addEventFilter(KeyEvent.ANY, fKeyEventFilter);
  }
  
  /**
   * @param action
   * @param listener
   */
  protected void addActionListener(String action, EventListener listener)
  {
    // Listeners are registered on the document itself for the bubbling phase (useCapture false),
    // so events raised on any element that bubble up reach them.
    Document document = getWebEngine().getDocument();
    ((EventTarget) document).addEventListener(action, listener, false );
  }
  
  public void dispose()
  {
    release();
  }
  
  private void removeActionListener()
  {
    GEView geView = fGEController.getViewer();
    // Removing the filter is skipped when the viewer is disposed or when no filter was ever
    // created, as on a release before the first successful load.
    if (!geView.isDisposed() && fKeyEventFilter != null)
    {
      geView.getScene().removeEventFilter(KeyEvent.ANY, fKeyEventFilter);
    }
    
    if (fDomListener != null)
    {
      fDomListener.dispose();
      fDomListener = null;
    }
  }
}
