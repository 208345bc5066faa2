package ch.veltavan.ivy.designer.webeditor.editors.ge.keybinding;

/**
 * IKeyHandler handles the action bound to a key combination
 */
public interface IKeyHandler
{
  /**
   * Called once for each key press that matches its binding.
   */
  void handle();
}
