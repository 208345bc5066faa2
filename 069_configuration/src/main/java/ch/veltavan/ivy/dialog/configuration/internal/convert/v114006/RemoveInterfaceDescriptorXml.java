/*
 * Deletes every file whose name ends in .rddescriptor from the project's src_hd folder as a
 * project conversion with version 114006, matching the package suffix. Each file is deleted
 * separately, so one failure is logged and the rest are still removed.
 */
package ch.veltavan.ivy.dialog.configuration.internal.convert.v114006;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

/**
 * Removes the {@code rddescriptor} files, which contained dialog information
 * in XML, from the {@code src_hd} folder of the project.
 */
public class RemoveInterfaceDescriptorXml implements ProjectConversion {

  private static final String DESCRIPTOR_FILE_EXTENSION = ".rddescriptor";

  @Override
  public String name() {
    return "Remove UserDialog XML interface descriptor";
  }

  @Override
  public int version() {
    return 11_4006;
  }

  @Override
  public void convert(ProjectConversionContext context) {
    FolderResource srcHd = context.project().fs().root().folder("src_hd");
    // A project without src_hd needs no conversion, so it returns without logging anything.
    if (!srcHd.exists()) {
      return;
    }

    // The suffix check is case-sensitive, so a file named X.RDDESCRIPTOR is kept.
    srcHd.allFiles()
            .filter(file -> file.name().endsWith(DESCRIPTOR_FILE_EXTENSION))
            .forEach(file -> delete(context, file));
  }

  private void delete(ProjectConversionContext context, FileResource file) {
    try {
      file.delete();
    } catch (Exception ex) {
      context.log().error("Failed to delete UserDialog descriptors", ex);
    }
  }
}
