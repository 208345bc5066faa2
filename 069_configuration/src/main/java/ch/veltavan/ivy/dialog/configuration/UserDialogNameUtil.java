package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;

public class UserDialogNameUtil
{
  private static final char NAME_SEGMENT_SEPARATOR_CHAR = '.';

  public static String getResourceNameByExtension(String userDialogName, String extension)
  {
    if (DataClassFileExtensions.isDataClassFileExtension(extension))
    {
      return userDialogName + UserDialogConstants.DATACLASS_SUFFIX + extension;
    }
    else if (".p.json".equalsIgnoreCase(extension))
    {
      // Example: "MyDialog" with ".p.json" gives "MyDialogProcess.p.json". Any other extension
      // throws.
      return userDialogName + UserDialogConstants.PROCESS_SUFFIX + extension;
    }
    else if (".rddescriptor".equalsIgnoreCase(extension) || ".eventmappings".equalsIgnoreCase(extension)
        || ".java".equalsIgnoreCase(extension))
    {
      // the parts of a rich dialog: its descriptor, event mappings and panel
      return RichDialogNameUtil.getResourceNameByExtension(userDialogName, extension);
    }

    throw new IllegalArgumentException("Unknown extension <" + extension + "> for dialog resource");
  }

  public static String getUserDialogId(IFolder folder)
  {
    // The first segment is dropped, so src_hd/a/b/MyDialog becomes "a.b.MyDialog".
    return folder.getProjectRelativePath().removeFirstSegments(1)
        .toString().replace('/', NAME_SEGMENT_SEPARATOR_CHAR);
  }

  /**
   * @param dialogFolder the folder containing the custom UserDialog
   * @return the userDialogId calculated by the relative path of the folder in its module 
   */
  public static String getUserDialogId(FolderResource dialogFolder)
  {
    return Arrays.stream(dialogFolder.path().segments())
            .skip(1) // dialog typically located in "dialog/[UserDialog-Id]" skip the "dialog" folder
            .collect(Collectors.joining(String.valueOf(NAME_SEGMENT_SEPARATOR_CHAR)));
  }

  public static String getSimpleName(String userDialogId)
  {
    // Without a dot, lastIndexOf gives -1 and the whole id is returned.
    return userDialogId.substring(userDialogId.lastIndexOf(NAME_SEGMENT_SEPARATOR_CHAR)+1);
  }

  public static String getNamespace(String userDialogId)
  {
    // Requires at least one dot. Without one, substring throws StringIndexOutOfBoundsException.
    return userDialogId.substring(0, userDialogId.lastIndexOf(NAME_SEGMENT_SEPARATOR_CHAR));
  }
}
