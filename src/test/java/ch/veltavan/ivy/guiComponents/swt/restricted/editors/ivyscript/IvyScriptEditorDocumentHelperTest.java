/*
 * Checks the variable search of the script document helper. A variable must be found after a
 * comment line or after other statements. A match is rejected when the text is only the tail of a
 * longer identifier or of a longer dotted path.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IvyScriptEditorDocumentHelperTest
{
  @Test
  void findsVariableInOneCharacterCodeAfterComment()
  {
    assertTrue(IvyScriptEditorDocumentHelper.expressionContainsVariable("// the result\nx", "x"));
  }

  @Test
  void findsVariableAfterOtherCode()
  {
    assertTrue(IvyScriptEditorDocumentHelper.expressionContainsVariable("out.name = in.person.name", "in.person.name"));
    assertTrue(IvyScriptEditorDocumentHelper.expressionContainsVariable("in.x = 1;\nout.y = 2", "in.x"));
    assertFalse(IvyScriptEditorDocumentHelper.expressionContainsVariable("out.name = xin.person.name", "in.person.name"));
    // The name follows a dot here, so it is part of another path and must not count.
    assertFalse(IvyScriptEditorDocumentHelper.expressionContainsVariable("out.in.person.name = 1", "in.person.name"));
  }
}
