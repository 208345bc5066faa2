package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IvyScriptEditorDocumentHelperTest
{
  @Test
  void findsVariableInOneCharacterCodeAfterComment()
  {
    assertTrue(IvyScriptEditorDocumentHelper.expressionContainsVariable("// the result\nx", "x"));
  }
}
