/*
 * Derives rich dialog names: resource file names from a dialog name and an extension, dotted
 * dialog ids from workspace folders, and the simple name and namespace parts of such an id, with
 * ids split at the last '.' separator.
 */
package ch.veltavan.ivy.richdialog.config;

import org.eclipse.core.resources.IFolder;

public class RichDialogNameUtil
{
    public static final char RD_NAME_SEGMENT_SEPARATOR_CHAR = '.';

    /**
     * Returns the name for a file (or folder resource) of the RichDialog
     * 
     * @param richDialogName -
     *            the name by which the RichDialog can be referenced in the
     *            RichDialog Editor
     * @param extension -
     *            one of .java, .mod, .eventmappings, .ivyClass, .rddescriptor
     */
    public static String getResourceNameByExtension(String richDialogName, String extension)
    {
        // Extensions compare case-insensitively but are appended as passed, so ("Foo", ".JAVA")
        // gives "FooPanel.JAVA"; a null or unlisted extension falls through to the exception.
        if (".java".equalsIgnoreCase(extension))
        {
            return richDialogName + RichDialogConstants.RDPANEL_SUFFIX + extension;
        }
        else if (".eventmappings".equalsIgnoreCase(extension))
        {
            return richDialogName + extension;
        }
        else if (".ivyClass".equalsIgnoreCase(extension))
        {
            return richDialogName + RichDialogConstants.RDDATACLASS_SUFFIX + extension;
        }
        else if (".mod".equalsIgnoreCase(extension))
        {
            return richDialogName + RichDialogConstants.RDPROCESS_SUFFIX + extension;
        }
        else if (".rddescriptor".equalsIgnoreCase(extension))
        {
            return richDialogName + extension;
        }
        throw new IllegalArgumentException("Unknown extension <" + extension + "> for RichDialog resource");
    }

    public static String getRichDialogId(IFolder rdFolder)
    {
        // The first path segment is dropped and slashes become dots, so a folder path
        // src_rd/a/b/Dlg gives the id "a.b.Dlg".
        String id = rdFolder.getProjectRelativePath().removeFirstSegments(1).toString();
        id = id.replace('/', RD_NAME_SEGMENT_SEPARATOR_CHAR);
        return id;
    }

    public static String getSimpleName(String richDialogId)
    {
        // With no separator lastIndexOf gives -1, so the whole id is returned; "a.b.Dlg" gives
        // "Dlg".
        return richDialogId.substring(richDialogId.lastIndexOf(RD_NAME_SEGMENT_SEPARATOR_CHAR) + 1);
    }

    public static String getNamespace(String richDialogId)
    {
        // An id without a dot makes the end index -1, and substring throws
        // StringIndexOutOfBoundsException; "a.b.Dlg" gives "a.b".
        return richDialogId.substring(0, richDialogId.lastIndexOf(RD_NAME_SEGMENT_SEPARATOR_CHAR));
    }

}
