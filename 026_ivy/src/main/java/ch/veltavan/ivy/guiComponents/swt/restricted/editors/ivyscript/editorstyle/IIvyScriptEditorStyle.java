package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.SharedTextColors;

import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface for style-objects. These objects are responsible for creating the
 * Layout of the control and where it fits. An example you can see in the class
 * IvyScriptEditorCellEditorStyle showing how to create the script editor as a
 * simple single-line editor.
 * 
 */
public interface IIvyScriptEditorStyle
{
  /**
   * Creates a Source Viewer dependent on a specified style.
   * 
   * @param parent
   * @param leftRuler
   * @param overviewRuler
   * @return The SourceViewer created.
   */
  SourceViewer createSourceViewer(Composite parent, IVerticalRuler leftRuler, OverviewRuler overviewRuler);

  /**
   * Creates the Composites where the editor can be put into. Style specific.
   * 
   * @param parent
   * @return The composite created
   */
  Composite createEditorArea(Composite parent);

  /**
   * @return The style of the toolbar.
   */
  int getToolbarstyle();

  /**
   * Create the left ruler if needed.
   * 
   * @param model
   * @param colors
   * @return The left ruler.
   */
  IVerticalRuler createLeftRuler(AnnotationModel model, SharedTextColors colors);

  /**
   * The editor toolbar will be added to a composite.
   * 
   * @param parent
   * @return The composite of the editor toolbar
   */
  Composite createEditorToolbarArea(Composite parent);

  /**
   * Order matters: the cell-editor and small styles read MULTILINE_STYLE as their F2 target during
   * construction. It must be declared before them or they would get null.
   */
  IIvyScriptEditorStyle MULTILINE_STYLE = new IvyScriptEditorMultiLineStyle();
  IIvyScriptEditorStyle CELLEDITOR_STYLE = new IvyScriptEditorCellEditorStyle();
  IIvyScriptEditorStyle SINGLELINE_STYLE = new IvyScriptEditorSingleLineStyle();
  IIvyScriptEditorStyle SMALL_MULTILINE_STYLE = new IvyScriptEditorSmallMultiLineStyle();
  IIvyScriptEditorStyle SMALL_SINGLEMULTILINE_STYLE = new IvyScriptEditorSmallSingleMultiLineStyle();

  /**
   * @return the style on pressing F2 (or null if that is not supported)
   */
  IIvyScriptEditorStyle getStyleOnF2();

  /**
   * Define the style on pressing F2
   * 
   * @param style
   */
  void setStyleOnF2(IIvyScriptEditorStyle style);
}
