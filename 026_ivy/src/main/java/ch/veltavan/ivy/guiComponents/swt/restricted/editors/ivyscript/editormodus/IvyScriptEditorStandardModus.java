/*
 * Turns a selected content object into an ivy script call that reads it from content management,
 * and tells a script validator whether the editor holds one expression or a block of statements.
 * Three shared instances cover the cases: two expression modes and one code block mode, built
 * through the protected constructor. Only EXPRESSION_TEXT switches to the "cr" call, and only for
 * downloadable objects. The macro modus reuses the static convertTo and wraps its result in "<%="
 * and "%>".
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus;

import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;

/**
 * Puts the ivy content management access functions inside the script.
 * It supports the usage of the ivy script script editor to edit content objects.
 * 
 */
public class IvyScriptEditorStandardModus implements IIvyScriptEditorModus
{
  public final static IvyScriptEditorStandardModus EXPRESSION_HTML = new IvyScriptEditorStandardModus(true);

  /**
   * Same as EXPRESSION_HTML except that a downloadable selection, such as a file "abc.pdf",
   * becomes ivy.cms.cr("abc.pdf") instead of the co call.
   */
  public final static IvyScriptEditorStandardModus EXPRESSION_TEXT = new IvyScriptEditorStandardModus(true)
  {
    @Override
    public String convertToExpression(SelectedContentObject selected)
    {
      if (selected.isDownloadable())
      {
        return convertTo("cr", selected.path());
      }
      return super.convertToExpression(selected);
    }
  };

  public final static IvyScriptEditorStandardModus CODEBLOCK = new IvyScriptEditorStandardModus(false);

  private boolean isExpression;

  protected IvyScriptEditorStandardModus(boolean isExpression)
  {
    this.isExpression = isExpression;
  }

  @Override
  public boolean isExpression()
  {
    return this.isExpression;
  }

  /**
   * Converts the selected content object to
   * ivy.cms.co("path")
   */
  @Override
  public String convertToExpression(SelectedContentObject selected)
  {
    return convertTo("co", selected.path());
  }

  /**
   * Builds the call text by plain concatenation, for example method "co" and path "abc.html" give
   * ivy.cms.co("abc.html").
   */
  static String convertTo(String method, String path)
  {
    return new StringBuilder().append("ivy.cms.")
            .append(method)
            .append("(\"")
            .append(path)
            .append("\")")
            .toString();
  }

  /**
   * An expression modus sets expecting statements to false; CODEBLOCK is the shared instance that
   * sets it to true.
   */
  public void configureValidator(IvyScriptValidator validator)
  {
    validator.getConfig().setExpectingStatements(!isExpression());
  }

}
