/*
 * Field commands, plus breakpoint toggling, that the editor's toolbar actions forward to the
 * implementer.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

public interface IClassActionListener
{
  void addField();
  void deleteField();

  void cutField();
  void copyField();
  void pasteField();

  void sortFields();
  void fieldUp();
  void fieldDown();

  void toggleBreakpoint();
}
