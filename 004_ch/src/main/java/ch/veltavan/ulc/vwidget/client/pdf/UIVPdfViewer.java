/*
 * Builds a Swing PDF viewer panel on ICEpdf for a client-side widget and forwards visibility,
 * fit-mode, paper-size and popup-menu settings to its controller. createBasicObject creates a
 * controller subclass and the panel, and returns a FakePdfViewer instead when the visual-editor
 * property is set, in which case the setters that check isRunningInVisualEditor do nothing. The
 * fit mode is kept in fFitMode: setFitMode writes it, each openDocument reapplies it, and
 * fit-button selections are reported back through updateStateULC. The popup menu is attached to
 * the toolbar, the status panel and the document view; the view exists only once a document
 * renders, so openDocument polls for it on a timer that dispose cancels.
 */
package ch.veltavan.ulc.vwidget.client.pdf;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIPopupMenu;
import com.solvozo.base.shared.logging.Logger;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.icepdf.core.pobjects.Catalog;
import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.views.AbstractDocumentView;
import org.icepdf.ri.common.views.DocumentView;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.PropertiesManager;

public class UIVPdfViewer extends UIComponent
{
  /**
   * Runs once per class load and affects the whole JVM: it sets an ICEpdf image-scaling system
   * property and raises every root-logger handler to WARNING, so those handlers drop records below
   * WARNING from any logger.
   */
  static
  {
    System.getProperties().put("org.icepdf.core.imageReference", "smoothScaled");
    java.util.logging.Logger log = LogManager.getLogManager().getLogger("");
    for (Handler handler : log.getHandlers())
    {
      handler.setLevel(Level.WARNING);
    }
  }
  
  /**
   * Class.toString() prefixes the name with "class ", so the logger name is "class ch.veltavan..."
   * and not the plain class name.
   */
  private static final Logger LOGGER = Logger.getLogger(UIVPdfViewer.class.toString());
  private static final String NOT_CORRECT_URL_FORMAT_MESSAGE = "The url format is not correct.";
  /**
   * isRunningInVisualEditor tests only whether this system property is present, whatever its
   * value.
   */
  private static final String PROXY_VM_SERVER_NAME = "proxyvm.servername";
  
  /**
   * Prefix for component names given to toolbar groups, with the group index appended, e.g.
   * toolBarGroup0.
   */
  private static final String TOOL_BAR_GROUP_NAME = "toolBarGroup";
  
  /**
   * Stored in fFitMode and sent as the "fitMode" state when the matching fit button is selected.
   */
  private static final int FIT_ACTUAL_SIZE_MODE = 2;
  private static final int FIT_WINDOW_MODE = 3;
  private static final int FIT_WIDTH_MODE = 4;
  
  /**
   * Never assigned in the visual editor and set to null by dispose.
   */
  private VSwingController fVController;
  /**
   * Written by setToolbarPopupMenuVisible; read by setToolbarPopupMenu and by the polling task in
   * openDocument to choose the menu or null.
   */
  private boolean fToolbarPopupMenuVisible;
  /**
   * Read from initial property 0; it sets how many leading toolbar children setNameToolbarGroups
   * names.
   */
  private int fNumOfToolbarGroups;
  /**
   * Starts at 0 until setFitMode or a fit-button selection sets it.
   */
  private int fFitMode;
  /**
   * Null until setToolbarPopupMenu runs, so turning the popup on first attaches nothing.
   */
  private JPopupMenu fToolbarPopupMenu;
  /**
   * Timer of the most recently opened document; openDocument and dispose cancel it.
   */
  private Timer timer;
  

