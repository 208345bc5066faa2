/*
 * Viewer filter that keeps a selectable element when its id fully matches a pattern built from the
 * current text of a search field.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElementFilter;
import ch.veltavan.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Text;

public class DefaultViewerFilter extends AbstractSelectableElementFilter<Object>
{
  
  private Text filterTextField;
  private Pattern filterPattern;
  private String lastFilterText;

  public DefaultViewerFilter(Text filterTextField)
  {
    this.filterTextField = filterTextField;
  }

  @Override
  protected boolean select(Viewer viewer, AbstractSelectableElement<Object> selectableElement)
  {
    String value = selectableElement.getId();
    // Elements without an id are always shown.
    if (value == null)
    {
      return true;
    }
    
    //cache the regex result
    if (!filterTextField.getText().equals(lastFilterText))
    {
      // The pattern is rebuilt only when the field text differs from the last text seen. On the
      // first call lastFilterText is null, so the pattern is always built then.
      lastFilterText = filterTextField.getText();
      filterPattern = StringUtil.convertSearchStringToRegExPattern(lastFilterText);
    }

    // matches() requires the whole id to match, not just a part of it.
    Matcher matcher = filterPattern.matcher(selectableElement.getId());
    return matcher.matches();
  }

}
