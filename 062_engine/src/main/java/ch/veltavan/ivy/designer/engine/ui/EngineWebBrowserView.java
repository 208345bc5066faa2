/*
 * Workbench view that hosts an embedded browser on the local engine and loads the engine's start
 * page when created. URLs arrive through setUrl and refreshStartPage, which run on the UI thread
 * and wait, or through the "url" part property. All of them go through setUrlInternal, which
 * reloads instead of navigating when the URL is already shown. The nested viewer adds a start page
 * button to the browser toolbar and drives the stop button's enabled state from load progress.
 * Navigating to a link with a showPid parameter also opens the linked process in the process
 * editor.
 */
package ch.veltavan.ivy.designer.engine.ui;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.engine.ui.browser.EdgeBrowserViewer;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.IBrowserViewerContainer;
import org.eclipse.ui.internal.browser.WebBrowserUtil;
import org.eclipse.ui.part.ViewPart;

public class EngineWebBrowserView extends ViewPart implements IBrowserViewerContainer
{
  public static final String ID = "ch.veltavan.ivy.designer.engine.ui.engineWebBrowserView";

  private EdgeBrowserViewer browserViewer;

  @Override
  public void createPartControl(Composite parent)
  {
    // The viewer must exist before the container and listener are set and the start page is
    // loaded, and setUrlInternal ignores calls made before this point.
    browserViewer = new IvyBrowserViewer(parent);
    browserViewer.setContainer(this);
    browserViewer.getBrowser().addLocationListener(new HtmlPidLinkToProcessEditorListener());
    setUrlInternal(getStartUrl());  
  }
  
  @Override
  public void setFocus()
  {
    browserViewer.setFocus();
  }
  
  public void setUrl(final String url)
  {
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        setUrlInternal(url);
      }
    }.syncExec();
  }
  
  /**
   * Refreshes the browser if it currently shows the start page.
   */
  public void refreshStartPage()
  {
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        String startUrl =getStartUrl();
        // A plain string compare, so only an exact match with getStartUrl, trailing slash
        // included, triggers the refresh.
        if (startUrl.equals(browserViewer.getURL()))
        {
          browserViewer.refresh();
        }
      }
    }.syncExec();
  }
  
  private void setUrlInternal(String url)
  {
    // A null url is ignored, as are calls made before createPartControl has built the viewer.
    if ((url == null) || (browserViewer == null))
    {
      return;
    }
    
    // Asking again for the URL already shown reloads the page instead of navigating to it.
    if (url.equals(browserViewer.getURL()))
    {
      browserViewer.refresh();          
    }
    else
    {
      browserViewer.setURL(url);          
    }
  }
  
  @Override
  public void setPartProperty(String key, String value)
  {
    if ("url".equals(key))
    {
      setUrlInternal(value);
    }
    else
    {
      super.setPartProperty(key, value);
    }
  }
  
  public static String getStartUrl()
  {
    return EngineUriResolver.instance().local().toString() + "/";
  }
  
  @Override
  public void dispose()
  {
    if (browserViewer != null)
    {
      // Detaches the container so the viewer no longer refers to this disposed view.
      browserViewer.setContainer(null);
    }
    super.dispose();
  }
  
  @Override
  public boolean close()
  {
    // Any failure while hiding reports false, meaning the view was not closed.
    try
    {
      getSite().getPage().hideView(this);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  @Override
  public IActionBars getActionBars()
  {
    return getViewSite().getActionBars();
  }

  @Override
  public void openInExternalBrowser(String url)
  {
    try
    {
      URL theURL = URI.create(url).toURL();
      IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
      support.getExternalBrowser().openURL(theURL);
    }
    catch (Exception ex)
    {
      // Shows an error message to the user, whereas EngineUIPlugin.openExternalUrl only logs.
      WebBrowserUtil.openError("Could not open url '" + url + "' in external browser"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  static class IvyBrowserViewer extends EdgeBrowserViewer
  {
    private final ToolBar toolBar;

    public IvyBrowserViewer(Composite parent)
    {
      super(parent, 6);
      
      busy.setVisible(false); // currently we do not support busy 
      busy.dispose(); // save some space

      // The toolbar is found through the back button's parent, so the extra button lands on the
      // same bar as the navigation items.
      toolBar = back.getParent();
      
      ToolItem ivyStartButton = new ToolItem(toolBar, SWT.NONE);
      ivyStartButton.setImage((Image)IconFactory.get().getIvyProject16());
      ivyStartButton.setToolTipText("Go to ivy start page");
      ivyStartButton.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
          setURL(getStartUrl());
        }
      });
      
      ToolItem stopButton = getStopButton();
      stopButton.addSelectionListener(new SelectionAdapter()
      {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
          // Clicking stop only disables the button here, and progress events enable it again on
          // the next load.
          setStopButtonEnabled(false);
        }
      });
      
      browser.addProgressListener(new ProgressListener()
      {
        @Override
        public void completed(ProgressEvent event)
        {
          // completed disables the button and changed enables it, so stop is active only while a
          // page is loading.
          setStopButtonEnabled(false);
        }
        
        @Override
        public void changed(ProgressEvent event)
        {
          setStopButtonEnabled(true);
        }
      });
    }

    final void setStopButtonEnabled(boolean enabled)
    {
      getStopButton().setEnabled(enabled);
    }

    private ToolItem getStopButton()
    {
      // Relies on the stop item sitting at index 2 of this toolbar, so adding or reordering items
      // before it would return a different item.
      return toolBar.getItem(2);
    }
  }

  private static class HtmlPidLinkToProcessEditorListener extends LocationAdapter
  {
    /**
     * Matches the whole location when it contains showPid= followed by a PID in PID_PATTERN form,
     * and group 1 holds that PID.
     */
    private static final Pattern PID_LINK_PATTERN = Pattern.compile(".*showPid=(" + PID.PID_PATTERN.pattern() + ").*");
    
    @Override
    public void changing(LocationEvent event)
    {
      String newLocation = event.location;
      Matcher pidMatcher = PID_LINK_PATTERN.matcher(newLocation);
      if (pidMatcher.matches())
      {
        PID linkedPid = PID.of(pidMatcher.group(1));

        IWorkbenchPage page = EclipseUiUtil.getActiveWorkbenchPage();
        // event.doit is left unchanged, so the browser still navigates to the link while the
        // editor opens.
        IProcessEditor.openProcessEditor(page, linkedPid);
      }
    }
  }
}
