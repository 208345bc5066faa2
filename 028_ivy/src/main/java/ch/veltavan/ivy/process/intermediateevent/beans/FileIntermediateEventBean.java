/*
 * Scans a configured directory on each poll, reads every regular file as text of key=value pairs,
 * and fires one intermediate event per file, using as identifier the value stored under the
 * configured event-id key. initialize must run first, because poll and processFile use the logger,
 * runtime and config it stores. poll walks the files and counts found, fired and failed ones.
 * processFile parses one file into a map, builds a Record from it, fires the event and then
 * deletes the file. The Editor collects the directory and key names under the same keys the bean
 * reads.
 */
package ch.veltavan.ivy.process.intermediateevent.beans;

import ch.veltavan.ivy.process.extension.ProgramConfig;
import ch.veltavan.ivy.process.extension.ui.ExtensionUiBuilder;
import ch.veltavan.ivy.process.extension.ui.UiEditorExtension;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanRuntime;
import ch.veltavan.ivy.process.intermediateevent.impl.CsvUtil;
import ch.veltavan.ivy.process.intermediateevent.impl.Flag;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FileIntermediateEventBean implements IProcessIntermediateEventBean {

  private interface Key {
    String DIRECTORY = "directory";
    String EVENT_ID = "eventId";
  }

  /**
   * Marks a scan in progress: the unlocked check lets a later poll return at once instead of
   * queueing behind a running scan.
   */
  private final Flag oneThreadIsProcessingFiles = new Flag(false);
  private Logger logger;
  private IProcessIntermediateEventBeanRuntime beanRuntime;

  private ProgramConfig config;

  @Override
  public String getDescription() {
    return "This intermediate event bean parses a directory for files and fires an intermediate event for each file.";
  }

  @Override
  public Class<?> getResultObjectClass() {
    return ch.veltavan.ivy.scripting.objects.Record.class;
  }

  @Override
  public void poll() {
    int count = 0;
    int errors = 0;
    int processed = 0;
    if (oneThreadIsProcessingFiles.getValue()) {
      // another thread is already processing files; never wait, just leave
      return;
    }
    // Two threads that pass the check together both reach this lock; the second blocks, then scans
    // again after the first clears the flag.
    synchronized (oneThreadIsProcessingFiles) {
      oneThreadIsProcessingFiles.setValue(true);
      try {
        File directory = getDirectory();
        // A missing directory is only logged, so the next poll tries again.
        if (!directory.exists() || !directory.isDirectory()) {
          logger.error("{0}: The directory {1} does not exists or is not a directory", new Object[] { getName(),
                  directory.getAbsolutePath() });
        } else {
          logger.info("{0}: Looking for files in directory {1}",
                  new Object[] { getName(), directory.getAbsolutePath() });
          // listFiles returns null on an I/O error; the summary then reports 0 files found.
          File[] existingFiles = directory.listFiles();
          if (existingFiles != null) {
            for (File file : existingFiles) {
              try {
                // Subdirectories are skipped and not counted, as is a file removed since it was
                // listed.
                if (file.exists() && file.isFile()) {
                  count++;
                  processFile(file);
                  processed++;
                }
              } catch (Exception ex) {
                // A failing file is counted and logged and the loop goes on; it is not deleted, so
                // the next poll picks it up again.
                errors++;
                logger.error("{0}: Could not process file {1}", ex,
                        new Object[] { getName(), file.getAbsolutePath() });
              }
            }
          }
          logger.info("{0}: {1} files found. {2} intermediate events fired. {3} errors. ",
                  new Object[] { getName(), Integer.valueOf(count), Integer.valueOf(processed),
                          Integer.valueOf(errors) });
        }
      } catch (Exception ex) {
        logger.error("{0}: Could not scan directory", ex, new Object[] { getName() });
      } catch (Throwable th) {
        logger.fatal(th.getMessage());
      } finally {
        // Cleared in all cases so the next poll can scan.
        oneThreadIsProcessingFiles.setValue(false);
      }
    }
  }

  private void processFile(File file) throws Exception {
    List<String> fields = List.create(String.class);
    List<String> values = List.create(String.class);
    Map<String, String> results = new HashMap<String, String>();
    logger.info("{0}: Found file {1} ", new Object[] { getName(), file.getAbsolutePath() });
    // Read with the platform default charset.
    String fileContent = Files.readString(file.toPath(), Charset.defaultCharset());
    // Pairs are split at commas and line breaks outside quoted fields; empty pairs are ignored.
    for (String token : splitOutsideQuotes(fileContent, ",\r\n", 0)) {
      String keyValuePair = token.trim();
      // Limit 2 splits only at the first unquoted '=', so name=a=b gives key name and value a=b.
      ArrayList<String> keyAndValue = splitOutsideQuotes(keyValuePair, "=", 2);
      if (keyAndValue.size() == 2) {
        // A later pair with the same key overwrites the earlier one.
        results.put(CsvUtil.convertFromCSVString(keyAndValue.get(0)),
                CsvUtil.convertFromCSVString(keyAndValue.get(1)));
        continue;
      }
      // Reached when no '=' lies outside quotes, as in a pair quoted as a whole like "k=v"; after
      // CSV conversion it is split at its first '='. Tokens still without '=', such as the empty
      // one after a trailing newline, are dropped.
      keyValuePair = CsvUtil.convertFromCSVString(keyValuePair);
      if (keyValuePair.contains("=")) {
        String key = StringUtils.substringBefore(keyValuePair, "=");
        String value = StringUtils.substringAfter(keyValuePair, "=");
        results.put(key, value);
      }
    }

    String eventId = results.get(getEventIdKey());
    // If the file has no pair under the configured key, it fails, stays in place and counts as an
    // error.
    if (eventId == null) {
      throw new IOException("File does not have a key/value pair that specifies the event identifier");
    }
    // keySet and values of the same unchanged HashMap iterate in matching order, so fields and
    // values stay aligned by index.
    fields.addAll(results.keySet());
    values.addAll(results.values());
    ch.veltavan.ivy.scripting.objects.Record result = new ch.veltavan.ivy.scripting.objects.Record(fields, values);
    beanRuntime.fireProcessIntermediateEventEx(eventId, result, "Processing file " + file.getAbsolutePath());
    // The file is removed only after the event was fired; delete's boolean result is not checked.
    file.delete();
  }

  /**
   * Splits text at the given separator characters, except inside a field that starts with a
   * double quote, at the start of a part or right after an '='. Two double quotes inside such a
   * field stand for one. A limit above zero caps the number of parts.
   */
  private static ArrayList<String> splitOutsideQuotes(String text, String separators, int limit) {
    ArrayList<String> parts = new ArrayList<String>();
    boolean inQuotes = false;
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (inQuotes) {
        if (c == '"') {
          // A doubled quote is skipped as one escaped character, so "a""b" stays in one field.
          if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
            i++;
          } else {
            inQuotes = false;
          }
        }
      } else if (c == '"' && (text.substring(start, i).trim().isEmpty() || text.substring(start, i).trim().endsWith("="))) {
        inQuotes = true;
      } else if (separators.indexOf(c) >= 0 && (limit <= 0 || parts.size() < limit - 1)) {
        parts.add(text.substring(start, i));
        start = i + 1;
      }
    }
    // The remainder is always added, so "a,b," split at ',' gives "a", "b" and "", and empty text
    // gives one empty part.
    parts.add(text.substring(start));
    return parts;
  }

  private String getEventIdKey() throws Exception {
    return config.get(Key.EVENT_ID);
  }

  /**
   * A blank or unset directory throws; poll catches this and logs a scan failure.
   */
  private File getDirectory() throws Exception {
    String dir = config.get(Key.DIRECTORY);
    if (StringUtils.isNotBlank(dir)) {
      return new File(dir);
    }
    throw new Exception("Directory that should be scanned is not configured");
  }

  @Override
  public void initialize(IProcessIntermediateEventBeanRuntime eventRuntime, ProgramConfig programConfig) {
    // Stores the logger, config and runtime that poll and processFile use, so this must run before
    // the first poll.
    logger = eventRuntime.getRuntimeLogLogger();
    this.config = programConfig;

    this.beanRuntime = eventRuntime;
  }

  public static class Editor extends UiEditorExtension {

    @Override
    public void initUiFields(ExtensionUiBuilder ui) {
      ui.label("Path of directory to scan").create();
      ui.textField(Key.DIRECTORY).create();
      ui.label("Name of key that holds the event identifier").create();
      ui.textField(Key.EVENT_ID).create();

      // The help text describes the format that processFile parses.
      String help = """

              This bean parses a directory for files
              and will fire an intermediate event  for each file.

              The file must contain pure text, the name does not matter.
              The lines must contain coma separated key/value pairs,
              e.g. key1=true,name=doe,adress=Sample Road 1

              IMPORTANT: If the keys or values contain newlines, doublequotes
              or comas, they MUST be encoded in CSV.
              e.g. "key1"="true","name"="doe","adress"="Sample Road 1","key2"="Mr. John Roe"
              One key/value pair must contain the event identifier.
              """;
      ui.label(help).multiline().create();
    }
  }
}
