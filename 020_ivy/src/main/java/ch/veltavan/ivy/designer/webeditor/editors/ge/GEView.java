/*
 * An SWT canvas hosting a JavaFX WebView that shows the page being edited. The constructor builds
 * the web view and configures its engine with JavaScript off and a user stylesheet from the
 * plug-in bundle. It then wraps the view's event dispatcher and installs the scene. Finally it
 * replaces the canvas's SWT drop listeners with a single router that forwards drop events to
 * listeners added through addDropTargetEventListener.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners.DropTargetEventListener;
import ch.veltavan.ivy.designer.webeditor.editors.ge.dnd.listeners.DropTargetEventRouter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.listeners.WebViewSizeChangeHandler;
import ch.veltavan.ivy.designer.webeditor.editors.ge.support.visualization.ContainerVisualizationSupporter;

import java.io.IOException;
import java.net.URL;

import javafx.embed.swt.FXCanvas;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class GEView extends FXCanvas
{
  /**
   * SWT.DEFAULT is -1, so this evaluates to 0 and the layout keeps no right margin.
   */
  private final static int SCROLLBAR_WIDTH = SWT.DEFAULT == -1 ? 0 : SWT.DEFAULT;
  /**
   * Created when the class is first loaded, from the display of the thread that loads it;
   * getCursorAsString compares against this instance.
   */
  public static final Cursor TEXT_CURSOR = new Cursor(Display.getCurrent(), SWT.CURSOR_IBEAM);
  public static final Cursor DEFAULT_CURSOR = new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW);
  private static final String USER_STYLESHEET = "resources/css/userstyles.css";
  
  private final WebView fWebView;
  private final DropTargetEventRouter fDropTargetEventRouter;
  
  public GEView(Composite parent, int style)
  {
    super(parent, style);
    
    initLayout();
    
    fWebView = new WebView();
    // Must follow the WebView creation, since getWebEngine reads the engine from fWebView.
    fDropTargetEventRouter = new DropTargetEventRouter(getWebEngine());
    
    fWebView.setStyle("-fx-focus-color: transparent;");
    configWebEngine();
    
    // The custom dispatcher wraps the web view's original dispatcher, which it receives as its
    // first argument.
    fWebView.setEventDispatcher(new GEEventDispatcher(fWebView.getEventDispatcher(), getWebEngine()));
    
    WebViewSizeChangeHandler.handle(fWebView);
    setScene(new Scene(fWebView));
    
    // Runs after setScene; findDropTarget reads the DropTarget stored on this control under the
    // "DropTarget" data key and returns null if none is registered.
    configDropTarget();
    ContainerVisualizationSupporter.initializeFor(this);
  }
  
  private void configDropTarget()
  {
    // Replace all existing drop listeners by the router, which delegates to the registered listeners
    DropTarget dropTarget = findDropTarget();
    for (DropTargetListener listener : dropTarget.getDropListeners())
    {
      dropTarget.removeDropListener(listener);
    }
    
    // Transfers are narrowed to those the router declares before it becomes the only listener.
    dropTarget.setTransfer(DropTargetEventRouter.TRANSFERS);
    dropTarget.addDropListener(fDropTargetEventRouter);
  }
  
  public DropTarget findDropTarget()
  {
    return (DropTarget)getData("DropTarget");
  }

  private void configWebEngine()
  {
    getWebEngine().setJavaScriptEnabled(false);
    getWebEngine().setUserStyleSheetLocation(getUserStyleSheetURL());
  }
  
  public static String getUserStyleSheetURL()
  {
    Bundle bundle = EclipsePlatformUtils.getBundle("ch.veltavan.ivy.designer.webeditor");
    try
    {
      URL url = EclipsePlatformUtils.extractBundleEntryToLocalUrl(bundle, USER_STYLESHEET);
      return url.toExternalForm();
    }
    catch (IOException ex)
    {
      // A missing or unextractable stylesheet yields null, which setUserStyleSheetLocation treats
      // as no user stylesheet.
      return null;
    }
  }



  private void initLayout()
  {
    GridLayout layout = new GridLayout(1, true);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginRight = SCROLLBAR_WIDTH;
    setLayout(layout);
  }
  
  public String getCursorAsString()
  {
    // Any cursor other than the I-beam instance, including none, reports DEFAULT.
    if (TEXT_CURSOR.equals(getCursor()))
    {
      return "TEXT";
    }
    return "DEFAULT";
  }
  
  public final WebEngine getWebEngine()
  {
    return fWebView.getEngine();
  }
  
  /**
   * @param jsScript
   */
  public Object executeScript(String jsScript)
  {
    return getWebEngine().executeScript(jsScript);
  }

  
  public WebView getWebView()
  {
    return fWebView;
  }

  public void addDropTargetEventListener(DropTargetEventListener listener)
  {
    fDropTargetEventRouter.addListener(listener);
  }

  public void removeDropTargetEventListener(DropTargetEventListener listener)
  {
    fDropTargetEventRouter.removeListener(listener);
  }
}
