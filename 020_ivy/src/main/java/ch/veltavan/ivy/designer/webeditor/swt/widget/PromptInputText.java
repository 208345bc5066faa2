package ch.veltavan.ivy.designer.webeditor.swt.widget;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Not like the default text input of {@link StyledText}, this class will display
 * the content as a promptText automatically if the inputed text is empty text.
 */
public class PromptInputText extends StyledText
{
  /**
   * Display.getCurrent() is read when the class loads, so the class must first be used on the UI
   * thread. The gray foreground also marks the prompt apart from typed text.
   */
  private static final Color COLOR_PROMPT = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
  
  private String promptText;
  
  public PromptInputText(Composite parent, int style)
  {
    super(parent, style);
    addListener();
    setMargins(4, 0, 0, 0);
  }
  
  private void addListener()
  {
    addTraverseListener((event) -> {
      // Lets traversal keys such as Tab move focus out of the field.
      event.doit = true;
    });
    addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
      if (isShowingPromptText())
      {
        setSelection(0);
      }
    }));
    /*
     * Select the first position of this textbox when it is touched by End-User. 
     */
    addListener(SWT.MouseDown, (paramEvent) -> {
      if (isShowingPromptText())
      {
        setSelection(0);
      }
    });
    addModifyListener((paramModifyEvent) -> {
      if (StringUtils.isEmpty(promptText))
      {
        return;
      }
      // Typing while the prompt shows inserts at offset 0, e.g. prompt "Search" plus "a" gives
      // "aSearch". Stripping the suffix leaves "a" in the normal color.
      if (COLOR_PROMPT.equals(getForeground()) && getText().endsWith(promptText)
          && getText().length() > promptText.length())
      {
        setForeground(null);
        setText(StringUtils.removeEnd(getText(), getPromptText()));
        setSelection(getText().length());
      }
      // Showing the prompt fires this listener again, but the text then equals the prompt and is
      // not empty, so it stops there.
      if (StringUtils.isEmpty(getText()))
      {
        showPromptText();
      }
    });
    
    addVerifyKeyListener((event) -> {
      if (isShowingPromptText())
      {
        switch (event.keyCode)
        {
          case SWT.DEL :
          case SWT.ARROW_LEFT :
          case SWT.ARROW_RIGHT :
          case SWT.HOME :
          case SWT.END :
            // Keeps the caret at offset 0 and keeps Delete from eating the prompt, so typed text
            // always lands before it.
            event.doit = false;
            break;
          default :
            break;
        }
      }
    });
    
    addFocusListener(new FocusListener()
    {
      @Override
      public void focusGained(FocusEvent e)
      {
        // Undoes the gray selection background set in focusLost.
        setSelectionBackground(null);
        if (isShowingPromptText())
        {
          setSelection(0);
        }
        else
        {
          Point selection = getSelection();
          if (selection.x == selection.y)
          {
            setSelection(getCaretOffset());
          }
          else
          {
            setSelection(selection);
          }
        }
      }
      
      @Override
      public void focusLost(FocusEvent e)
      {
        if (StringUtils.isEmpty(getText()))
        {
          showPromptText();
        }
        else
        {
          // Leaves the selection visible in gray while the field has no focus.
          setSelectionBackground(COLOR_PROMPT);
        }
      }
    });
  }
  
  public boolean isShowingPromptText()
  {
    if (StringUtils.isEmpty(promptText))
    {
      return false;
    }
    // Text and gray color must both match. Text equal to the prompt in the normal color is real
    // input.
    if (promptText.equals(getText()) && COLOR_PROMPT.equals(getForeground()))
    {
      return true;
    }
    return false;
  }
  
  private void showPromptText()
  {
    if (StringUtils.isBlank(promptText))
    {
      return;
    }
    setForeground(COLOR_PROMPT);
    // Calls super to skip the override, which would clear the gray color and move the caret to the
    // end.
    super.setText(promptText);
    setSelection(0);
  }
  
  public String getPromptText()
  {
    return promptText;
  }
  
  public void setPromptText(String promptText)
  {
    this.promptText = promptText;
    /*
     * Shows the new prompt text.
     */
    if (StringUtils.isEmpty(getText()) || COLOR_PROMPT.equals(getForeground()))
    {
      showPromptText();
    }
  }
  
  @Override
  public void setText(String value)
  {
    super.setText(value);
    if (StringUtils.isEmpty(value))
    {
      showPromptText();
    }
    else
    {
      setForeground(null);
      setSelection(value.length());
    }
  }
  
  @Override
  public void insert(String string)
  {
    Point selection = getSelection();
    // Start of the replaced selection wherever the caret sits, e.g. selection 2 to 5 gives 2.
    // Inserting "ab" then puts the caret at 4.
    int caretPos = selection.x; 
    super.insert(string);
    setSelection(caretPos + string.length());
  }
  
  /**
   * Called to execute the {@code Select All} action.
   * 
   * Because the current field may be displaying the prompt text, we
   * should not select it then.
   */
  @Override
  public void selectAll()
  {
    if (!isShowingPromptText())
    {
      super.selectAll();
    }
  }
}
