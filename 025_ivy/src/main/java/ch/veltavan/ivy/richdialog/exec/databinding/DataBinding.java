/*
 * Describes one binding between a rich dialog data expression and a UI panel component expression,
 * with a direction. Each per-side validation rejects a blank name and rejects '#' when that side
 * is assigned to, and then lets the script validator check the expression. validateDirection
 * checks that each destination side looks like a plain field, then validates the assignment
 * scripts it builds from the two names. Sorting goes by the component name, ignoring case.
 */
package ch.veltavan.ivy.richdialog.exec.databinding;

import ch.veltavan.ivy.richdialog.config.databinding.DataBindingDirection;
import ch.veltavan.ivy.scripting.validator.IIvyScriptValidator;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidationResult;
import ch.veltavan.ivy.scripting.validator.IvyScriptValidator;

import org.apache.commons.lang3.StringUtils;

public class DataBinding implements Comparable<DataBinding>, Cloneable
{
  private static final String HASH_OPERATOR_ERROR_MSG = "The operator '#' is not allowed at the destination of a assignement.\nRemove the operator or change the binding direction.";
  private static final String MUST_BE_A_FIELD_MSG = "Binding destination must be a field.";
  private String richDialogDataName;
  private String uiPanelComponentName;
  private DataBindingDirection direction;

  public DataBinding(String _richDialogDataName, DataBindingDirection _direction,
          String _uiPanelComponentName)
  {
    this.richDialogDataName = _richDialogDataName;
    this.uiPanelComponentName = _uiPanelComponentName;
    this.direction = _direction;
  }

  /**
   * Clones the Binding object.
   * 
   * @see java.lang.Object#clone()
   */
  @Override
  public DataBinding clone()
  {
    // Builds a new instance through the constructor instead of super.clone, so no
    // CloneNotSupportedException can occur; the strings and the enum value are immutable, so
    // sharing them is harmless.
    return new DataBinding(this.richDialogDataName, this.direction, this.uiPanelComponentName);
  }

  /**
   * @param _direction The direction to set.
   */
  public void setDirection(DataBindingDirection _direction)
  {
    this.direction = _direction;
  }

  /**
   * @param _richDialogDataName The RichDialogDataName to set.
   */
  public void setRichDialogDataName(String _richDialogDataName)
  {
    this.richDialogDataName = _richDialogDataName;
  }

  /**
   * @param _uiPanelComponentName The UiPanelComponentName to set.
   */
  public void setUiPanelComponentName(String _uiPanelComponentName)
  {
    this.uiPanelComponentName = _uiPanelComponentName;
  }

  public DataBindingDirection getDirection()
  {
    return direction;
  }

  /**
   * @return Returns the RichDialogDataName.
   */
  public String getRichDialogDataName()
  {
    return richDialogDataName;
  }

  /**
   * @return Returns the UiPanelComponentName.
   */
  public String getUiPanelComponentName()
  {
    return uiPanelComponentName;
  }

  /**
   * Validate RichDialogDataname given an IvyScriptValidator with the context of the involved variable.
   * 
   * @param validator 
   * @return IvyScriptValidationResult validation result
   */
  public IvyScriptValidationResult validateRichDialogDataName(IIvyScriptValidator validator)
  {
    String value = getRichDialogDataName();

    // A null validator returns EMPTY before the blank check, so a blank name goes unreported when
    // there is no validator.
    if (validator == null)
    {
      return IvyScriptValidationResult.EMPTY;
    }
    else if (StringUtils.isBlank(value))
    {
      // Errors that are not tied to a place in the expression use position 0, 0.
      return new IvyScriptValidationResult("RichDialogDataName must not be empty", 0, 0);
    }

    // In BOTH and UI_PANEL_2_RICH_DIALOG_DATA the data expression is assigned to, so '#' is
    // rejected here and the script validator is not called at all.
    if (DataBindingDirection.BOTH.equals(getDirection())
            || DataBindingDirection.UI_PANEL_2_RICH_DIALOG_DATA.equals(getDirection()))
    {
      // the rich dialog data is a destination of the binding

      boolean hasHash = IvyScriptValidator.containsHash(value);
      if (hasHash)
      {
        return new IvyScriptValidationResult(HASH_OPERATOR_ERROR_MSG, 0, 0);
      }
    }
    return validator.validateValueAndAnalyseDependencies(value);
  }

