package ch.veltavan.ivy.project.conversion.v120001;

import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;

/**
 * Checks for the designer preference file ch.veltavan.ivy.designer.prefs in the project settings
 * folder. If a preference entry containing 'DEFAULT_DATA_CLASS' is found, the entry is removed
 * from the project preferences.
 */
public class RemoveDefaultDataClassSettingsConversion implements ProjectConversion {

  private static String PREFERENCE_FILENAME = "ch.veltavan.ivy.designer.prefs";

  private static String KEY_PROJECT_DEFAULT_DATACLASS = "ch.veltavan.ivy.designer.preferences.DataClassPreferencePage:DEFAULT_DATA_CLASS";

  @Override
  public String name() {
    return "Remove DefaultDataClass Settings";
  }

  public int version() {
    return 120001;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    run(ctx, ".settings");
  }

  /**
   * Each missing piece (settings folder, prefs file, matching key) ends the run with an info log
   * and no change.
   */
  static void run(ProjectConversionContext ctx, String folderName) {
    // check for settings folder
    FolderResource settingsFolder = ctx.project().fs().root().folder(folderName);
    if (!settingsFolder.exists()) {
      ctx.log().info(settingsFolder.name() + " does not exist. Nothing to convert.");
      return;
    }

    // check if designer prefs file exists
    var designerPrefFile = settingsFolder.file(PREFERENCE_FILENAME);
    if (!designerPrefFile.exists()) {
      ctx.log().info(designerPrefFile.name() + " does not exist. Nothing to convert.");
      return;
    }

    // The entry is removed through the project preferences, not by editing the checked file
    // directly.
    IProject eclipseProject = EclipseProjectMapper.from(ctx.project());
    IvyProjectPrefs prefs = new IvyProjectPrefs(eclipseProject);

    // check for DEFAULT DATACLASS entry
    String key = Arrays.stream(prefs.keys())
        .filter(k -> k.contains("DEFAULT_DATA_CLASS"))
        .findAny()
        .orElse(null);
    // Matching uses contains on the short marker, so any key holding DEFAULT_DATA_CLASS qualifies,
    // and only one such key is removed per run.
    if (key == null) {
      ctx.log().info(KEY_PROJECT_DEFAULT_DATACLASS + " does not exist. Nothing to convert.");
      return;
    }

    // Removing 'DEFAULT_DATA_CLASS' from the preferences
    prefs.modify(pr -> pr.remove(key));
    ctx.log().info("Entry was successfully deleted.");
  }

}
