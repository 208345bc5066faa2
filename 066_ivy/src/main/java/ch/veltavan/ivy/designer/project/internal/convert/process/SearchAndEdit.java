/*
 * Base class for one search-and-edit step of a process conversion. It holds a message for the user
 * and a compiled regex. Subclasses implement edit to rewrite a process using the script engine and
 * the missing Java types, and return the outcome as an Edit.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.List;
import java.util.regex.Pattern;

abstract class SearchAndEdit
{
  private final String message;
  private final Pattern searchPattern;

  protected SearchAndEdit(String message, String searchPattern)
  {
    this.message = message;
    this.searchPattern = Pattern.compile(searchPattern);
  }

  String message()
  {
    return message;
  }

  Pattern searchPattern()
  {
    return searchPattern;
  }
  
  abstract Edit edit(IProcess process, IIvyScriptEngine engine, List<JavaType> missingTypes)
    throws Exception;
  
  /**
   * Immutable result that pairs the step's message with the number of changes it made.
   */
  static final class Edit
  {
    private final String message;
    private final int changes;

    Edit(String message, int changes)
    {
      this.message = message;
      this.changes = changes;
    }
    
    String message()
    {
      return message;
    }

    int changes()
    {
      return changes;
    }
  }

}
