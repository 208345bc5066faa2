/*
 * Renders table cells with the default renderer, then overlays either selection styling or
 * alternating even/odd row styling, using the look-and-feel no-focus cell border. It also carries
 * a mandatory flag and a validation error message as client state. uploadStateUI sends both values
 * in full, while the setters send only changes through setStateUI. These two values, not the style
 * fields, are what this class adds to attribute copying, equality and hashing.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.ulc.client.UIYDefaultCellRenderer;
import ch.veltavan.ivy.ulc.server.validation.IMandatoryable;
import ch.veltavan.ivy.ulc.server.validation.IValidatable;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.table.DefaultTableCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.server.ICellComponent;

public class DefaultIvyTableCellRenderer extends DefaultTableCellRenderer
        implements IIvyStyleableCellRenderer, IMandatoryable, IValidatable
{

  private static final long serialVersionUID = 5272601842068014172L;

  private Color selectionForegroundColor;

  private Color selectionBackgroundColor;

  private Font selectionFont;

  private Color evenRowForegroundColor;

  private Color evenRowBackgroundColor;

  private Font evenRowFont;

  private Color oddRowForegroundColor;

  private Color oddRowBackgroundColor;

  private Font oddRowFont;

  /**
   * Sent to the client as the "mandatory" state. The default is false.
   */
  private boolean mandatory = false;

  /**
   * Sent to the client as the "validationErrorMessage" state. It starts as "Error".
   */
  private String validationErrorMessage = "Error";

  /**
   * Public default constructor. Initializes the no-focus border from the look and feel.
   */
  public DefaultIvyTableCellRenderer()
  {
    super();

    // When the look and feel has no Table.cellNoFocusBorder, fNoFocusBorder keeps whatever the
    // superclass set.
    this.initLookAndFeelDefaultNoFocusBorder();
  }

  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value,
          boolean isSelected, boolean hasFocus, int row)
  {
    // The border is read again on every render, so a look-and-feel border that becomes available
    // later is still picked up.
    this.initLookAndFeelDefaultNoFocusBorder();
    // The instance is reused for every cell, so the previous cell's colors and font are cleared
    // before the default rendering runs.
    setBackground(null);
    setForeground(null);
    setFont(null);
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row);

    // set the style to even/odd row or selected 'style' 
    Color bg = null;
    Color fg = null;
    Font font= null;
    
    // Selection takes precedence over row parity, and exactly one style set is chosen. A selected
    // row 2 uses the selection styles, an unselected row 2 the even ones, and row 3 the odd ones.
    if (isSelected)
    {
      bg = selectionBackgroundColor;
      fg = selectionForegroundColor;
      font = selectionFont;
    }
    else if ((row % 2) == 0)
    {
      bg = evenRowBackgroundColor;
      fg = evenRowForegroundColor;
      font = evenRowFont;
    }
    else
    {
      bg = oddRowBackgroundColor;
      fg = oddRowForegroundColor;
      font = oddRowFont;
    }
    
    if (bg != null)
    {
      this.setBackground(bg);
      // Opacity is switched on only when a background is applied, so that background is painted.
      // Otherwise opacity stays as the superclass left it.
      this.setOpaque(true);
    }
    if (fg != null)
    {
      this.setForeground(fg);
    }
    if (font != null)
    {
      this.setFont(font);
    }

    // Remove any icon left over from a previous rendering
    this.setIcon(null);

    return this;
  }

  /*
   * Uses the look and feel's no-focus cell border if one is available.
   */
  private void initLookAndFeelDefaultNoFocusBorder()
  {
    ULCAbstractBorder lfTableCellBorder = ClientContext.getBorder("Table.cellNoFocusBorder");
    if (lfTableCellBorder != null)
    {
      this.fNoFocusBorder = lfTableCellBorder;
    }
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    // Sends the current values in full so the client starts from them. Later changes go through
    // the setters' setStateUI calls.
    setStateUI("mandatory", mandatory);
    setStateUI("validationErrorMessage", validationErrorMessage);
  }

  /**
   * @return the mandatory
   */
  public boolean isMandatory()
  {
    return mandatory;
  }

  /**
   * If mandatory is true a mandatory indicator is shown at the right side of the cell when the text is not empty. Set
   * this to false to disable the yellow status Line.
   */
  public void setMandatory(boolean mandatory)
  {
    // setStateUI takes the old and new value and returns the value to keep, which is stored back
    // into the field.
    this.mandatory = setStateUI("mandatory", this.mandatory, mandatory);
  }

  public String getValidationErrorMessage()
  {
    return validationErrorMessage;
  }

  public void setValidationErrorMessage(String validationErrorMessage)
  {
    this.validationErrorMessage = setStateUI("validationErrorMessage", this.validationErrorMessage, validationErrorMessage);
  }

  @Override
  public void setSelectionForegroundColor(Color c)
  {
    selectionForegroundColor = c;
  }

  @Override
  public void setSelectionBackgroundColor(Color c)
  {
    selectionBackgroundColor = c;
  }

  @Override
  public void setEvenRowBackgroundColor(Color c)
  {
    evenRowBackgroundColor = c;
  }

  @Override
  public void setEvenRowForegroundColor(Color c)
  {
    evenRowForegroundColor = c;
  }

  @Override
  public void setOddRowBackgroundColor(Color c)
  {
    oddRowBackgroundColor = c;
  }

  @Override
  public void setOddRowForegroundColor(Color c)
  {
    oddRowForegroundColor = c;
  }

  @Override
  public void setOddRowFont(Font f)
  {
    oddRowFont = f;
  }

  @Override
  public void setEvenRowFont(Font f)
  {
    evenRowFont = f;
  }

  @Override
  public void setSelectionFont(Font f)
  {
    selectionFont = f;
  }

  protected String typeString()
  {
    return UIYDefaultCellRenderer.class.getName();
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    if (!(component instanceof DefaultIvyTableCellRenderer))
    {
      return false;
    }

    DefaultIvyTableCellRenderer other = (DefaultIvyTableCellRenderer) component;
    // Only the base attributes, the mandatory flag and the error message are compared. The style
    // fields play no part in equality.
    if (super.areAttributesEqual(component)
            && equals(Boolean.valueOf(isMandatory()), Boolean.valueOf(other.isMandatory()))
            && equals(getValidationErrorMessage(), other.getValidationErrorMessage()))
    {
      return true;
    }
    return false;
  }

  @Override
  public void copyAttributes(ICellComponent source)
  {
    super.copyAttributes(source);

    // A source of another type throws ClassCastException. Copying through the setters also
    // forwards any changed values to the client.
    DefaultIvyTableCellRenderer sourceTextField = (DefaultIvyTableCellRenderer) source;

    setMandatory(sourceTextField.isMandatory());
    setValidationErrorMessage(sourceTextField.getValidationErrorMessage());
  }

  @Override
  public int attributesHashCode()
  {
    // Folds in the mandatory flag and the message with multiplier 37. With base h, mandatory true
    // and message hash m, the result is 37*(37*h+1)+m.
    int hashCode = super.attributesHashCode();
    hashCode = 37 * hashCode + (isMandatory() ? 1 : 0);
    hashCode = 37 * hashCode + getValidationErrorMessage().hashCode();
    return hashCode;
  }

}
