/*
 * Adds today's log files to an error dump, writing the tail of each file under its own title. If a
 * file cannot be read, its stack trace is printed into that file's section and the loop goes on to
 * the next file.
 */
package ch.veltavan.ivy.log.error.dumper.impl;

import ch.veltavan.ivy.error.dumper.Dumper;
import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.ivy.log.provider.LogFileRepository;
import ch.veltavan.util.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

public class LogFileDumper implements Dumper
{
  @Override
  public String name()
  {
    return "Log Files";
  }

  @Override
  public void dump(DumperContext ctx)
  {
    var logFiles = LogFileRepository.instance().byDate(LocalDate.now()).toList();
    if (logFiles.isEmpty())
    {
      ctx.print("No log files available!");
      return;
    }
    for (var logFile : logFiles)
    {
      ctx.title(logFile.name());
      try
      {
        dumpLogFile(ctx.pw(), logFile.path());
      }
      catch (IOException ex)
      {
        ex.printStackTrace(ctx.pw());
      }
    }
  }
  
  private void dumpLogFile(PrintWriter pw, Path logFile) throws IOException
  {
    try (var reader = new FileReader(logFile.toFile()))
    {
      var size = Files.size(logFile);
      
      // Keeps roughly the last 64 KiB. For example, a 100000-byte file gives a skip of 34464. A
      // smaller file gives a negative skip, so it is read from the start.
      var skip = size - 64*1024;
      if (skip >= 0)
      {
        reader.skip(skip);
      }
      
      try (var writer = new StringWriter())
      {
        reader.transferTo(writer);
        var content = writer.toString();
        content = StringUtil.crTolf(content);
        // The first line is dropped only when something was actually skipped. A file of exactly 64
        // KiB gives a skip of 0 and keeps its first line.
        var first = skip > 0;
        for (var line : content.split("\n"))
        {
          // because of the skip above the first line could be
          // incomplete, so it is discarded
          if (!first)
          {
            pw.println(line);
          }
          first = false;
        }
      }
    }
  }

}
