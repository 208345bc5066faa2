package ch.veltavan.ivy.designer.webeditor.editors.settings;

import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;

/**
 * One subclass per setting. StartUpSettings creates each one reflectively through its no-argument
 * constructor.
 */
public abstract class SettingStorage {

  /**
   * Restores the specific preference for the {@link WebEditor}
   */
  public abstract void restoreStartUpSettingFor(WebEditor editor);
}
