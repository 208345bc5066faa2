/*
 * Checks that combining fields with no handler in the arguments does not throw, but returns a
 * future that has already failed.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.functions.impl;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.dataclass.editor.lsp.functions.DataClassEditorFunctions.DataClassCombineArgs;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Requests of the data class editor's function segment. */
class DefaultDataClassEditorFunctionsTest
{
  @Test
  void combineFieldsWithoutHandlerFails()
  {
    var result = new DefaultDataClassEditorFunctions().combineFields(new DataClassCombineArgs(null, List.of("a", "b")));
    assertNotNull(result);
    // The failure is carried inside the future.
    assertTrue(result.isCompletedExceptionally());
  }
}
