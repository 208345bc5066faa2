package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.Arrays;
import java.util.stream.Collectors;

public class UserDialogNameUtil
{
  private static final char NAME_SEGMENT_SEPARATOR_CHAR = '.';

  public static String getResourceNameByExtension(String dialogName, String extension)
  {
    if (DataClassFileExtensions.isDataClassFileExtension(extension))
    {
      // Example: MyDialog with a data class extension gives MyDialogData plus that extension, and
      // .p.json gives MyDialogProcess.p.json.
      return dialogName + "Data" + extension;
    }
    else if (".p.json".equalsIgnoreCase(extension))
    {
      return dialogName+"Process" + extension;
    }
    // Any other extension is rejected rather than mapped to a default name.
    throw new IllegalArgumentException("Unknown extension <"+extension+"> for dialog resource");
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
    // Without a dot, lastIndexOf returns -1, so the whole id is returned.
    return userDialogId.substring(userDialogId.lastIndexOf(NAME_SEGMENT_SEPARATOR_CHAR)+1);
  }

  public static String getNamespace(String userDialogId)
  {
    // Without a dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
    // Example: a.b.MyDialog gives a.b.
    return userDialogId.substring(0, userDialogId.lastIndexOf(NAME_SEGMENT_SEPARATOR_CHAR));
  }
}
