/*
 * Copies the fields of the runtime log entry held by the dumper context into that context as
 * labelled values, one value per entry field.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.error.dumpler.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;

import java.util.Objects;

class RuntimeLogEntryDumper implements Dumper
{
  @Override
  public String name()
  {
    return "Runtime Log Entry";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    var log = ctx.runtimeLog();
    // With no runtime log in the context, nothing is written.
    if (log == null)
    {
      return;
    }
    // The cast expects the context's log to be a RuntimeLogEntry; any other type throws
    // ClassCastException here.
    var logEntry = (RuntimeLogEntry)log;
    ctx.value("Timestamp", logEntry.getTimestamp());
    ctx.value("Category", logEntry.getCategory());
    // Objects.toString turns a null level into the text "null" instead of failing.
    ctx.value("Level", Objects.toString(logEntry.getLevel()));
    ctx.value("Message", logEntry.getMessage());
    ctx.value("MoreInfo", logEntry.getMoreInfo());
    ctx.value("ProcessElement", logEntry.getProcessElement());
    ctx.value("ProcessElement (User Readable)", logEntry.getUserReadableProcessElement());
    ctx.value("Project", logEntry.getProjectName());
    ctx.value("Request", logEntry.getRequest());
    ctx.value("UserDialogId", logEntry.getUserDialogId());
  }
}
