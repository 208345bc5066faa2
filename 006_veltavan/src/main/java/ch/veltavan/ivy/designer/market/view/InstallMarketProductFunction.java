/*
 * Gives pages in an SWT Browser a JavaScript function named install that takes a product.json URI
 * and runs ProductInstaller on it. addTo returns a ProgressListener that creates a new function
 * instance on every progress change and on completion; the caller must add that listener to the
 * browser itself. Errors in URI conversion and in installation are shown in a bug dialog.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.net.URI;
import java.util.function.Supplier;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class InstallMarketProductFunction extends BrowserFunction
{
  private static final String JAVASCRIPT_CALLBACK = "install";

  private InstallMarketProductFunction(Browser browser)
  {
    super(browser, JAVASCRIPT_CALLBACK);
  }

  public static ProgressListener addTo(Browser browser)
  {
    return new InstallListener(browser);
  }

  @Override
  public Object function(Object[] arguments)
  {
    try
    {
      URI productJson = toProductJsonUri(arguments);
      // Only URI conversion errors are caught here; installation errors are handled in exec.
      SwtRunnable.execAsync(() -> exec(productJson));
    }
    catch (RuntimeException ex)
    {
      SwtCommonDialogs.openBugDialog(ex);
    }
    return null;
  }

  private void exec(URI productJson)
  {
    try
    {
      new ProductInstaller(getBrowser().getShell()).install(productJson);
    }
    catch (Exception ex)
    {
      SwtCommonDialogs.openBugDialog(ex);
    }
  }

  private URI toProductJsonUri(Object[] arguments)
  {
    if (arguments.length == 0)
    {
      throw new IllegalArgumentException("Wrong number of arguments");
    }
    // Only the first argument is used, through toString; a malformed URI throws
    // IllegalArgumentException, which function catches.
    return URI.create(arguments[0].toString());
  }

  private static class InstallListener implements ProgressListener
  {
    private final Supplier<InstallMarketProductFunction> function;

    public InstallListener(Browser browser)
    {
      // Each get() constructs a new function on the browser, which registers it under the install
      // name.
      this.function = () -> new InstallMarketProductFunction(browser);
    }

    @Override
    public void changed(ProgressEvent event)
    {
      newEvent();
    }

    @Override
    public void completed(ProgressEvent event)
    {
      newEvent();
    }

    private void newEvent()
    {
      // The created instance is not kept.
      function.get();
    }
  }
}
