/*
 * Supplies the panel variable for a rich dialog process step, using either a type set from outside
 * or the panel class of the rich dialog that owns the step's process. The step uses the panel
 * table aspect, has no out declaration and returns empty code.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogProcessStep;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.List;

/**
 * This class holds the information between the dataWrapper and the richPanel.
 */
public class PanelActionInfo extends ActionInfo
{
  private static final Logger LOGGER = Logger.getPackageLogger(PanelActionInfo.class);

  /**
   * When non-null, replaces the lookup through process and rich dialog.
   */
  private IIvyClass<?> userOutObjectType = null;

  public PanelActionInfo(DataWrapperRichDialogProcessStep dw)
  {
    super(dw);
  }

  @Override
  protected void addOutVariables(List<Variable> variables)
  {
    IIvyClass<?> panelClass = null;
    if(userOutObjectType == null)
    {
      try
      {
        // The process of the element leads to the rich dialog data model registered for the parent
        // of that process's resource.
        IProcess process = getIvyProject().getProjectProcessManager().getProcessOf(getZObject());
        if (process != null)
        {
          IRichDialog richDialog = (IRichDialog)getIvyProject().getProjectRichDialogManager().getDataModelFor(process.getResource().getParent(), null);
          if (richDialog != null)
          {
            panelClass = getPanelClass(richDialog);
          }
        }
      }
      catch (Exception ex)
      {
        // Any failure during lookup is logged and no panel variable is added.
        LOGGER.error(ex);
        return;
      }
    }
    else
    {
      panelClass = userOutObjectType; 
    }

    // No panel class found means no panel variable is offered.
    if(panelClass != null)
    {
      variables.add(IvyScriptProcessVariables.PANEL.getVariable(panelClass, IvyScriptProcessVariableHelp.HelpContext.DEFAULT));
    }
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.PANEL_TABLE;
  }

  @Override
  public String getAspectOutDecl()
  {
    return Aspects.NONE;
  }

  /**
   * Set the out object type.
   */
  public void setUserOutObjectTypes(IIvyClass<?> outObjectType)
  {
    // Passing null makes addOutVariables fall back to the lookup again.
    this.userOutObjectType = outObjectType;
  }
  
  @Override
  public String getCode()
  {
    return "";
  }
}
