/*
 * Renders a table cell as a label. The value is converted to text with the renderer's data type
 * and then checked for mandatory content and format. The cell is coloured accordingly, and an
 * error is recorded on or cleared from the table for that row and column. The data type's error
 * manager is detached during the conversion and put back afterwards. The label's own text holds
 * the cell text only while the checks run and is then restored. The table must be a
 * UIYTable.BasicTable2.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UILabel;
import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IDataType;
import com.solvozo.base.client.datatype.UIAbstractErrorManager;
import com.solvozo.base.client.datatype.UIDataType;
import com.solvozo.base.shared.ErrorCodes;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class UIYDefaultCellRenderer extends UILabel implements TableCellRenderer
{
  private String fValidationErrorMessage;

  private boolean fMandatory;

  private IValidatorManager fValidationManager;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    UIDataType dataType = (UIDataType) getDataType();
    UIYTable.BasicTable2 basicTable = (UIYTable.BasicTable2) (Object) table;
    JLabel fRenderer = (JLabel) super.getTableCellRendererComponent(table,value,isSelected,hasFocus, row, column);

    // Looked up on the first call and cached for later calls; see getErrorManager.
    IValidatorManager errorManager = getErrorManager(table);

    if (dataType != null)
    {
      // Detaching the error manager keeps conversion errors for this cell from being reported
      // through it. The outer finally puts the same manager back even if conversion throws.
      dataType.setErrorManager(null);
    }
    String text;
    try
    {
      // Saved so that the label text can be restored after the checks below.
      Object tempText = getBasicLabel().getText();
      if (dataType != null)
      {
        text = dataType.convertToString(value, true);
      }
      else
      {
        text = value != null ? value.toString() : "";
      }
      getBasicLabel().setText(text);
      try
      {
        // Mandatory is checked before format, so an empty mandatory cell gets the mandatory colour
        // and code even if its text would also fail to convert.
        if (!isMandatoryEnabling())
        {
          ValidationUtils.decorateBackground(fRenderer, errorManager.getMandatoryColor());
          IvyErrorObject error = IvyErrorObject.create(getId(), errorManager.getMandatoryMessage(),
                                                 "IVY_ERROR_CODE.mandatory", "", new Object[0]);
          basicTable.setError(row, column, error);          
        }
        else if (dataType != null && !isValid(table))
        {
          // The format check runs only when a data type is set, and isValid passes whenever the
          // table is disabled.
          ValidationUtils.decorateBackground(fRenderer, errorManager.getErrorColor());
          IvyErrorObject error = IvyErrorObject.create(getId(), getValidationErrorMessage(),
              ErrorCodes.ERROR_CODE_BAD_FORMAT, value != null ? value.toString() : null, new Object[0]);
          basicTable.setError(row, column, error);
        }
        else
        {
          // A valid cell gets its normal background back, and any error stored for it is removed.
          ValidationUtils.restoreBackground(fRenderer);
          basicTable.clearError(row, column);          
        }
      }
      finally
      {
        setValue(tempText);
      }
    }
    finally
    {
      if (dataType != null)
      {
        dataType.setErrorManager((UIAbstractErrorManager)errorManager);
      }
    }
    fRenderer.setText(text);
    return fRenderer;
  }

  public boolean isMandatoryEnabling()
  {
    // Reads the label text, which during rendering is the converted cell text. An empty string
    // fails only when the cell is mandatory.
    return !isMandatory() || getBasicLabel().getText().length() > 0;
  }

  public boolean isValid(JTable table)
  {
    boolean mandatoryEnabling = isMandatoryEnabling();
    if (fDataType == null)
    {
      return !table.isEnabled() || mandatoryEnabling;
    }    
    // Example: in an enabled table, a mandatory cell with text that does not convert gives false.
    // In a disabled table the result is true whatever the text.
    return !table.isEnabled() || (mandatoryEnabling && isTextValid());    
  }

  private boolean isTextValid()
  {
    try
    {
      // Only an IYDataType can confirm the text; any other data type counts as invalid text. The
      // converted object is discarded, and only whether conversion throws matters.
      if (fDataType instanceof IYDataType)
      {
        ((IYDataType)fDataType).convertToObject(getBasicLabel(), getBasicLabel().getText(), null);
        return true;
      }
      return false;
    }
    catch (DataTypeConversionException e)
    {
      return false;
    }
  }

  public void setMandatory(boolean mandatory)
  {
    if (fMandatory == mandatory)
    {
      return;
    }
    fMandatory = mandatory;
  }

  public boolean isMandatory()
  {
    return fMandatory;
  }

  public IDataType getDataType()
  {
    return fDataType;
  }

  public void setValidationErrorMessage(String validationErrorMessage)
  {
    fValidationErrorMessage = validationErrorMessage;
  }

  public String getValidationErrorMessage()
  {
    return fValidationErrorMessage;
  }

  private IValidatorManager getErrorManager(JTable table)
  {
    if (fValidationManager == null)
    {
      // Resolved once per renderer; later calls return the cached manager whatever table they
      // pass.
      fValidationManager = ValidationUtils.getValidationManager(getSession(),table);
    }
    return fValidationManager;
  }
}
