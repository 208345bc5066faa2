/*
 * Checks that the label provider of the string table editor returns empty text for column 1 of a
 * row array holding one value.
 */
package ch.veltavan.ivy.guiComponents.swt.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringTableEditorTest
{
  @Test
  void showsEmptyTextForColumnBeyondShortRow()
  {
    StringTableEditor editor = new StringTableEditor(null, 10, false);
    // Two titles, so column 1 exists in the table.
    editor.fTitlesOfTableColumns = new String[] {"Name", "Type"};
    assertEquals("", editor.provideLabelProvider().getColumnText(new String[] {"id"}, 1));
  }
}
