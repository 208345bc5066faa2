package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * One attribute's input inside a composite editor. initControl must run before the value, focus or
 * smart action methods are used.
 */
public interface IAttributeEditorPart
{

  /**
   * Initializes the control of the part
   */
  void initControl();

  /**
   * Inserts the text into the control based on the current caret position. This
   * will replace any selection.
   *
   * @param text
   *          the text to insert.
   */
  void insert(String text);

  /**
   * Sets the value for the part
   *
   * @param value
   *          the value
   */
  void setValue(String value);

  /**
   * Returns the composite editor that owns the part
   *
   * @return the owning editor
   */
  AbstractCompositeEditor getAttributeEditor();

  /**
   * Returns the display of the control in this part
   *
   * @return display
   */
  Display getDisplay();

  /**
   * Adds smart actions into the lang control part
   *
   * @param actions
   *          list of actions
   */
  void addSmartActions(Action... actions);

  /**
   * Sets whether the part can be edited
   *
   * @param editable
   */
  void setEditable(boolean editable);

  /**
   * Moves the focus to the composite editor part.
   */
  boolean setFocus();

  /**
   * Selects all characters of the text in the part.
   */
  void selectAll();

  /**
   * Retrieves the value of the part
   *
   */
  String getValue();


  /**
   * Hint shown while the part is empty. Parts may ignore it and return null.
   */
  void setPromptText(String promptText);
  String getPromptText();

  /**
   * Implementations here report whether their control is enabled and, for text, editable.
   */
  boolean isEditable();
}
