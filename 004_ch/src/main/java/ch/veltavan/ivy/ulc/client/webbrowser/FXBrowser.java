/*
 * Embeds a JavaFX WebView in a Swing panel next to an ICEpdf viewer, and uses a CardLayout to show
 * one or the other depending on whether the new location looks like a PDF. Construction starts
 * building the scene on the JavaFX thread. A Swing timer polls fFinishFlag and adds the cards only
 * after that, so fEngine must exist before any public method that touches it runs. Location and
 * history changes register this object with the session as a dirty data owner and fire
 * "locationChanged". flushDirtyData then pushes the url, contentSet and navigation state, while
 * fInFlushDirtyData keeps the listeners quiet. Navigation, content and script calls are posted
 * with Platform.runLater, and page alerts, confirms and prompts go through ModalDialogHandler.
 */
package ch.veltavan.ivy.ulc.client.webbrowser;

import com.solvozo.base.client.IDirtyDataOwner;
import com.solvozo.base.shared.internal.ArrayUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.icepdf.core.pobjects.actions.Action;
import org.icepdf.core.pobjects.actions.URIAction;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.LinkAnnotation;
import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.w3c.dom.Document;

@SuppressWarnings("nls")
public class FXBrowser extends JPanel implements IWebBrowser, IDirtyDataOwner
{
  /**
   * Card names under which the PDF viewer and the JavaFX panel are registered in fCardPane; every
   * show() call must use the same strings.
   */
  private static final String CARD_ID_PDF = "PDF";
  private static final String CARD_ID_BROWSER = "BROWSER";

  /**
   * Created eagerly because constructing a JFXPanel starts the JavaFX runtime, which the
   * Platform.runLater call in createScene relies on.
   */
  private final JFXPanel fJFXPanel = new JFXPanel();
  /**
   * Assigned only on the JavaFX thread inside createScene and null until then; getUrl, back,
   * forward and the navigation checks dereference it directly.
   */
  private WebEngine fEngine;
  /**
   * Parent window for every page dialog, looked up once when the timer installs the cards.
   */
  private Window fWindow;

  private final JPanel fCardPane = new JPanel();
  private CardLayout fCardLayout;

  private SwingController fPdfController;
  private JPanel fPdfViewerPanel;

  /**
   * Set on the JavaFX thread after the scene is attached and polled by fTimer on the Swing thread.
   */
  private boolean fFinishFlag;
  private Timer fTimer;
  /**
   * Last string passed to setContent, with null stored as ""; getContent falls back to it when the
   * engine has no document element.
   */
  private String fContent;
  /**
   * True while the page came from setContent rather than a URL, which makes getUrl return null;
   * setUrl and the location and history listeners clear it.
   */
  private boolean fHasContentSet;
  private UIYWebBrowser fUIComponent;
  /**
   * True only inside flushDirtyData, so the location and history listeners do not re-register the
   * owner or fire events while state is pushed.
   */
  private boolean fInFlushDirtyData;
  /**
   * Set when the history index moves to an entry whose URL differs from the engine location; the
   * next getUrl reports that entry's URL and clears the flag.
   */
  private boolean fIsChangingHistory;

  /**
   * Creates a web browser with a custom UI.
   */
  public FXBrowser(UIYWebBrowser uiComponent)
  {
    // Clears the final modifier of the static allowRestrictedHeaders field in the JDK's internal
    // HTTP connection class and sets it to true; any exception from this reflection is ignored and
    // construction continues.
    try
    {
      Class<?> cl = Class.forName("sun.net.www.protocol.http.HttpURLConnection");
      Field field = cl.getDeclaredField("allowRestrictedHeaders");
      field.setAccessible(true);

      Field modifiersField = Field.class.getDeclaredField("modifiers");
      modifiersField.setAccessible(true);
      modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

      field.set(null, true);
    }
    catch (Exception e)
    {
    }

    // fUIComponent is assigned after initComponents, but the listeners created there read it only
    // when a location or history event fires.
    setLayout(new BorderLayout());
    initComponents();
    fUIComponent = uiComponent;
  }


