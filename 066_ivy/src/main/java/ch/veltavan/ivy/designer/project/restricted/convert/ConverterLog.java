/*
 * Records the progress of a project conversion in three places at once: a per-project Logger, a
 * workspace log file under the project's logs folder, and a styled text widget. start creates the
 * logger and the file and must run before any entry is written. Each public entry method (task,
 * error, message, warn) logs first and then calls append, which queues the widget update on the UI
 * thread and writes one line to the file directly. createUi must have built the widget before
 * queued updates run, and getLogFiles collects every file created since the last clear.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

class ConverterLog implements IIvyProjectConverterLog
{
  private static final String LOG_FILE_DIR = "logs";
  private static final String LOG_FILE_HEADER_PATTERN =
          """
          # Conversion log for project ''{0}''
          # {1}
          # Using Axon Ivy Designer version {2}
          # Created on {3}
          """;
  private static final String LOG_FILE_ENTRY_PATTERN = "{0} : {1} : {2}\n";

  /**
   * Each level carries the padded label written to the file, the system colour and font style used
   * in the widget, and the separator put before the message there; NEW_TASK uses a blank line to
   * set tasks apart.
   */
  private enum Level
  {
    ERROR("Error    ", SWT.COLOR_RED, SWT.BOLD, "\n"),
    WARN("Warning  ", SWT.COLOR_DARK_YELLOW, SWT.BOLD, "\n"),
    INFO("Info     ", SWT.COLOR_BLACK, SWT.NORMAL, "\n"),
    NEW_TASK("New Task ", SWT.COLOR_DARK_GREEN, SWT.BOLD, "\n\n");

    private final String level;
    private final int color;
    private final int fontStyle;
    private final String prefix;

    Level(String level, int color, int fontStyle, String prefix)
    {
      this.level = level;
      this.color = color;
      this.fontStyle = fontStyle;
      this.prefix = prefix;
    }

    /**
     * The padded label is what MessageFormat prints in the level column of file entries; all four
     * labels are nine characters wide, so the message column lines up.
     */
    @Override
    public String toString()
    {
      return this.level;
    }

    /**
     * Used only for the widget: the separator goes in front, so an INFO message Done becomes a
     * newline followed by Done.
     */
    String format(String msg)
    {
      return prefix + msg;
    }
  }

  private static final StyleRange[] NO_STYLES = new StyleRange[0];

  private StyledText ui;
  private Logger logger;
  private IFile logFile;
  private final List<IFile> logFiles = new ArrayList<>();

  /**
   * The logger must exist before createLogFile, whose failure path reports through it; the
   * location message is written only when the file was created.
   */
  void start(IvyProjectConverter converter)
  {
    logger = Logger.getLogger("IvyProjectConverterLogger."+converter.getProject().getName());
    createLogFile(converter);
    task("Converting project "+converter.getProject().getName()+".");
    if (logFile != null)
    {
      message("Log is stored in '"+logFile.getProjectRelativePath()+"'");
    }
  }

  List<IFile> getLogFiles()
  {
    return logFiles;
  }

  private void createLogFile(IvyProjectConverter converter)
  {
    try
    {
      // Refreshing first makes exists() reflect folders created outside the workspace, so create
      // is not called for a folder already on disk.
      IFolder logFolder = converter.getProject().getProject().getFolder(LOG_FILE_DIR);
      logFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
      if (!logFolder.exists())
      {
        logFolder.create(false, true, null);
      }
      logFile = logFolder.getFile(converter.getLogFileName());
      // The doubled quotes in the header pattern are MessageFormat's escape and print literal
      // quotes around the project name.
      String startMsg = MessageFormat.format(LOG_FILE_HEADER_PATTERN,
              converter.getProject().getName(),
              converter.getDescription(),
              designerVersion(),
              formatDate(new Date()));

      try (ByteArrayInputStream is = new ByteArrayInputStream(startMsg.getBytes(StandardCharsets.UTF_8)))
      {
        // A log from an earlier run with the same name is overwritten and starts afresh with the
        // header.
        if (logFile.exists())
        {
          logFile.setContents(is, true, false, null);
        }
        else
        {
          logFile.create(is, true, null);
        }
      }

      logFiles.add(logFile);
    }
    catch (Exception ex)
    {
      // With logFile null, later entries go only to the logger and the widget.
      logFile = null;
      String msg = "Could not create conversion log file (see error log for more information)";
      logger.error(msg, ex);
      error(msg);
    }
  }

  @Override
  public void task(String taskDescription)
  {
    logger.info(taskDescription);
    append(Level.NEW_TASK, taskDescription);
  }

  @Override
  public void error(String error)
  {
    logger.error(error);
    append(Level.ERROR, error);
  }

  @Override
  public void error(String error, Throwable th)
  {
    error(error);
    if (th != null)
    {
      error(ExceptionUtils.getStackTrace(th));
    }
  }

  @Override
  public void message(String message)
  {
    logger.info(message);
    append(Level.INFO, message);
  }

  @Override
  public void warn(String warning)
  {
    logger.warn(warning);
    append(Level.WARN, warning);
  }

  /**
   * The widget update is only queued, so it can appear after the file line has been written.
   */
  private void append(Level level, String msg)
  {
    appendToUi(level, msg);
    appendToFile(level, msg);
  }
  
  private void appendToFile(Level level, String msg)
  {
    try
    {
      if (logFile != null)
      {
        // Newlines become spaces so each entry, even a stack trace, stays on one line; msg is
        // passed as an argument rather than as the pattern, so braces in it are kept as is.
        String logMsg = MessageFormat.format(LOG_FILE_ENTRY_PATTERN, formatDate(new Date()), level, msg.replace('\n', ' '));
        try (ByteArrayInputStream is = new ByteArrayInputStream(logMsg.getBytes(StandardCharsets.UTF_8)))
        {
          logFile.appendContents(is, true, false, null);
        }
      }
    }
    catch (Exception ex)
    {
      // Append failures go only to the logger, so one failed write does not stop the conversion.
      logger.error("Could not append to log file", ex);
    }
  }

  void createUi(Composite parent)
  {
    ui = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    Font textFont = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(JFaceResources.TEXT_FONT);
    if (textFont != null)
    {
      ui.setFont(textFont);
    }
    ui.setLayoutData(new GridData(GridData.FILL_BOTH));
  }

  /**
   * Only the widget and the collected file list are reset; logFile keeps pointing at the last
   * file.
   */
  void clear()
  {
    ui.setText("");
    ui.setStyleRanges(NO_STYLES);
    logFiles.clear();
  }

  String getText()
  {
    return ui.getText();
  }

  private void appendToUi(Level level, String msg)
  {
    SwtRunnable.execAsync(() -> appendToUiInUiThread(level, msg));
  }

  private void appendToUiInUiThread(Level level, String msg)
  {
    // Example: with 20 characters already shown, an INFO message Done appends a newline plus Done,
    // so the new range starts at 20 with length 5.
    String oldText = ui.getText();
    StyleRange[] styleRanges = ui.getStyleRanges();
    String logMsg = level.format(msg);
    ui.append(logMsg);
    StyleRange styleRange = new StyleRange();
    styleRange.start = oldText.length();
    styleRange.length = logMsg.length();
    styleRange.fontStyle = level.fontStyle;
    styleRange.foreground = ui.getDisplay().getSystemColor(level.color);

    ui.setStyleRanges(styleRanges); // remove redraw (kind of dirty hack)
    ui.setStyleRange(styleRange); // force redraw of new styleRange (kind of dirty hack)

    // Scrolls so the last line stays in view.
    ui.setTopIndex(ui.getLineCount()-1);
  }

  private String designerVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3, 1);
  }

  /**
   * A new formatter per call, because SimpleDateFormat is not thread-safe and entries are written
   * from whatever thread calls the log.
   */
  private static String formatDate(Date date)
  {
    return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
  }

}
