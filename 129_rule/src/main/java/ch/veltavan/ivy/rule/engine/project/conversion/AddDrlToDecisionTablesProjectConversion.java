/*
 * Project conversion step that inserts a '.drl' segment into the names of spreadsheet and CSV
 * decision table files under the project's rules folder. convert walks every file below that
 * folder and keeps those that filter accepts. For each one it writes a copy under the new name in
 * the same folder, then deletes the old file.
 */
package ch.veltavan.ivy.rule.engine.project.conversion;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddDrlToDecisionTablesProjectConversion implements ProjectConversion {

  @Override
  public String name() {
    return "Add 'drl' to decision table (xls, xlsx, csv) filenames";
  }

  @Override
  public int version() {
    return 112100;
  }

  @Override
  public void convert(ProjectConversionContext context) {
    FolderResource rules = context.project().fs().root().folder("rules");
    if (!rules.exists()) {
      context.log().info("Rules folder does not exist. Nothing to convert.");
      return;
    }
    // All matching files are collected into a list before any file is written or deleted, so the
    // loop never walks a folder it is changing.
    List<FileResource> decisionTableFiles = rules.allFiles().filter(this::filter).toList();
    for (FileResource file : decisionTableFiles) {
      String withoutExtension = StringUtils.substringBeforeLast(file.name(), ".");
      String extension = StringUtils.substringAfterLast(file.name(), ".");
      // Only the last dot splits the name. For example, 'discount.xlsx' becomes
      // 'discount.drl.xlsx' and 'a.b.csv' becomes 'a.b.drl.csv'.
      String newFileName = withoutExtension + ".drl." + extension;
      FolderResource folder = file.parent();
      FileResource newFile = folder.file(newFileName);
      context.log().info("Rename " + file.path() + " to " + newFile.path());
      // The old file is deleted only after the full copy has been written under the new name.
      newFile.write().bytes(file.read().bytes());
      file.delete();
    }
  }

  /**
   * Accepts names ending in .xls, .xlsx or .csv, compared case-sensitively, and rejects names
   * whose base already ends in .drl, so a second run renames nothing.
   */
  private boolean filter(FileResource f) {
    String name = f.name();
    if (!name.endsWith(".xls") && !name.endsWith(".xlsx") && !name.endsWith(".csv")) {
      return false;
    }
    String withoutExtension = StringUtils.substringBeforeLast(name, ".");
    if (withoutExtension.endsWith(".drl")) {
      // already added
      return false;
    }
    return true;
  }

}
