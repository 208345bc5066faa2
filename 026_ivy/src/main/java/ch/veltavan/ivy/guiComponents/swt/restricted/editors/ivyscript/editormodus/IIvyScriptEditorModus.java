package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;

/**
 * Provides a mode the Script Editor should work in and how it should behave.
 * 
 */
public interface IIvyScriptEditorModus
{

  /**
   * True when the editor holds a single expression, false when it holds statements or macro text.
   * IvyScriptEditorStandardModus uses this to configure its validator.
   */
  boolean isExpression();

  /**
   * Converts the given path either to a readable term (standard-modus) or to a
   * render term (macro modus)
   * 
   * @param selected
   * @return The path, for example abc.html as "<%=ivy.cms.co("abc.html")%>"
   */
  String convertToExpression(SelectedContentObject selected);
  
  /**
   * Immutable value passed to convertToExpression. The downloadable flag selects the "cr" call
   * instead of "co" in the TEXT modes.
   */
  public final static class SelectedContentObject
  {
    private final String path;
    private final boolean isDownloadable;

    public SelectedContentObject(String path, boolean isDownloadable)
    {
      this.path = path;
      this.isDownloadable = isDownloadable;
    }

    public SelectedContentObject(ContentObject co)
    {
      // Only FILE content objects count as downloadable, and the object's uri becomes the path.
      this(co.uri(), co.meta().contentObjectType() == ContentObjectType.FILE);
    }
    
    public String path()
    {
      return path;
    }
    
    public boolean isDownloadable()
    {
      return isDownloadable;
    }
  }
}
