/*
 * Exposes a Java consumer to JavaScript in an SWT Browser under a name with a fixed prefix.
 * Callers do not get the function directly: create returns a progress listener, and every changed
 * or completed progress event constructs a new function instance, which binds the name again in
 * the browser. Calls from JavaScript pass their argument array to the consumer.
 */
package ch.veltavan.ivy.designer.casemap.ui.editor;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

public class CaseMapBrowserFunction extends BrowserFunction
{
  private static final String JS_FUNCTION_NAME_PREFIX = "__ivy__casemapui__";
  private final Consumer<Object[]> javaFunction;

  private CaseMapBrowserFunction(Browser browser, String jsFunctionName, Consumer<Object[]> javaFunction)
  {
    // JavaScript sees the prefixed name, e.g. "select" becomes "__ivy__casemapui__select".
    super(browser, JS_FUNCTION_NAME_PREFIX + jsFunctionName);
    this.javaFunction = javaFunction;
  }

  public static ProgressListener create(Browser browser, String jsFunctionName, Consumer<Object[]> javaFunction)
  {
    return new BrowserEventListener(browser, jsFunctionName, javaFunction);
  }

  @Override
  public Object function(Object[] arguments)
  {
    // Returns null, so the JavaScript caller gets no result value.
    this.javaFunction.accept(arguments);
    return null;
  }

  private static class BrowserEventListener implements ProgressListener
  {
    private final Supplier<CaseMapBrowserFunction> function;

    public BrowserEventListener(Browser browser, String jsFunctionName, Consumer<Object[]> javaFunction)
    {
      // Captures the arguments; each get constructs a new BrowserFunction, which SWT installs in
      // the browser in its constructor.
      function = () -> new CaseMapBrowserFunction(browser, jsFunctionName, javaFunction);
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
      function.get();
    }
  }

}
