/*
 * Base for filters driven by one text field: typed text is kept as the keyword, and each edit asks
 * the canvas to refilter. The keyword and editable state are held in fields, so values set before
 * createControl are applied once the field is built. Arrow keys and Tab move from the field into
 * the icon canvas.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowserCanvas;
import ch.veltavan.ivy.designer.webeditor.swt.widget.PromptInputText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class InputTextFilter extends AbstractFilter
{
  private static final String ASTERISK = "*";
  
  private String fKeyword;
  private PromptInputText fInputText;
  private boolean fEditable = true;
  
  public InputTextFilter(IconBrowserCanvas iconBrowserCanvas, FilterMode mode)
  {
    super(iconBrowserCanvas, mode);
  }

  protected void createControl(Composite parent)
  {
    fInputText = new PromptInputText(parent, SWT.SINGLE | SWT.BORDER);
    fInputText.setPromptText(getPromptText());
    if (StringUtils.isNotEmpty(fKeyword))
    {
      fInputText.setText(fKeyword);
    }
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gridData.heightHint = 17;
    fInputText.setLayoutData(gridData);
    if (getIconCanvas()!=null)
    {
      var modifyListener = (ModifyListener) event -> {
        // While the prompt is displayed the keyword is treated as empty.
        var filterText = fInputText.isShowingPromptText() ? "" : fInputText.getText();
        fKeyword = filterText==null ? "" : filterText;
        getIconCanvas().triggerFilter();
      };
      fInputText.addModifyListener(modifyListener);
      fInputText.addDisposeListener(event -> {
        fInputText.removeModifyListener(modifyListener);
        dispose();
      });
      
      fInputText.addKeyListener(new KeyAdapter()
      {

        @Override
        public void keyPressed(KeyEvent event)
        {
          // Down jumps to the first icon, up jumps to the last.
          if (event.keyCode==SWT.ARROW_DOWN)
          {
            getIconCanvas().selectFirstIconElement();
          }
          else if (event.keyCode==SWT.ARROW_UP)
          {
            getIconCanvas().selectLastIconElement();
          }
        }
        
      });
      
      fInputText.addTraverseListener(new TraverseListener()
      {
        @Override
        public void keyTraversed(TraverseEvent event)
        {         
          if (SWT.TRAVERSE_TAB_NEXT==event.detail)
          {
            // Tab moves into the canvas. The first icon is selected only when nothing is selected
            // yet, and the default traversal is cancelled.
            InputTextFilter.this.selectFirstIconInCanvas(event);
          }
        }
      });
    }
    
    fInputText.setEditable(fEditable);
  }

  protected String getKeyWord()
  {
    // Builds the wildcard pattern. Null or empty gives "*", which matches everything. "arrow left"
    // gives "*arrow*left", so the words may follow any prefix, in that order, with anything
    // between them.
    return StringUtils.isEmpty(fKeyword)
      ? ASTERISK
      : ASTERISK + fKeyword.replace(" ", ASTERISK);
  }
  
  public void setKeyword(String keyword)
  {
    fKeyword = keyword;
    if (fInputText != null) {
      fInputText.setText(keyword);
    }
  }
  
  /**
   * @return the text that should be showed as the prompt
   */
  protected abstract String getPromptText();

  public void setEditable(boolean editable)
  {
    fEditable = editable;
    if (fInputText!=null)
    {
      fInputText.setEditable(fEditable);
    }
  }
  
  public void setFocus()
  {
    // Requires createControl to have run, since the field does not exist before that.
    fInputText.forceFocus();
  }
}
