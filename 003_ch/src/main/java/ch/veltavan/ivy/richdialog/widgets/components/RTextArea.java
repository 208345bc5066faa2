/*
 * A rich-dialog text area that adds styling, validation and line appending to ULCYTextArea. Every
 * constructor calls initialize, which builds two helpers. Style, panel API and validator manager
 * calls go to the generic rich component helper, while the validation name and its error message
 * go through the validatable widget helper.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpand;
import ch.veltavan.ivy.richdialog.widgets.ValidatableWidgetImpl;
import ch.veltavan.ivy.richdialog.widgets.internal.ValidatableRichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.ulc.server.ULCYTextArea;
import ch.veltavan.ivy.ulc.server.validation.IValidatorManager;

import com.solvozo.base.application.util.Font;

public class RTextArea extends ULCYTextArea implements IRichComponent, IStylableWidget
{
  private static final long serialVersionUID = 1L;
  private ValidatableRichComponentImpl<RTextArea> fImpl;
  private ValidatableWidgetImpl fValidatableWidgetImpl;

  public RTextArea()
  {
    initialize();
  }

  public RTextArea(String text)
  {
    super(text);
    initialize();
  }

  public RTextArea(int rows, int columns)
  {
    super(rows, columns);
    initialize();
  }

  public RTextArea(String text, int rows, int columns)
  {
    super(text, rows, columns);
    initialize();
  }

  /**
   * Each constructor must call this, because until then both helper fields are null and every
   * delegating method would throw a NullPointerException.
   */
  private void initialize()
  {
    fValidatableWidgetImpl = new ValidatableWidgetImpl(this);
    fImpl = new ValidatableRichComponentImpl<RTextArea>(this);
  }

  public IPanelComponentAPI getPanelComponentAPI()
  {
    // The panel API is the same helper object returned by getRichComponentAPI.
    return getRichComponentAPI();
  }

  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }
  
  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /** The style name is macro-expanded by the MacroExpandAspect before it is applied. */
  @MacroExpand
  public void setStyle(String style)
  {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }
  
  @Override
  public void setFont(Font font)
  {
    // A null font is ignored, so the current font stays in place instead of being passed to the
    // superclass.
    if (font != null)
    {
      super.setFont(font);
    }
  }

  public void appendLine(String line)
  {
    // Appends the line plus a newline, so appendLine("a") then appendLine("b") adds "a\nb\n"; a
    // null line appends "null\n" by string concatenation.
    this.append(line + "\n");
  }

  public IValidatorManager getValidatorManager()
  {
    return fImpl.getValidatorManager();
  }

  /** The validation name is macro-expanded by the MacroExpandAspect before it is applied. */
  @Override
  @MacroExpand
  public void setValidation(String validationName)
  {
    // The helper takes the new name first, so the error message read next belongs to it, and that
    // message is then copied onto this widget.
    fValidatableWidgetImpl.setValidation(validationName);
    this.setValidationErrorMessage(fValidatableWidgetImpl.getValidationErrorMessage());
  }

  public String getValidation()
  {
    return fValidatableWidgetImpl.getValidation();
  }
}