  @Override
  protected Object createBasicObject(Object[] aInitialProperties)
  {
    if (isRunningInVisualEditor())
    {
      return new FakePdfViewer();
    }

    // The unboxing cast throws ClassCastException if the value is not an Integer, and
    // NullPointerException if it is null.
    fNumOfToolbarGroups = (Integer) aInitialProperties[0];
    
    fVController = new VSwingController()
    {
      /**
       * Keeps the tool bar visibility that was set before the document's viewer preferences are applied.
       */
      @Override
      protected void applyViewerPreferences(Catalog aDocumentCatalog, PropertiesManager aPropertiesManager)
      {
        // Read before the superclass applies the document's preferences, because that step can
        // change the toolbar; the saved value is restored afterwards.
        boolean visible = getCompleteToolBar().isVisible();
        super.applyViewerPreferences(aDocumentCatalog, aPropertiesManager);
        setToolBarVisible(visible);
      }
      
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        // The superclass handles the item first; fit tracking only adds to it.
        super.itemStateChanged(e);
        
        Component c = (Component) e.getSource();
        // Only selection counts, so the deselect event of the previously selected fit button
        // cannot overwrite the mode. E.g. selecting fitWidthButton stores FIT_WIDTH_MODE and sends
        // it.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          // This initial value is overwritten on every path that reaches updateFitMode.
          int fitMode = FIT_ACTUAL_SIZE_MODE;
          String modeButtonName = c.getName();
          if ("fitActualSizeButton".equals(modeButtonName))
          {
            fitMode = FIT_ACTUAL_SIZE_MODE;
          }
          else if ("fitPageButton".equals(modeButtonName))
          {
            fitMode = FIT_WINDOW_MODE;
          }
          else if ("fitWidthButton".equals(modeButtonName))
          {
            fitMode = FIT_WIDTH_MODE;
          }
          else
          {
            // Tool buttons and the zoom list are no fit buttons and report no mode.
            return;
          }
          
          updateFitMode(fitMode);
        }
        
      }
    };
    
    // The toolbar is built here, so setNameToolbarGroups must run after this call.
    ExtendedSwingViewBuilder factory = new ExtendedSwingViewBuilder(fVController);
    JPanel viewerComponentPanel = factory.buildViewerPanel();
    
    setNameToolbarGroups();
    
    // Key bindings are installed on the returned panel, so they take effect only while it is in
    // the window.
    ComponentKeyBinding.install(fVController, viewerComponentPanel);

    // SetUp default visual settings
    fVController.setToolBarVisible(false);
    // Toolbar and status panel start hidden until the setters turn them on.
    fVController.getStatusPanel().setVisible(false);
    
    // Add the annotation callback implementation
    fVController.getDocumentViewController().setAnnotationCallback(new MyAnnotationCallback(fVController.getDocumentViewController()));

    return viewerComponentPanel;
  }

  /**
   * Stores the menu, then attaches or clears it according to the current visible flag, so
   * whichever of this method and setToolbarPopupMenuVisible runs last applies both values. A null
   * argument throws NullPointerException.
   */
  public void setToolbarPopupMenu(final UIPopupMenu aUiToolBarPopupMenu)
  {
    if ( ! isRunningInVisualEditor() )
    {
      fToolbarPopupMenu = aUiToolBarPopupMenu.getBasicPopupMenu(); 
      
      if (fToolbarPopupMenuVisible)
      {
        // Before a document has rendered, setPopupMenuForDocumentView finds no view and skips it;
        // the timer in openDocument attaches the menu later.
        setPopupMenuForDocumentView(fToolbarPopupMenu);
        setPopupMenuForToolbar(fToolbarPopupMenu);
        setPopupMenuForStatusPanel(fToolbarPopupMenu);
      }
      else
      {
        setPopupMenuForDocumentView(null);
        setPopupMenuForToolbar(null);
        setPopupMenuForStatusPanel(null);  
      }
    }
  }
  
  public VSwingController getVSwingController()
  {
    return fVController;
  }

  /**
   * A malformed URL is only logged; no document is opened and the previous timer keeps running.
   */
  public void openDocument(String aUrlPath)
  { 
    try
    {
      URL url = new URL(aUrlPath);
      fVController.openDocument(url);
      // Reapplies the stored fit mode to the new document, overriding the mode the document opened
      // with.
      fVController.setPageFitMode(fFitMode, true);
      
      // TRIGGER FOR MENUPOPUP AFTER RENDERING
      // The timer of an earlier document that is still polling is stopped first.
      if (timer != null)
      {
        timer.cancel();
      }
      final Timer documentTimer = new Timer();
      timer = documentTimer;
      // The document view exists only after rendering starts, so this polls every millisecond from
      // time zero until it does, or until the next document is opened or the widget is disposed.
      // The popup is then attached on the timer thread and the timer stops itself. The menu set is
      // fToolbarPopupMenu, which may still be null, or none while the popup menu is switched off.
      documentTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          // Runs on the timer's thread.
          DocumentView documentView = ((DocumentViewControllerImpl)fVController.getDocumentViewController()).getDocumentView();
          if (documentView != null)
          {
            ((AbstractDocumentView) documentView).setComponentPopupMenu(fToolbarPopupMenuVisible ? fToolbarPopupMenu : null);
            
            // CANCEL THE TIMER
            documentTimer.cancel();
          }
        }
      }, 0, 1);
    }
    catch (MalformedURLException e)
    {
      // Logged at INFO together with the exception.
      LOGGER.log(com.solvozo.base.shared.logging.Level.INFO, NOT_CORRECT_URL_FORMAT_MESSAGE, e);
    }
  }

  /**
   * Each setter below skips the call in the visual editor, where no controller exists.
   */
  public void setToolBarVisible(final boolean aVisible)
  {
    if ( !isRunningInVisualEditor() )
    {
      fVController.setToolBarVisible(aVisible);
    }
  }

  public void setStatusBarVisible(final boolean aVisible)
  {
    if ( !isRunningInVisualEditor() )
    {
      fVController.getStatusPanel().setVisible(aVisible);
    }
  }

  /**
   * The flag is stored even when no menu is set yet, so a later setToolbarPopupMenu honours it;
   * switching off clears the menu even from components that never had one.
   */
  public void setToolbarPopupMenuVisible(final boolean aVisible)
  {
    if ( !isRunningInVisualEditor() )
    {
      fToolbarPopupMenuVisible = aVisible;
      if (fToolbarPopupMenuVisible)
      {
        if (fToolbarPopupMenu != null)
        {
          setPopupMenuForDocumentView(fToolbarPopupMenu);
          setPopupMenuForToolbar(fToolbarPopupMenu);
          setPopupMenuForStatusPanel(fToolbarPopupMenu);
        }
      }
      else
      {
        setPopupMenuForDocumentView(null);
        setPopupMenuForToolbar(null);
        setPopupMenuForStatusPanel(null);
      }
    }
  }
  
  /**
   * Group setters: each shows or hides a whole toolbar group through the controller.
   */
  public void setUtilityToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setUtilityToolBarVisible(aVisible);
    }
  }
  
  public void setPageNavigationToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setPageNavigationToolBarVisible(aVisible);
    }
  }
  
  public void setZoomToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomToolBarVisible(aVisible);
    }
  }
  
  public void setFitToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setFitToolBarVisible(aVisible);
    }
  }
  
  public void setRotateToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setRotateToolBarVisible(aVisible);
    }
  }
  
  public void setToolToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setToolToolBarVisible(aVisible);
    }
  }
  
  public void setAnnotationToolBarVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setAnnotationToolBarVisible(aVisible);
    }
  }
  
  /**
   * The mode is stored even in the visual editor, and it is not sent back through updateFitMode,
   * because it comes from the caller and not from a button.
   */
  public void setFitMode(final int aFitMode)
  {
    fFitMode = aFitMode;
    
    if ( !isRunningInVisualEditor() )
    {
      fVController.setPageFitMode(aFitMode, true);
    }
  }
  
  /**
   * Per-control setters: each shows or hides one toolbar button or field through the controller.
   */
  public void setSaveAsFileButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setSaveAsFileButtonVisible(aVisible);
    }   
  }
  
  public void setPrintButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setPrintButtonVisible(aVisible);
    }
  }
  
  public void setSearchButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setSearchButtonVisible(aVisible);
    }
  }
  
  public void setShowHideUtilityPaneButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setShowHideUtilityPaneButtonVisible(aVisible);   
    }
  }
  
  public void setFirstPageButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setFirstPageButtonVisible(aVisible);   
    } 
  }
  
  public void setPreviousPageButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setPreviousPageButtonVisible(aVisible);
    } 
  }
  
  public void setNextPageButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setNextPageButtonVisible(aVisible);
    } 
  }
  
  public void setLastPageButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setLastPageButtonVisible(aVisible);
    } 
  }
  
  public void setCurrentPageNumberVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setCurrentPageNumberVisible(aVisible);  
    } 
  }
  
  public void setZoomInButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomInButtonVisible(aVisible); 
    } 
  }
  
  public void setZoomComboBoxVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomComboBoxVisible(aVisible); 
    } 
  }
  
  public void setZoomOutButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomOutButtonVisible(aVisible); 
    } 
  }
  
  public void setFitActualSizeButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setFitActualSizeButtonVisible(aVisible); 
    } 
  }
  
  public void setFitHeightButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setFitHeightButtonVisible(aVisible); 
    } 
  }
  
  public void setFitWidthButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setFitWidthButtonVisible(aVisible); 
    } 
  }
  
  public void setRotateRightButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setRotateRightButtonVisible(aVisible); 
    } 
  }
  
  public void setRotateLeftButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setRotateLeftButtonVisible(aVisible); 
    } 
  }
  
  public void setPanToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setPanToolButtonVisible(aVisible); 
    } 
  }
  
  public void setTextSelectToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setTextSelectToolButtonVisible(aVisible); 
    } 
  }
  
  public void setZoomInToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomInToolButtonVisible(aVisible); 
    } 
  }
  
  public void setZoomDynamicToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setZoomDynamicToolButtonVisible(aVisible); 
    } 
  }
  
  public void setSelectToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setSelectToolButtonVisible(aVisible); 
    } 
  }
  
  public void setHighlightAnnotationToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setHighlightAnnotationToolButtonVisible(aVisible); 
    } 
  }
  
  public void setTextAnnotationToolButtonVisible(final boolean aVisible)
  {
    if (!isRunningInVisualEditor())
    {
      fVController.setTextAnnotationToolButtonVisible(aVisible); 
    } 
  }
  
  /**
   * Any value of the property, even an empty one, counts as the visual editor.
   */
  private static boolean isRunningInVisualEditor()
  {
    return System.getProperty(PROXY_VM_SERVER_NAME) != null;
  }
  
  /**
   * Names the first fNumOfToolbarGroups children of the complete toolbar; with 3, they become
   * toolBarGroup0 to toolBarGroup2. A count larger than the number of children makes getComponent
   * throw ArrayIndexOutOfBoundsException.
   */
  private void setNameToolbarGroups()
  {
    for (int i = 0; i < fNumOfToolbarGroups; i++)
    {
      fVController.getCompleteToolBar().getComponent(i).setName(TOOL_BAR_GROUP_NAME + i);
    }
  }
  
  /**
   * Called from the controller's item listener: stores the mode locally, so the next openDocument
   * reapplies it, and reports it under the "fitMode" state key.
   */
  private void updateFitMode(int aFitMode)
  {
    fFitMode = aFitMode;
    updateStateULC("fitMode", fFitMode);
  }
  
  /**
   * Sets the menu on the status panel, its children and their children; components nested deeper
   * keep their own menu. Every child at both levels must be a JComponent, or the cast throws
   * ClassCastException.
   */
  private void setPopupMenuForStatusPanel(JPopupMenu aJPopupMenu)
  {
    fVController.getStatusPanel().setComponentPopupMenu(aJPopupMenu);
    Component[] statusPanels = fVController.getStatusPanel().getComponents();
    
    // first nesting level
    for (Component statusPanel : statusPanels)
    {
      JComponent panel = (JComponent) statusPanel;
      panel.setComponentPopupMenu(aJPopupMenu);
      
      // second nesting level
      for (int j = 0; j < panel.getComponentCount(); j++)
      {
        ((JComponent) panel.getComponent(j)).setComponentPopupMenu(aJPopupMenu);
      }
    }
  }

  /**
   * Same two-level walk over the toolbar groups and their buttons and separators; null clears the
   * menu at each level.
   */
  private void setPopupMenuForToolbar(JPopupMenu aJPopupMenu)
  {
    fVController.getCompleteToolBar().setComponentPopupMenu(aJPopupMenu);
    Component[] toolbars = fVController.getCompleteToolBar().getComponents();
    
    // first nesting level
    for (Component toolbar : toolbars)
    {
      ((JComponent)toolbar).setComponentPopupMenu(aJPopupMenu);
      Component[] buttonAndSeparators = ((JComponent)toolbar).getComponents();
      
      // second nesting level
      for (Component buttonAndSeparator : buttonAndSeparators)
      {
        ((JComponent)buttonAndSeparator).setComponentPopupMenu(aJPopupMenu);
      }
    }
  }

  /**
   * With no document rendered yet the view is null and nothing is set; the timer in openDocument
   * covers that case.
   */
  private void setPopupMenuForDocumentView(JPopupMenu aJPopupMenu)
  {
    DocumentViewControllerImpl documentViewController = (DocumentViewControllerImpl)fVController.getDocumentViewController();
    AbstractDocumentView documentView = (AbstractDocumentView) documentViewController.getDocumentView();
    if (documentView != null)
    {
      documentView.setComponentPopupMenu(aJPopupMenu);
    }
  }
  
  /**
   * Expects at least two values, width then height in millimetres; findMedia picks the closest
   * standard size, e.g. {210, 297} gives ISO A4.
   */
  public void setDefaultMediaSize(float[] aPaperSizeInMillimeters)
  {
    if ( !isRunningInVisualEditor() )
    {
      MediaSizeName sizeName = MediaSize.findMedia(aPaperSizeInMillimeters[0], aPaperSizeInMillimeters[1], MediaSize.MM);
      fVController.setDefaultMediaSize(sizeName);
    }
  }
  
  @Override
  public void dispose()
  {
    super.dispose();

    // Stops a document timer that may still be polling, so the task no longer reads fVController
    // after it is nulled below.
    if (timer != null)
    {
      timer.cancel();
    }
    if(fVController != null)
    {
      fVController.dispose();
      // Set to null so that a second dispose skips releasing the controller again.
      fVController = null;
    }
  }
}
