/*
 * Wraps the JDT stack-trace console viewer so it can be placed in any composite. Each viewer gets
 * a new console with its pattern-match listeners installed. The caller's SWT styles replace the
 * ones the superclass passes to createControl. setStackTrace swaps the console document's text.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceConsole;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceConsoleViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.ConsoleManager;

@SuppressWarnings("restriction")
public class EmbeddableJavaStackTraceConsoleViewer extends JavaStackTraceConsoleViewer
{
  private final JavaStackTraceConsole console;
  /**
   * The styles are stored here before the superclass constructor runs, because instance fields are
   * not assigned yet at that point. Being static, this field holds the styles of the most recently
   * constructed viewer.
   */
  private static int swtStyles;

  public EmbeddableJavaStackTraceConsoleViewer(Composite parent, int styles)
  {
    this(parent, createConsoleWithStyle(styles));
  }

  private static JavaStackTraceConsole createConsoleWithStyle(int styles)
  {
    swtStyles = styles;
    JavaStackTraceConsole console = new JavaStackTraceConsole();
    installPatternMatchListeners(console);
    return console;
  }

  private static void installPatternMatchListeners(TextConsole console)
  {
    // registers the pattern match listeners contributed for this console
    new ConsoleManager().createPatternMatchListeners(console);
  }

  private EmbeddableJavaStackTraceConsoleViewer(Composite parent, JavaStackTraceConsole console)
  {
    super(parent, console);
    this.console = console;
  }

  @Override
  protected void createControl(Composite parent, int styleToIgnore)
  {
    super.createControl(parent, swtStyles);
  }

  public void setStackTrace(String stackTrace)
  {
    getConsole().getDocument().set(stackTrace);
    refresh();
  }

  public JavaStackTraceConsole getConsole()
  {
    return console;
  }
}
