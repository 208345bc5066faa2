/*
 * Hides logic leaves whose label does not match the text typed into a filter field, while root
 * rows stay visible. The field is read on every select call, but the text is turned into a regular
 * expression only when it changes. A single Matcher is reused across calls.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Text;

public class LogicViewerFilter extends ViewerFilter
{

  private final Text text;
  private Matcher matcher;
  /**
   * Last filter text that was compiled; null forces a recompile on the next select call.
   */
  private String string;

  public LogicViewerFilter(Text filterText)
  {
    this.text = filterText;
  }

  @Override
  public boolean select(Viewer viewer, Object parent, Object element)
  {
    if (element instanceof LogicElement logicElement)
    {
      String filterString = text.getText();

      if (this.string == null || !this.string.equals(filterString))
      {
        this.resetFilter();
        this.string = filterString;
        this.setFilterPattern(this.string);
      }

      if (logicElement.isRoot())
      {
        return true;
      }

      // matches() requires the whole label to fit the pattern, not just part of it.
      return verifyMatch(logicElement.toString());
    }
    // Elements that are not LogicElements are always filtered out.
    return false;
  }

  private boolean verifyMatch(String name)
  {
    if (this.matcher != null)
    {
      // reset(name) reuses the compiled pattern for each element.
      return this.matcher.reset(name).matches();
    }
    return false;
  }

  private void setFilterPattern(String filterPatternString)
  {
    try
    {
      Pattern pattern = StringUtil.convertSearchStringToRegExPattern(filterPatternString);
      matcher = pattern.matcher("");
    }
    catch (PatternSyntaxException ex)
    {
      // An invalid pattern leaves matcher null, so every leaf stays hidden until the text changes.
      matcher = null;
    }
  }

  private void resetFilter()
  {
    this.string = null;
    this.matcher = null;
  }

}
