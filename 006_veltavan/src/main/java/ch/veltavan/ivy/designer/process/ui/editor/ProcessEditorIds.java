/*
 * Holds the id that identifies the process editor part.
 */
package ch.veltavan.ivy.designer.process.ui.editor;

public interface ProcessEditorIds
{
  String GLSP_ID = "ch.veltavan.glsp.eclipse.editor";
}
