package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogProcess;

/**
 * Action for providing initial values for the rich dialog data object
 *
 */
public class RichDialogUiPanel2DataActionInfo extends ActionInfo
{

  public RichDialogUiPanel2DataActionInfo(DataWrapperRichDialogProcess dw)
  {
    super(dw);
  }

  @Override
  public String getAspectActionTable()
  {
    return Aspects.RD_UI_2_RDDATA_ACTION;
  }

  @Override
  public String getAspectOutDecl()
  {
    // This action has no out declaration aspect.
    return Aspects.NONE;
  }

  @Override
  public void setActionTable(AssignmentDescription[] actionTable)
  {
    // The table is stored on this element first, because the prototype copy below reads it back
    // from this element's text.
    super.setActionTable(actionTable);
    // if this wrapper supernode is the rootobject, it is a process data wrapper
    if (getZObject().getZClass().isProcessZClass()
      && (getZObject().getSupernodeOrNull() == getZFacade().rootObject()))
    {
      // A failure is reported to the caller as an unchecked exception.
      try
      {
        // propagate the action table to the prototype of the process class
        DatawrapperHelper.setText(getZObject().getZClass().getPrototype(), getAspectActionTable(),
          getText(getAspectActionTable(), ""),getZFacade());
      }
      catch (Exception ex)
      {
        throw new IllegalStateException("Cannot change process id "+ex.getLocalizedMessage(), ex);
      }
    }
  }
}
