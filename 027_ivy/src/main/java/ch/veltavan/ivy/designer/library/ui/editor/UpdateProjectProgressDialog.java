/*
 * Progress dialog for the forced project update that adds a read-only, scrollable log of m2e
 * entries below the progress area. Entries may arrive from the forked update thread. Each one is
 * handed to the UI thread and appended in a style chosen from its level: error lines are red and
 * bold, all others black and normal. An OK button that closes the dialog is created disabled and
 * is enabled by finishedRun once the operation is over.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.m2e.M2eLog;

import org.apache.log4j.Level;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateProjectProgressDialog extends ProgressMonitorDialog implements M2eLog.LogListener
{
  /**
   * Written only by appendToUiInUiThread, on the UI thread.
   */
  private StyledText log;
  private Button okButton;

  /**
   * Appearance for each log level, as an SWT system color constant and a font style.
   */
  private static enum Style
  {
    ERROR(SWT.COLOR_RED, SWT.BOLD),
    INFO(SWT.COLOR_BLACK, SWT.NORMAL);
    
    private final int color;
    private final int fontStyle;

    private Style(int color, int fontStyle)
    {
      this.color = color;
      this.fontStyle = fontStyle;
    }
    
    /**
     * Only a level equal to ERROR maps to the ERROR style; every other level, including FATAL or
     * null, maps to INFO.
     */
    static Style valueOf(Level logLevel)
    {
      if (Level.ERROR.equals(logLevel))
      {
        return Style.ERROR;
      }
      return Style.INFO;
    }
  }
  
  public UpdateProjectProgressDialog(Shell parent)
  {
    super(parent);
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }
  
  @Override
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Auto import required projects");
  }

  @Override
  protected Control createDialogArea(Composite composite)
  {
    super.createDialogArea(composite);
    Label label = new Label(composite, SWT.NONE);
    label.setText("Log:");
    // The label and the log each span two columns of the parent grid.
    GridDataFactory.fillDefaults().span(2, 1).applyTo(label);

    log = new StyledText(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
    // grab lets the log absorb extra space when the resizable dialog grows, and the 200 by 100
    // hint sets its preferred size.
    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(200, 100).applyTo(log);
    return composite;
  }

  @Override
  protected void finishedRun()
  {
    // This replaces the base handling: the nesting depth and cursors are reset, then OK is enabled
    // so the user can read the log before closing.
    decrementNestingDepth();
    clearCursors();
    okButton.setEnabled(true);
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // OK is the default button but stays disabled until the run finishes.
    okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    okButton.setEnabled(false);
    okButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> close()));
    // The base dialog's buttons are still added after OK.
    super.createButtonsForButtonBar(parent);
  }

  @Override
  public void log(final M2eLog.LogEntry entry)
  {
    // The append is routed through SwtRunnable so widget access happens on the UI thread,
    // whichever thread logged the entry.
    SwtRunnable.execNowOrAsync(() -> appendToUiInUiThread(entry));
  }

  private void appendToUiInUiThread(final M2eLog.LogEntry entry)
  {
    Style style = Style.valueOf(entry.level());
    // The old text length gives the start of the new range. For example, with 12 characters
    // present and the message "done", the range starts at 12 with length 5, including the newline.
    String oldText = log.getText();
    StyleRange[] styleRanges = log.getStyleRanges();
    String logMsg = entry.message() + "\n";
    log.append(logMsg);
    StyleRange styleRange = new StyleRange();
    styleRange.start = oldText.length();
    styleRange.length = logMsg.length();
    styleRange.fontStyle = style.fontStyle;
    styleRange.foreground = log.getDisplay().getSystemColor(style.color);
    // Earlier ranges are set again before the new range is added, so previous lines keep their
    // colors.
    log.setStyleRanges(styleRanges);
    log.setStyleRange(styleRange);
    // Scrolls so the newest line is at the top of the visible area.
    log.setTopIndex(log.getLineCount() - 1);
    log.update();
  }
}
