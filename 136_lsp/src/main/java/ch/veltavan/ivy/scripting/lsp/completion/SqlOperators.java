/*
 * Supplies a fixed set of SQL comparison and logical operator completions, such as LIKE, IS NULL
 * and AND, each with a short description. The items are built once when the class loads, through
 * TypeProposals.createCompletionItem. get returns that same list only when the script context's
 * schema path ends in condition or stmt, and an empty list for any other path. ScriptingCompletion
 * adds these items when the caret in a macro script is outside any scriptlet.
 */
package ch.veltavan.ivy.scripting.lsp.completion;

import ch.veltavan.ivy.scripting.lsp.ScriptingService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.CompletionItem;

/**
 * Used to implement auto completion for SQL-related operators
 */
public class SqlOperators {

  /**
   * One list instance shared by every caller; each matching call hands out this same object rather
   * than a copy.
   */
  private static final List<CompletionItem> OPERATORS = new ArrayList<>(List.of(
           TypeProposals.createCompletionItem("<", "Less Than: Used to compare if one value is less than another."),
           TypeProposals.createCompletionItem("<=", "Less Than or Equal To: Used to compare if one value is less than or equal to another."),
           TypeProposals.createCompletionItem("<>", "Not Equal To: Used to compare if two values are not equal."),
           TypeProposals.createCompletionItem("=", "Equal To: Used to compare if two values are equal."),
           TypeProposals.createCompletionItem(">", "Greater Than: Used to compare if one value is greater than another."),
           TypeProposals.createCompletionItem(">=", "Greater Than or Equal To: Used to compare if one value is greater than or equal to another."),
           TypeProposals.createCompletionItem("AND", "Logical AND: Used to combine multiple conditions in a WHERE clause. Returns true if all conditions are true."),
           TypeProposals.createCompletionItem("IS NOT NULL", "IS NOT NULL: Used to check if a value is not NULL."),
           TypeProposals.createCompletionItem("IS NULL", "IS NULL: Used to check if a value is NULL."),
           TypeProposals.createCompletionItem("LIKE", "LIKE: Used in a WHERE clause to search for a specified pattern in a column."),
           TypeProposals.createCompletionItem("NOT", "NOT: Used to negate a condition in a WHERE clause."),
           TypeProposals.createCompletionItem("NOT LIKE", "NOT LIKE: Used to negate a pattern match in a WHERE clause."),
           TypeProposals.createCompletionItem("OR", "Logical OR: Used to combine multiple conditions in a WHERE clause. Returns true if at least one condition is true."))
  );

  public static List<CompletionItem> get(ScriptingService.ScriptContext context) {
    String path = context.schemaPath();
    // Matching is by suffix: a schema path ending in condition or stmt gets all 13 operators, and
    // a path ending in anything else gets none.
    if (!path.endsWith("condition") && !path.endsWith("stmt")) {
      return List.of();
    }
    return OPERATORS;
  }
}
