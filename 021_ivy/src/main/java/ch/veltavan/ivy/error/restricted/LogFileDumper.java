/*
 * Writes the end of each of today's ivy log files into a dump, under one heading per file. dump
 * asks the log file repository for today's files, and dumpLogFile reads at most the last chunk of
 * each one and prints it line by line. If reading one file fails, its stack trace goes into the
 * output and the next file is still dumped.
 */
package ch.veltavan.ivy.error.restricted;

import ch.veltavan.ivy.log.provider.LogFile;
import ch.veltavan.ivy.log.provider.LogFileRepository;
import ch.veltavan.util.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

/**
 * Dump recent content of ivy log files
 * 
 * A maximum of {@value LOG_FILE_DUMP_CHUNK_SIZE} bytes
 * 
 */
public class LogFileDumper extends AbstractDumper
{
  /**
   * Upper limit for the tail read from each log file, 64 * 1024 = 65536; the size it is compared
   * with comes from Files.size, in bytes.
   */
  private static final int LOG_FILE_DUMP_CHUNK_SIZE = 64 * 1024;

  protected LogFileDumper()
  {
    super("Log Files");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    // Only the files the repository returns for the current local date are dumped; an empty list
    // prints a single notice line and nothing else.
    List<LogFile> logFiles = LogFileRepository.instance().byDate(LocalDate.now()).toList();
    if (logFiles.isEmpty())
    {
      pw.println("No log files available!");
      return;
    }
    for (LogFile logFile : logFiles)
    {
      dumpTitle(pw, logFile.name());
      try
      {
        dumpLogFile(pw, logFile.path());
      }
      catch (IOException ex)
      {
        // The failure is written into the same dump under this file's heading, so the loop goes on
        // with the remaining files.
        ex.printStackTrace(pw);
      }
    }
  }
  
  private void dumpLogFile(PrintWriter pw, Path logFile) throws IOException
  {
    try(var fr = new FileReader(logFile.toFile()))
    {
      var size = Files.size(logFile);
      // For a 100000-byte file, skip = 100000 - 65536 = 34464 and only the tail after it is read;
      // for a file of 65536 bytes or less, skip is zero or negative and the whole file is read.
      var skip = size - LOG_FILE_DUMP_CHUNK_SIZE;
      if (skip >= 0)
      {
        fr.skip(skip);
      }
      try (var writer = new StringWriter())
      {
        fr.transferTo(writer);
        String content = writer.toString();
        // Line breaks are normalised with StringUtil.crTolf before the split on "\n", so the
        // printed lines follow that form.
        content = StringUtil.crTolf(content);
        // A line is dropped only when something was actually skipped, because the skip may land in
        // the middle of a line; at skip == 0 the whole file is read and every line is kept.
        boolean first = skip > 0;
        for (String line : content.split("\n"))
        {
          // drop first line potential incomplete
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
