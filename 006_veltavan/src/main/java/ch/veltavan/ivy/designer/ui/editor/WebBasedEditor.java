/*
 * Embeds a browser control in an editor part and points it at a URL built from a per-file context,
 * choosing dark or light by the theme background and passing the data model's read-only flag. init
 * must run before createPartControl, because it stores the context and the immutable flag that
 * setupBrowser reads to build the URL. createPartControl makes a one-column grid root, creates the
 * browser through createBrowser, and then hands it to setupBrowser. After each completed page
 * load, installBrowserFunctions adds the key binding function to the page.
 */
package ch.veltavan.ivy.designer.ui.editor;

import ch.veltavan.ivy.designer.ui.lsp.editor.FileEditorContext;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.swt.theme.SwtThemeUtil;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("restriction")
public abstract class WebBasedEditor<C extends FileContextProvider> extends AbstractResourceDataModelEditor
    implements BrowserBasedEditor
{
  private Composite root;
  private Browser browser;
  /**
   * Copied from the data model in init; it only feeds the browser URL in setupBrowser.
   */
  private boolean immutable;
  private FileEditorContext<C> context;

  /**
   * Edge browser which keeps some keyboard shortcuts, like e.g. DEL, working on Windows
   * and ignores focus requests that come from Decorations.restoreFocus on Windows.
   */
  private static final class EdgeShortcutBrowser extends Browser
  {
    /**
     * Requests an Edge browser; if that cannot be created, SWT throws SWTError, which
     * createBrowser catches.
     */
    public EdgeShortcutBrowser(Composite parent)
    {
      super(parent, SWT.EDGE | 16);
    }

    /**
     * Keys whose KeyDown events are forced through on Windows even when a listener vetoes them.
     */
    private static final Set<Integer> SHORTCUT_KEYS = Set.of((int) SWT.DEL);

    @Override
    public void notifyListeners(int eventType, Event event)
    {
      // pretend that all those shortcut events are intercepted
      super.notifyListeners(eventType, event);
      // The check runs after the listeners have run, so on Windows a DEL KeyDown leaves here with
      // doit set to true whatever they decided.
      if (Platform.OS.isWindows() && eventType == SWT.KeyDown && SHORTCUT_KEYS.contains(event.keyCode))
      {
        event.doit = true;
      }
    }

    /**
     * SWT throws on subclasses of its widgets unless checkSubclass is overridden, so the
     * constructor needs this empty version.
     */
    @Override 
    protected void checkSubclass()
    {
      // Nothing needs to be done here
    }

    @SuppressWarnings("cast")
    @Override
    public boolean setFocus()
    {
      // On Windows, a focus request made while Decorations.restoreFocus is on the call stack
      // returns false and the browser keeps its focus state.
      if (shouldNotSetFocus())
      {
        return false;
      }
      return super.setFocus();
    }

    private boolean shouldNotSetFocus()
    {
      if (!Platform.OS.isWindows())
      {
        return false;
      }

      return isCalledFromDecorationsMethodRestoreFocus();
    }


    /**
     * Walks the current thread's stack and stops at the first frame that is
     * Decorations.restoreFocus.
     */
    private Boolean isCalledFromDecorationsMethodRestoreFocus()
    {
      return StackWalker.getInstance().walk(frames ->
        frames.anyMatch(this::isDecorationsMethodRestoreFocus)
      );
    }

    private boolean isDecorationsMethodRestoreFocus(StackWalker.StackFrame frame)
    {
      if (frame.getClassName().equals(Decorations.class.getName()))
      {
        if ("restoreFocus".equals(frame.getMethodName()))
        {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public void doRefresh(Object hint)
  {
    // do nothing
  }

  @Override
  public void waitUntilReady()
  {
    // do nothing
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    // The data model is read only after super.init, and setupContext receives the same input that
    // init got.
    super.init(site, input);
    context = setupContext(input);
    var rdm = getDataModel();
    immutable = rdm.isImmutable();
  }

  protected abstract FileEditorContext<C> setupContext(IEditorInput input);

  @Override
  public void createPartControl(final Composite parent)
  {
    root = new Composite(parent, 16);
    root.setLayout(new GridLayout(1, true));
    root.setBackground(parent.getBackground());

    // createBrowser casts root's layout to GridLayout, so the layout must be set before this call.
    browser = createBrowser(root);
    setupBrowser(browser);
  }

  protected void setupBrowser(Browser browser)
  {
    // Clears the browser session data before the first page load.
    Browser.clearSessions();
    browser.refresh();
    // Runs again after every completed load, including the refreshes below, so the functions are
    // present on each new page.
    browser.addProgressListener(ProgressListener.completedAdapter(event ->
    {
      installBrowserFunctions();
    }));
    // The root background was copied from the parent, so the theme check follows the parent's
    // color.
    boolean dark = SwtThemeUtil.isDarkTheme(root.getBackground());
    var url = context.getBrowserUrl(dark, immutable);
    browser.setUrl(url);
    browser.refresh();
  }

  protected FileEditorContext<C> editorContext()
  {
    return context;
  }

  protected void installBrowserFunctions()
  {
    IvyChromiumKeyBindingFunction.install(getSite(), browser);
  }

  private Browser createBrowser(Composite parent)
  {
    marginFreeLayout(parent);
    Browser internalBrowser;
    try
    {
      internalBrowser = new EdgeShortcutBrowser(parent);
    }
    catch (SWTError e)
    {
      // On this fallback path, the parent's first child, if it has one, is disposed before a plain
      // Browser is created in its place.
      Control[] children = parent.getChildren();
      if(children.length > 0)
      {
        parent.getChildren()[0].dispose();
      }
      internalBrowser = new Browser(parent, 16);
    }
    internalBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return internalBrowser;
  }

  private static void marginFreeLayout(Composite root)
  {
    // Zero spacing and margins let the browser, which grabs all space, fill the root edge to edge.
    GridLayout grid = (GridLayout) root.getLayout();
    grid.horizontalSpacing = 0; // eclipse default: 5
    grid.verticalSpacing = 0; // eclipse default: 5
    grid.marginHeight = 0; // eclipse default: 5
    grid.marginWidth = 0; // eclipse default: 5
  }

  @Override
  public void setFocus()
  {
    browser.setFocus();
  }

  @Override
  public void dispose()
  {
    // browser stays null when createPartControl never ran, so dispose must allow for that.
    if (browser != null)
    {
      browser.dispose();
    }
    super.dispose();
  }

  protected IFile getEditorFile()
  {
    return getEditorFile(getEditorInput());
  }

  protected IFile getEditorFile(IEditorInput input)
  {
    // Non-file inputs give null, so callers must handle a missing file.
    if (input instanceof IFileEditorInput)
    {
      IFileEditorInput fileInput = (IFileEditorInput) input;
      return fileInput.getFile();
    }
    return null;
  }

}
