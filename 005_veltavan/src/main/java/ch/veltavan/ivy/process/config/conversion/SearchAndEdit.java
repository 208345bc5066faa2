/*
 * Base for one conversion step, holding a message and a compiled search pattern. Subclasses
 * implement edit and report the message together with the number of changes they made.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;

import java.util.regex.Pattern;

abstract class SearchAndEdit {

  /**
   * Result of one edit run, pairing the step's message with its change count.
   */
  static final class Edit {

    private final String message;
    private final int changes;

    Edit(String message, int changes) {
      this.message = message;
      this.changes = changes;
    }

    String message() {
      return message;
    }

    int changes() {
      return changes;
    }

  }

  private final String message;
  private final Pattern searchPattern;

  protected SearchAndEdit(String message, String searchPattern) {
    this.message = message;
    // Compiled once here, so an invalid pattern string fails with PatternSyntaxException when the
    // step is constructed, not at the first search.
    this.searchPattern = Pattern.compile(searchPattern);
  }

  String message() {
    return message;
  }

  Pattern searchPattern() {
    return searchPattern;
  }

  /**
   * edits the given process model
   *
   * @return the message and the number of changes made
   */
  abstract Edit edit(IProcess process, IIvyScriptEngine engine, MissingTypeStrategy missingTypes)
          throws Exception;
}
