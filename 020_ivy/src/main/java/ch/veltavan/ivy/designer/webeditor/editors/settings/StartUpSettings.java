package ch.veltavan.ivy.designer.webeditor.editors.settings;

import ch.veltavan.ivy.designer.webeditor.editors.EditorMode;
import ch.veltavan.ivy.designer.webeditor.editors.WebEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

/**
 * Handles restoring user pre-set on {@link WebEditor} start <br>
 * At the moment the supported user settings are design mode and visual indicator value
 */
public final class StartUpSettings {

  /**
   * Define default {@link EditorMode}
   */
  public final static EditorMode DEFAULT_DESIGN_MODE = EditorMode.VERTICAL;
  /**
   * Define default visual indicator value
   */
  public final static boolean DEFAULT_VISUAL_INDICATOR = true;

  /**
   * Storages run in this order. A new setting needs an entry here and a no-argument constructor.
   */
  private static final List<Class<? extends SettingStorage>> SETTING_STORAGES = Arrays.asList(
      DesignModeStorage.class,
      IndicatorSettingStorage.class);

  private StartUpSettings() {}

  /**
   * Used to restore design mode and visual indicator settings for the {@link WebEditor}
   */
  public static void restoreFor(WebEditor editor) {
    // A null editor is ignored.
    if (editor != null) {
      // Only reflection failures are caught. Runtime exceptions thrown by a storage reach the
      // caller. A caught failure ends the loop, so later storages are not applied.
      try {
        for (Class<? extends SettingStorage> setting : SETTING_STORAGES) {
          setting.getDeclaredConstructor().newInstance().restoreStartUpSettingFor(editor);
        }
      } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
          | InvocationTargetException | NoSuchMethodException | SecurityException e) {
        // ignore settings
      }
    }
  }

}