  /**
   * Validate UiPanelComponentName given an IvyScriptValidator with the context of the involved variable.
   * 
   * @param validator 
   * @return IvyScriptValidationResult validation result
   */
  public IvyScriptValidationResult validateUiPanelComponentName(IIvyScriptValidator validator)
  {
    String value = getUiPanelComponentName();

    if (validator == null)
    {
      return IvyScriptValidationResult.EMPTY;
    }
    else if (StringUtils.isBlank(value))
    {
      return new IvyScriptValidationResult("UiPanelComponentName must not be empty", 0, 0);
    }

    // Mirrors the data side: the component is assigned to in BOTH and RICH_DIALOG_DATA_2_UI_PANEL.
    if (DataBindingDirection.BOTH.equals(getDirection())
            || DataBindingDirection.RICH_DIALOG_DATA_2_UI_PANEL.equals(getDirection()))
    {
      // the ui panel component is a destination of the binding
      boolean hasHash = IvyScriptValidator.containsHash(value);
      if (hasHash)
      {
        return new IvyScriptValidationResult(HASH_OPERATOR_ERROR_MSG, 0, 0);
      }
    }

    return validator.validateValueAndAnalyseDependencies(value);
  }

  /**
   * Validate a databinding
   * 
   * @param validatorAll
   * @return The Validation Result.
   */
  public IvyScriptValidationResult validateDirection(IIvyScriptValidator validatorAll)
  {
    // Starts from EMPTY and merges each finding, so field errors and script errors are reported
    // together.
    IvyScriptValidationResult result = IvyScriptValidationResult.EMPTY;

    boolean idFieldDialogData = true;
    boolean idFieldPanelComponent = true;

    // A name counts as a field unless it contains a parenthesis, bracket, double quote, apostrophe
    // or space: "in.name" passes, while "list[0]" and "get()" fail.
    if (richDialogDataName.contains("(") || richDialogDataName.contains("[")
            || richDialogDataName.contains("\"") || richDialogDataName.contains("'")
            || richDialogDataName.contains(" "))
    {
      idFieldDialogData = false;
    }

    if (uiPanelComponentName.contains("(") || uiPanelComponentName.contains("[")
            || uiPanelComponentName.contains("\"") || uiPanelComponentName.contains("'")
            || uiPanelComponentName.contains(" "))
    {
      idFieldPanelComponent = false;
    }

    // Only destination sides must be fields; BOTH gives a single message even when both sides
    // fail.
    if (DataBindingDirection.BOTH.equals(direction))
    {
      if (!idFieldDialogData || !idFieldPanelComponent)
      {
        result = result.createMergedResult(new IvyScriptValidationResult(MUST_BE_A_FIELD_MSG, 0,
                0));
      }
    }
    else if (DataBindingDirection.RICH_DIALOG_DATA_2_UI_PANEL.equals(direction))
    {
      if (!idFieldPanelComponent)
      {
        result = result.createMergedResult(new IvyScriptValidationResult(MUST_BE_A_FIELD_MSG, 0,
                0));
      }
    }
    else if (DataBindingDirection.UI_PANEL_2_RICH_DIALOG_DATA.equals(direction))
    {
      if (!idFieldDialogData)
      {
        result = result.createMergedResult(new IvyScriptValidationResult(MUST_BE_A_FIELD_MSG, 0,
                0));
      }
    }

    // finally validate the assignments as scripts

    if (DataBindingDirection.BOTH.equals(direction)
            || DataBindingDirection.RICH_DIALOG_DATA_2_UI_PANEL.equals(direction))
    {
      // Builds the assignment in the direction the data flows: component "nameField.text" and data
      // "in.name" give "nameField.text=in.name"; BOTH validates this and the reverse assignment
      // and merges both results.
      result = result.createMergedResult(validatorAll
              .validateValueAndAnalyseDependencies(getUiPanelComponentName() + "="
                      + getRichDialogDataName()));
    }

    if (DataBindingDirection.BOTH.equals(direction)
            || DataBindingDirection.UI_PANEL_2_RICH_DIALOG_DATA.equals(direction))
    {
      result = result.createMergedResult(validatorAll
              .validateValueAndAnalyseDependencies(getRichDialogDataName() + "="
                      + getUiPanelComponentName()));
    }

    return result;
  }

  @Override
  public String toString()
  {
    String directionString;
    // The component is printed on the left and the data on the right, so the arrow shows which way
    // the value moves; the default case covers any other enum constant.
    switch (direction)
    {
      case UI_PANEL_2_RICH_DIALOG_DATA:
        directionString = " ->  ";
        break;
      case RICH_DIALOG_DATA_2_UI_PANEL:
        directionString = "  <- ";
        break;
      case BOTH:
        directionString = " <-> ";
        break;
      default:
        directionString = " <?> ";
        break;
    }

    return uiPanelComponentName + directionString + richDialogDataName;
  }

  @Override
  public int compareTo(DataBinding binding)
  {
    // A null binding or null names compare as "", and both names are lowercased before
    // DataBindingsUtil compares them, so order ignores case.
    String compName = "";
    String myName = "";
    if (binding != null && binding.getUiPanelComponentName() != null)
    {
      compName = binding.getUiPanelComponentName();
      compName = compName.toLowerCase();
    }
    if (getUiPanelComponentName() != null)
    {
      myName = getUiPanelComponentName();
      myName = myName.toLowerCase();
    }
    return DataBindingsUtil.compareBindings(myName, compName);
  }
}
