package ch.veltavan.ivy.designer.webeditor.editors;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage the web editor states
 */
public final class WebEditorStateManager {

  /**
   * Enumeration defining the states of the {@link WebEditor}
   */
  public enum EditorState {
    None, Undo, Redo, DnD
  }

  /**
   * A plain static HashMap shared by all editors. It is not synchronized, so all calls need to
   * come from one thread.
   */
  private static final Map<String, EditorState> WEB_EDITOR_STATE = new HashMap<String, EditorState>();

  private WebEditorStateManager() {
  }

  /**
   * Register an editor
   * @param editorInstanceId the editor id
   */
  public static void register(String editorInstanceId) {
    WebEditorStateManager.push(editorInstanceId, EditorState.None);
  }

  /**
   * Push the new state of an editor
   * @param editorInstanceId the editor id
   * @param state the new state of the editor
   */
  public static void push(String editorInstanceId, EditorState state) {
    // Overwrites the previous state; only the latest state per id is kept, not a stack.
    WEB_EDITOR_STATE.put(editorInstanceId, state);
  }

  /**
   * Gets the current editor state
   * @param editorInstanceId the editor id
   * @return the editor's state
   */
  public static EditorState get(String editorInstanceId) {
    // Returns null for an id that was never registered or has been removed.
    return WEB_EDITOR_STATE.get(editorInstanceId);
  }

  /**
   * Remove the editor id from the editor states list
   * @param editorInstanceId the editor id
   */
  public static void remove(String editorInstanceId) {
    WEB_EDITOR_STATE.remove(editorInstanceId);
  }

}
