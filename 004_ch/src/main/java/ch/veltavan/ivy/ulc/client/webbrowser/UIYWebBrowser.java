/*
 * Picks the browser object behind this UI component: a FakeWebBrowser when the proxyvm.servername
 * property is present, an FXBrowser on a Mac running Java 7 or later, and otherwise a
 * BasicWebBrowser built on DJ Native Swing. BasicWebBrowser keeps track of whether the shown page
 * came from setContent or from navigation. Each location change registers it as a dirty data
 * owner, and flushDirtyData later pushes url, contentSet and navigation state through
 * updateStateULC. One static counter, shared by all instances, decides when the session cookie is
 * installed and when the native interface is closed and reopened.
 */
package ch.veltavan.ivy.ulc.client.webbrowser;

import ch.veltavan.ivy.richdialog.client.MacUtil;
import ch.veltavan.ivy.richdialog.client.RichApplicationLauncher;
import ch.veltavan.ivy.richdialog.client.UIManagerHelper;
import ch.veltavan.util.annotation.BugfixPatch;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NSPanelComponent;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserAdapter;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserNavigationEvent;

import com.solvozo.base.client.IDirtyDataOwner;
import com.solvozo.base.client.UIComponent;
import com.solvozo.base.shared.internal.ArrayUtilities;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public class UIYWebBrowser extends UIComponent
{
  private final static Logger LOGGER = LogManager.getLogger(ExternalWebBrowser.class.getName());
  /**
   * Counts BasicWebBrowser instances that are constructed or attached; it goes up in the
   * constructor or in addNotify, and down on the event thread after removeNotify.
   */
  private static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger();

  @Override
  protected Object createBasicObject(Object[] args) {
     // The visual editor check comes first, so the fake browser wins even on a Mac.
     if (isRunningInVisualEditor()) {
      // The client is running within the visual editor
      return new FakeWebBrowser();
    } else {
      if (MacUtil.isRunningInJava7JreOrLaterOnMac()) {
        // use the javafx browser on mac Jre7 or later
        return new FXBrowser(this);
      } else {
        // use the default DJ native swing browser
        return new BasicWebBrowser(evaluateBrowserInitOptions());
      }
    }  
  }

  private static boolean isRunningInVisualEditor()
  {
    // Only the presence of the property matters; its value is never read.
    return null != System.getProperty("proxyvm.servername");
  }

  private NSOption[] evaluateBrowserInitOptions()
  {
    List< NSOption> options = new ArrayList< NSOption>();
    // This option is always added, while constrainVisibility is added only when isWindowsOS is
    // true, giving an array of one or two options.
    options.add(NSPanelComponent.destroyOnFinalization());
    if (UIManagerHelper.isWindowsOS())
    {
      options.add(NSPanelComponent.constrainVisibility());
    }
    return options.toArray(new NSOption[options.size()]);
  }

  @SuppressWarnings("serial")
  public final class BasicWebBrowser extends JWebBrowser implements IWebBrowser, IDirtyDataOwner
  {
    private static final String NULL_URL = "about:blank";
    private static final String NULL_CONTENT = "";
    /**
     * True while the page shown was loaded by setContent with non-null content; getUrl and
     * getContent use it to decide which of them reports a value.
     */
    private boolean fContentSet;
    private boolean fInFlushDirtyData;
    /**
     * Set by setContent so that the locationChanged event it triggers does not clear fContentSet.
     */
    private boolean fContentSetQueued;
    /**
     * Records whether this instance is in INSTANCE_COUNTER, so increments and decrements stay
     * paired across repeated add and remove cycles.
     */
    private boolean fCounted;

    private BasicWebBrowser(NSOption... options)
    {
      super(options);
      INSTANCE_COUNTER.incrementAndGet();
      // Counting here means the first addNotify does not count this instance a second time.
      fCounted = true;

      if (!NativeInterface.isOpen())
      {
        NativeInterface.open();
      }
      // Runs after the increment, so the cookie is installed only when this is the single counted
      // instance: the first browser sees 1, and a second one created while the first is alive sees
      // 2 and skips it.
      setIvySession();
      setBarsVisible(false);
      addWebBrowserListener(new WebBrowserAdapter()
      {
        public void locationChanged(WebBrowserNavigationEvent e)
        {
          LOGGER.log(Level.FINEST, "locationChanged " + e.getNewResourceLocation());
          // Location events raised while flushDirtyData runs are ignored, so a flush cannot
          // re-register itself or fire a new event.
          if (!fInFlushDirtyData)
          {
            // Trace: setContent sets both flags, and the event that follows keeps fContentSet true
            // and clears the queued flag; a later link navigation finds the flag cleared and
            // resets fContentSet to false.
            if (!fContentSetQueued)
            {
              fContentSet = false;
            }
            fContentSetQueued = false;
            getSession().addDirtyDataOwner(BasicWebBrowser.this);
            fireEventULC("webBrowser", "locationChanged", ArrayUtilities.EMPTY_OBJECT_ARRAY);
          }
        }
      });
    }

    private void setIvySession()
    {
      int instanceCount = INSTANCE_COUNTER.get();
      if (instanceCount == 1 && !isRunningInVisualEditor())
      {
        if (RichApplicationLauncher.isLaunched())
        {
          String serverBaseUri = RichApplicationLauncher.getServerBaseUri().toASCIIString();
          String sessionCookie = RichApplicationLauncher.getSessionCokie();
          // The cookie is keyed on the server base URI in its ASCII form.
          setCookie(serverBaseUri, sessionCookie);
          LOGGER.log(Level.FINEST, "Installed session cookie in RBrowser on url " + serverBaseUri);
        }
      }
    }
    
    @Override
    public void addNotify()
    {
      // A browser re-added after removal counts again here.
      if (!fCounted)
      {
        fCounted = true;
        INSTANCE_COUNTER.incrementAndGet();
      }
      super.addNotify();
    }

    @Override
    public void removeNotify()
    {
      // Only the first removal after counting schedules cleanup, so the counter is never
      // decremented twice for one attach.
      if (fCounted)
      {
        fCounted = false;
        cleanupNativeInterface();
      }
      super.removeNotify();
    }

    private void cleanupNativeInterface()
    {
      // dispose the native peer later on the event thread, before the interface may be closed
      SwingUtilities.invokeLater(new Runnable() {
        
        @Override
        public void run()
        {
          disposeNativePeer();
          // The decrement runs later on the event thread, so an addNotify processed before this
          // runnable has already raised the count and keeps it above zero.
          int count = INSTANCE_COUNTER.decrementAndGet();
          // If this is the last running instance, close the native interface and
          // reopen it again; do not close it while a second instance is still running.
          if (count == 0)
          {
            // disposeNativePeer is called before the native interface is closed
            NativeInterface.close();
            NativeInterface.open();              
          }
        }
      });

    }
    
    /**
     * @see IWebBrowser#setUrl(java.lang.String)
     */
    @Override
    public void setUrl(String url)
    {
      fContentSet = false;
      // A null url navigates to the blank page, which getUrl then reports as null.
      navigate(url == null ? NULL_URL : url);
    }

    /**
     * @see IWebBrowser#getUrl()
     */
    @Override
    public String getUrl()
    {
      // Content set directly has no meaningful location, so null is returned; the blank page and
      // an empty location also map to null.
      if (fContentSet)
      {
        return null;
      }
      String url = getResourceLocation();
      if (NULL_URL.equals(url))
      {
        return null;
      }
      if (NULL_CONTENT.equals(url))
      {
        return null;
      }      
      return url;
    }

    /**
     * @see IWebBrowser#setContent(java.lang.String)
     */
    @Override
    public void setContent(String content)
    {
      fContentSetQueued = true;
      fContentSet = (content != null);
      // Null content loads an empty page and leaves fContentSet false, so getContent returns null
      // for it.
      setHTMLContent(content == null ? NULL_CONTENT : content);
    }

    /**
     * @see IWebBrowser#getContent()
     */
    @Override
    public String getContent()
    {
      if (!fContentSet)
      {
        return null;
      }
      String content = getHTMLContent();
      // An empty page is reported as null, the same as when no content was set.
      if (NULL_CONTENT.equals(content))
      {
        return null;
      }
      
      if (NULL_CONTENT.equals(content))
      {
        return null;
      }
      return content;
    }

    /**
     * @see IWebBrowser#stop()
     */
    @Override
    public void stop()
    {
      stopLoading();
    }

    /**
     * @see IWebBrowser#refresh()
     */
    @Override
    public void refresh()
    {
      reloadPage();
    }

    /**
     * @see IWebBrowser#back()
     */
    @Override
    public void back()
    {
      navigateBack();
    }

    /**
     * @see IWebBrowser#forward()
     */
    @Override
    public void forward()
    {
      navigateForward();
    }
    
    @Override
    public void executeJavaScript(int javaScriptId, String javaScriptCode)
    {
      Object result = executeJavascriptWithResult(javaScriptCode);
      // The result is sent back as a string, or null, together with the caller's id so the reply
      // can be matched to its request.
      invokeULC("dispatchJavaScriptResult", new Object[] {javaScriptId, result != null ? result.toString() : null});
    }    

    /**
     * @see com.solvozo.base.client.IDirtyDataOwner#flushDirtyData()
     */
    @Override
    public void flushDirtyData()
    {
      try
      {
        // The flag is cleared in finally, so an exception while reporting state does not leave the
        // location listener muted.
        fInFlushDirtyData = true;
        // getUrl applies its null rules here, so the reported url is null whenever content was set
        // directly.
        updateStateULC("url", getUrl());
        updateStateULC("contentSet", fContentSet);
        updateStateULC("backEnabled", isBackNavigationEnabled());
        updateStateULC("forwardEnabled", isForwardNavigationEnabled());
      }
      finally
      {
        fInFlushDirtyData = false;
      }
    }
    
    @Override
    @BugfixPatch(
            description="enable flag is not set on native component", 
            ivyIssue="22681", library="DJNativeSwing-SWT")
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      // The native component gets the same enabled state as this Swing component.
      getNativeComponent().setEnabled(enabled);
    }
  }
  
  /**
   * Public entry point that forwards unchanged to updateStateULC.
   */
  public void updateStateULC2(String stateName, Object value)
  {
    updateStateULC(stateName, value);
  }
  
  /**
   * Public entry point that forwards unchanged to fireEventULC.
   */
  public void fireEventULC2(String eventCategory, String listenerMethodName, Object[] eventArguments)
  {
    fireEventULC(eventCategory, listenerMethodName, eventArguments);
  }
}
