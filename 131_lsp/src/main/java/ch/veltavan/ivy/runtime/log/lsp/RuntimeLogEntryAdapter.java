/*
 * Converts a runtime log entry into the record sent over JSON-RPC. The category string is matched
 * to a category enum by its logger postfix, and the log4j level is mapped to the local Level.
 */
package ch.veltavan.ivy.runtime.log.lsp;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;

import java.util.Arrays;

public class RuntimeLogEntryAdapter {

  public static RuntimeLogEntryLsp entry(RuntimeLogEntry entry) {
    // The stack trace message goes into throwableInformationMsg, and the project name goes into
    // project.
    return new RuntimeLogEntryLsp(entry.getMessage(), category(entry.getCategory()), entry.getProcessElement(),
            entry.getRequest(), entry.getProjectName(), level(entry.getLevel()), entry.getUserDialogId(),
            entry.getStackTraceMessage(), entry.getTimestamp());
  }

  private static RuntimeLogCategory category(String category) {
    // An unknown postfix gives a null category; a null category string also gives
    // a null category.
    return Arrays.stream(RuntimeLogCategory.values())
            .filter(rtCat -> category != null && category.equals(rtCat.getLoggerPostFix()))
            .findFirst()
            .orElse(null);
  }

  private static Level level(org.apache.logging.log4j.Level level) {
    Level result;
    // Each standard log4j level maps to the constant with the same name, and any other value falls
    // back to ALL.
    switch (level.getStandardLevel()) {
      case OFF -> result = Level.OFF;
      case FATAL -> result = Level.FATAL;
      case ERROR -> result = Level.ERROR;
      case WARN -> result = Level.WARN;
      case INFO -> result = Level.INFO;
      case DEBUG -> result = Level.DEBUG;
      case TRACE -> result = Level.TRACE;
      case ALL -> result = Level.ALL;
      default -> result = Level.ALL;
    }
    return result;
  }
}
