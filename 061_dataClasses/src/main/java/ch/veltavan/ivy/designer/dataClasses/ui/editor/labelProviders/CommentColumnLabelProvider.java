/*
 * Shows a data class field's comment on a single line in the cell. The tooltip rewraps the comment
 * at spaces into rows of about 50 characters. A comment with no words gives a null tooltip.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class CommentColumnLabelProvider extends ColumnLabelProvider
{
  /**
   * Only token characters count toward this limit; the separating spaces do not.
   */
  private static final int MAX_CHAR_PER_ROW = 50;
  @Override
  public String getText(Object element)
  {
    IDataClassField field = (IDataClassField)element;
    return removeNewLines(field.getComment());
  }
  
  @Override
  public String getToolTipText(Object element)
  {
    IDataClassField field = (IDataClassField)element;
    return formatToolTip(field.getComment());
  }

  private String removeNewLines(String comment)
  {
    // Both \n and \r become spaces, so "\r\n" turns into two spaces.
    comment = comment.replaceAll("\n", " ");
    comment = comment.replaceAll("\r", " ");
    
    return comment;
  }
  
  private String formatToolTip(String string)
  {
    int currentRowCharCount = 0;
    StringTokenizer tokenizer = new StringTokenizer(string," ");
    StringBuilder builder = new StringBuilder();
    while(tokenizer.hasMoreElements())
    {
      String token = tokenizer.nextToken();
      currentRowCharCount +=token.length();
      // With tokens of length 30 and 25, the count reaches 55 > 50, so a line break is inserted
      // and the count restarts at 25.
      if (currentRowCharCount>MAX_CHAR_PER_ROW)
      {
        builder.append("\n");
        currentRowCharCount = token.length();
      }
      else if (currentRowCharCount>token.length())
      {
        // The count exceeds the token length only when earlier tokens are already on this row, so
        // the first token of a row gets no leading space.
        builder.append(" ");
      }
      builder.append(token);
    }
    String toolTip = builder.toString();
    // When the comment has no tokens, null is returned instead of an empty string.
    return toolTip.length() > 0 ? toolTip : null;
  }
}
