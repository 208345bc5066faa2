package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editormodus;

/**
 * Each selection gets converted to the render-macro ivy-macro-expression.
 */
public enum IvyScriptEditorMacroModus implements IIvyScriptEditorModus
{
  /**
   * <%=ivy.cms.co("abc.html")%>
   */
  HTML,
  /**
   * Equals to HTML, but in case the selection is a file it is rendered as
   * download attach.
   * 
   * <%=ivy.cms.cr("abc.pdf")%>
   */
  TEXT
  {
    // Downloadable selections use the "cr" call, for example "abc.pdf" becomes
    // <%=ivy.cms.cr("abc.pdf")%>. Anything else falls back to the shared "co" form.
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

  /**
   * Converts the selected content object to
   * <%=ivy.cms.co("path")%>
   */
  @Override
  public String convertToExpression(SelectedContentObject selected)
  {
    return convertTo("co", selected.path());
  }

  /**
   * Wraps the standard call text in the render-macro delimiters, so the macro and standard outputs
   * differ only by the <%= and %> around them.
   */
  protected String convertTo(String method, String path)
  {
    return new StringBuilder().append("<%=")
            .append(IvyScriptEditorStandardModus.convertTo(method, path))
            .append("%>")
            .toString();
  }

  /**
   * Macro output is template text, not an IvyScript expression.
   */
  @Override
  public boolean isExpression()
  {
    return false;
  }
}
