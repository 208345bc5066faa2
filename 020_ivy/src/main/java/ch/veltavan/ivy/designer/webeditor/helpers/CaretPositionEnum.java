package ch.veltavan.ivy.designer.webeditor.helpers;

/**
 * This enum contains some common caret positions
 * based on the editable dummy text node
 */
public enum CaretPositionEnum {
  /**
   * caret position at the start of the text of the editable dummy
   */
  START_NODE,
  /**
   * caret position at the middle of the text of the editable dummy
   */
  MIDDLE_NODE,
  /**
   * caret position at the end of the text of the editable dummy
   */
  END_NODE,
  /**
   * invalid position (probably outside of the editable dummy
   * containing)
   */
  UNDEFINED
}
