/*
 * Writes one runtime log entry as labelled lines for error dumps. The constructor gives the
 * section title, and dump prints the entry's fields through the AbstractDumper helpers.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.ivy.error.restricted.AbstractDumper;

import java.io.PrintWriter;

/**
 * Provides dump of a specific {@link RuntimeLogEntry}.
 */
class RuntimeLogEntryDumper extends AbstractDumper
{
  private final RuntimeLogEntry logEntry;

  /**
   * Creates new instance of {@link RuntimeLogEntryDumper}.
   */
  RuntimeLogEntryDumper(RuntimeLogEntry logEntry)
  {
    super("Runtime Log Entry");
    this.logEntry = logEntry;
  }

  /**
   * @see ch.veltavan.ivy.error.restricted.AbstractDumper#dump(PrintWriter)
   */
  @Override
  public void dump(PrintWriter pw)
  {
    // Ten labelled values in a fixed order. The process element is shown both raw and converted to
    // a readable path, and the converted form falls back to the raw string. Missing request or
    // project values appear as empty strings, while a missing dialog id appears as null.
    dumpValue(pw, "Timestamp", logEntry.getTimestamp());
    dumpValue(pw, "Category", logEntry.getCategory());
    dumpValue(pw, "Level", logEntry.getLevel());
    dumpValue(pw, "Message", logEntry.getMessage());
    dumpValue(pw, "MoreInfo", logEntry.getMoreInfo());
    dumpValue(pw, "ProcessElement", logEntry.getProcessElement());
    dumpValue(pw, "ProcessElement (User Readable)", logEntry.getUserReadableProcessElement());
    dumpValue(pw, "Project", logEntry.getProjectName());
    dumpValue(pw, "Request", logEntry.getRequest());
    dumpValue(pw, "UserDialogId", logEntry.getUserDialogId());
  }
}
