/*
 * Ends a rich dialog process and closes the dialog. After the shared end steps, it flags the panel
 * as ended and unloads it.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;

class DialogExitExecutor extends AbstractDialogProcessEndExecutor implements IEndEventExecutor<Void>{

  @Override
  public void execute(Void config, Object in, IEndEventContext context) {
    endDialogProcess(in);
    
    getPanelApi().setAttribute("richdialog.runtimedata.RichDialogEnd.executed", true); 
    getPanelApi().unload();
  }
}
