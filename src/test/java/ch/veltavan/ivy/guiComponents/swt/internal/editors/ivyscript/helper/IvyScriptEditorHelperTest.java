/*
 * Checks that stripping macro tags skips a stray closing tag in plain text and returns only the
 * expression inside the macro.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IvyScriptEditorHelperTest
{
  @Test
  void stripsMacroAfterClosingTagInText()
  {
    assertEquals("in.name", IvyScriptEditorHelper.stripeMacroTagsAway("100%> done: <%=in.name%>"));
  }
}