  private void initComponents()
  {
    fCardLayout = new CardLayout();
    fCardPane.setLayout(fCardLayout);
    fPdfController = new SwingController();
    // Overriding buildCompleteToolBar to return null builds the viewer panel without a toolbar.
    SwingViewBuilder factory = new SwingViewBuilder(fPdfController)
    {
      public JToolBar buildCompleteToolBar(boolean embeddableComponent)
      {
        return null;
      }
    };
    fPdfViewerPanel = factory.buildViewerPanel();
    ComponentKeyBinding.install(fPdfController, fPdfViewerPanel);
    // Link clicks inside a PDF are routed back to loadURL through NewAnnotationCallback.
    fPdfController.getDocumentViewController().setAnnotationCallback(
            new NewAnnotationCallback(fPdfController.getDocumentViewController()));

    // createScene finishes asynchronously, so the timer checks every 100 ms until fFinishFlag is
    // set. Only then does it add the card pane and both cards, show the browser card and stop
    // itself; because it runs on the Swing thread, these component changes happen there.
    createScene();
    fTimer = new Timer(100, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (fFinishFlag)
        {
          add(fCardPane, BorderLayout.CENTER);
          fCardPane.add(fJFXPanel, CARD_ID_BROWSER);
          fCardPane.add(fPdfViewerPanel, CARD_ID_PDF);
          fCardLayout.show(fCardPane, CARD_ID_BROWSER);
          fWindow = SwingUtilities.getWindowAncestor(fCardPane);
          fTimer.stop();
        }
      }
    });
    fTimer.setRepeats(true);
    fTimer.start();

    final java.awt.KeyboardFocusManager kfm = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
    kfm.addKeyEventDispatcher(new KeyEventDispatcher()
    {
      public boolean dispatchKeyEvent(KeyEvent e)
      {
        // Returning false lets the event continue through normal dispatch after the key char has
        // been changed.
        if ((kfm.getFocusOwner() == fJFXPanel) && (e.getID() == KeyEvent.KEY_TYPED) && (e.getKeyChar() == '\n'))
        {
          // if the Enter key was hit while the JFXPanel has the focus
          // change the key char to the carriage return (0x0D)
          e.setKeyChar('\r');
        }

        return false;
      }
    });
  }

  private void createScene()
  {
    // WebView and WebEngine must be created and wired on the JavaFX application thread.
    Platform.runLater(new Runnable()
    {
      public void run()
      {
        WebView view = new WebView();
        fEngine = view.getEngine();
        fEngine.locationProperty().addListener(createLocationChangeListener());
        fEngine.getLoadWorker().exceptionProperty().addListener(createErrorLoadListener());
        fEngine.setOnAlert(createAlertHandler());
        fEngine.setConfirmHandler(createConfirmHandler());
        fEngine.setPromptHandler(createPromptHandler());
        fEngine.getHistory().currentIndexProperty().addListener(createHistoryChangeListener());

        fJFXPanel.setScene(new Scene(view));
        // Set last, so the timer never adds a JFXPanel whose scene is not yet attached.
        fFinishFlag = true;
      }

      // Handles back and forward moves through history. Example: the index moves from 2 to 1,
      // entry 1 is "a" and the location still reads "b", so the change is announced here. When the
      // URLs already match, the location listener does the announcing.
      private ChangeListener<Number> createHistoryChangeListener()
      {
        return new ChangeListener<Number>()
        {
          @Override
          public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue)
          {
            if (!fInFlushDirtyData)
            {
              List<WebHistory.Entry> entries = fEngine.getHistory().getEntries();
              String url = entries.get((Integer) newValue).getUrl();
              if (!fEngine.getLocation().equals(url))
              {
                fIsChangingHistory = true;
                fHasContentSet = false;
                fUIComponent.getSession().addDirtyDataOwner(FXBrowser.this);
                fUIComponent.fireEventULC2("webBrowser", "locationChanged", ArrayUtilities.EMPTY_OBJECT_ARRAY);
              }
            }
          }
        };
      }
      
      // Runs on the JavaFX thread and blocks until the dialog closes; the return value is the
      // typed text, or null if the user did not confirm.
      private Callback<PromptData, String> createPromptHandler()
      {
        return new Callback<PromptData, String>()
        {
          @Override
          public String call(PromptData data)
          {
            return ModalDialogHandler.showPromptDialog(fWindow, data.getMessage(), data.getDefaultValue());
          }
        };
      }

      private Callback<String, Boolean> createConfirmHandler()
      {
        return new Callback<String, Boolean>()
        {
          @Override
          public Boolean call(String message)
          {
            return ModalDialogHandler.showConfirmDialog(fWindow, message);
          }
        };
      }

      private EventHandler<WebEvent<String>> createAlertHandler()
      {
        return new EventHandler<WebEvent<String>>()
        {
          @Override
          public void handle(WebEvent<String> ev)
          {
            ModalDialogHandler.showMessageDialog(fWindow, ev.getData());
          }
        };
      }

      // Reacts only when the load worker is FAILED. It prints the location with the exception
      // message, or with "Unexpected error." when the new throwable is null.
      private ChangeListener<Throwable> createErrorLoadListener()
      {
        return new ChangeListener<Throwable>()
        {
          @Override
          public void changed(ObservableValue<? extends Throwable> o, Throwable old, final Throwable value)
          {
            if (fEngine.getLoadWorker().getState() == Worker.State.FAILED)
            {
              SwingUtilities.invokeLater(new Runnable()
              {
                @Override
                public void run()
                {
                  System.out.println((value != null)
                      ? (fEngine.getLocation() + "\n" + value.getMessage())
                      : (fEngine.getLocation() + "\nUnexpected error.")
                      );                  
                }
              });
            }            
          }
        };
      }

      // Outside flushDirtyData it clears the content flag, marks the object dirty and fires
      // "locationChanged". It always schedules LoadRunnable on the Swing thread to pick the card
      // for the new location.
      private ChangeListener<String> createLocationChangeListener()
      {
        return new ChangeListener<String>()
        {
          @Override
          public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue)
          {
            System.out.println("locationChanged:" + newValue);
            if (!fInFlushDirtyData)
            {
              fHasContentSet = false;
              fUIComponent.getSession().addDirtyDataOwner(FXBrowser.this);
              fUIComponent.fireEventULC2("webBrowser", "locationChanged", ArrayUtilities.EMPTY_OBJECT_ARRAY);
            }
            SwingUtilities.invokeLater(new LoadRunnable(newValue));
          }
        };
      }

    });
  }
  
  /**
   * Chooses the visible card for one location on the Swing thread. The content-type probe in
   * isPDFDocument also runs there.
   */
  private final class LoadRunnable implements Runnable {
    private String fURLPdf;

    public LoadRunnable(String url)
    {
      fURLPdf = url;
    }

    public void run()
    {
      // The ".pdf" suffix test is case-sensitive, so other spellings fall back to the content-type
      // probe.
      if (fURLPdf.endsWith(".pdf") || isPDFDocument())
      {
        fCardLayout.show(fCardPane, CARD_ID_PDF);
        try
        {
          // A malformed URL is ignored; the PDF card has already been shown at that point.
          fPdfController.openDocument(new URL(fURLPdf));
        }
        catch (MalformedURLException e)
        {
        }
      }
      else
      {
        // CardLayout hides every card except the current one, so an invisible JFXPanel means the
        // PDF card is showing.
        if (!fJFXPanel.isVisible())
        {
          fCardLayout.show(fCardPane, CARD_ID_BROWSER);
        }
      }
    }
  }

  @Override
  public void setUrl(String url)
  {
    // Cleared before loading so getUrl reports the engine location again instead of null.
    fHasContentSet = false;
    loadURL(url);
  }

  public void loadURL(final String url)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        String tmp = toURL(url);
        if (tmp == null)
        {
          tmp = toURL("http://" + url);
        }
        fEngine.load(tmp);
      }
    });
  }

  /**
   * Returns the normalized external form of the URL, or null when java.net.URL rejects the string.
   */
  private static String toURL(String url)
  {
    try
    {
      return new URL(url).toExternalForm();
    }
    catch (MalformedURLException exception)
    {
      return null;
    }
  }

  /**
   * Returns null while manual content is shown. After a pending history change it returns the
   * current history entry once and clears the flag; otherwise it returns the engine location.
   */
  @Override
  public String getUrl()
  {
    if (fHasContentSet)
    {
      return null;
    }
    if (!fEngine.getHistory().getEntries().isEmpty() && fIsChangingHistory)
    {
      fIsChangingHistory = false;
      List<WebHistory.Entry> entries = fEngine.getHistory().getEntries();
      return entries.get(fEngine.getHistory().getCurrentIndex()).getUrl();
    }
    return fEngine.getLocation();
  }

  /**
   * Passing null loads an empty page and leaves fHasContentSet false, so getUrl keeps reporting
   * the location.
   */
  @Override
  public void setContent(final String content)
  {
    fContent = (content == null) ? "" : content;
    fHasContentSet = content != null;
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        fEngine.loadContent(fContent);
      }
    });
  }

  /**
   * Returns only the text of the root element, without markup, when a document is loaded;
   * otherwise it returns the last string given to setContent.
   */
  @Override
  public String getContent()
  {
    Document document = fEngine.getDocument();
    if ((document != null) && (document.getDocumentElement() != null))
    {
      return document.getDocumentElement().getTextContent();
    }
    return fContent;
  }

  @Override
  public void stop()
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        fEngine.getLoadWorker().cancel();
      }
    });
  }

  @Override
  public void refresh()
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        fEngine.reload();
      }
    });
  }

  /**
   * The index is checked on the JavaFX thread when the runnable runs; at index 0 nothing happens.
   */
  @Override
  public void back()
  {
    final WebHistory history = fEngine.getHistory();
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (history.getCurrentIndex() > 0)
        {
          history.go(-1);
        }
      }
    });
  }

  /**
   * With three entries, index 2 is the last one, so the call does nothing; go(1) runs only below
   * size - 1.
   */
  @Override
  public void forward()
  {
    final WebHistory history = fEngine.getHistory();
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (history.getCurrentIndex() < (history.getEntries().size() - 1))
        {
          history.go(1);
        }
      }
    });
  }

  /**
   * Uses the same conditions as back and forward, so the reported state matches what those calls
   * would do.
   */
  @Override
  public boolean isBackNavigationEnabled()
  {
    return fEngine.getHistory().getCurrentIndex() > 0;
  }

  @Override
  public boolean isForwardNavigationEnabled()
  {
    final WebHistory history = fEngine.getHistory();
    return history.getCurrentIndex() < (history.getEntries().size() - 1);
  }

  /**
   * If the last load SUCCEEDED, the script runs at once. Otherwise a one-shot listener waits for
   * the next SUCCEEDED state, runs the script and removes itself. In both cases the id and the
   * result's string form, or null, are sent back through invokeULC.
   */
  @Override
  public void executeJavaScript(final int javaScriptId, final String javaScriptCode)
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public void run()
      {
        if (fEngine.getLoadWorker().getState() == Worker.State.SUCCEEDED)
        {
          Object result = fEngine.executeScript(javaScriptCode);
          if (fUIComponent != null)
          {
            fUIComponent.invokeULC(1, "dispatchJavaScriptResult", new Object[] { javaScriptId, result != null ? result.toString() : null });
          }
        }
        else
        {
          fEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>()
          {
            @Override
            public void changed(ObservableValue<? extends Worker.State> observableValue, Worker.State oldState, Worker.State newState)
            {
              if (newState == Worker.State.SUCCEEDED)
              {
                Object result = fEngine.executeScript(javaScriptCode);
                if (fUIComponent != null)
                {
                  fUIComponent.invokeULC(1, "dispatchJavaScriptResult", new Object[] { javaScriptId, result != null ? result.toString() : null });
                }
                fEngine.getLoadWorker().stateProperty().removeListener(this);
              }
            }
          });
        }
      }
    });
  }

  /**
   * getUrl runs first and may clear fIsChangingHistory. The finally block resets fInFlushDirtyData
   * even if an update throws.
   */
  @Override
  public void flushDirtyData()
  {
    try
    {
      fInFlushDirtyData = true;
      fUIComponent.updateStateULC2("url", getUrl());
      fUIComponent.updateStateULC2("contentSet", fHasContentSet);
      fUIComponent.updateStateULC2("backEnabled", isBackNavigationEnabled());
      fUIComponent.updateStateULC2("forwardEnabled", isForwardNavigationEnabled());
    }
    finally
    {
      fInFlushDirtyData = false;
    }
  }
  
  /**
   * A document with a doctype is taken as HTML. Otherwise it opens a connection to the location
   * and requires the content type to equal "application/pdf" exactly, so "application/pdf;
   * charset=x" does not match. Any exception yields false, and HTTP connections are disconnected
   * in the finally block.
   */
  private boolean isPDFDocument()
  {
    boolean result = false;
    // If document is loaded in FXEngine, it's most probable not a PDF
    if (fEngine.getDocument() != null && fEngine.getDocument().getDoctype() != null)
    {
      result = false;
    }
    else
    {
      try
      {
        URL locationUrl = new URL(fEngine.getLocation());
        URLConnection openConnection = locationUrl.openConnection();
        try
        {
          result = "application/pdf".equals(openConnection.getContentType());
        }
        finally
        {
          if (openConnection instanceof HttpURLConnection)
          {
            ((HttpURLConnection) openConnection).disconnect();
          }
        }
      }
      catch (Exception e)
      {
        // Doesn't matter
      }
    }
    return result;
  }
  
  /**
   * Only link annotations carrying a URI action are handled, by loading that URI in the browser.
   * The location listener then chooses the card, and every other annotation does nothing here.
   */
  private class NewAnnotationCallback extends MyAnnotationCallback
  {
    public NewAnnotationCallback(DocumentViewController documentViewController)
    {
      super(documentViewController);
    }

    public void processAnnotationAction(Annotation annotation)
    {
      if (annotation instanceof LinkAnnotation)
      {
        LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
        Action action = linkAnnotation.getAction();
        if ((action != null) && (action instanceof URIAction))
        {
          loadURL(((URIAction) action).getURI());
        }
      }
    }
  }
}
