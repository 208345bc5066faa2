/*
 * Presents either the input or the output parameters of one IUdMethodDesc as an ISimpleList,
 * choosing the side once from the constructor flag. Every operation forwards to the matching input
 * or output method of the descriptor, so the adapter keeps no list of its own and reads reflect
 * the descriptor's current parameters.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

public class UserDialogMethodParameterListAdapter 
implements ISimpleList<IUdMethodParameterDesc> {
  private final IUdMethodDesc fRdMethodDesc;
  /**
   * Fixed at construction: true selects the input parameters and false the output parameters for
   * every call.
   */
  private final boolean fInputParamMode;

  public UserDialogMethodParameterListAdapter(IUdMethodDesc rdMethodDesc,
          boolean inputParamMode) {
    this.fRdMethodDesc = rdMethodDesc;
    this.fInputParamMode = inputParamMode;
  }

  @Override
  public void add(IUdMethodParameterDesc element) {
    if(fInputParamMode) {
      // Copies name, type and description out of the given element instead of handing over the
      // element itself, and passes Integer.MAX_VALUE as the last argument.
      fRdMethodDesc.addInputParameter(element.getName(), element.getType(),
              element.getDescription(), Integer.MAX_VALUE);
    } else {
      fRdMethodDesc.addOutputParameter(element.getName(), element.getType(),
              element.getDescription(), Integer.MAX_VALUE);
    }
  }
  
  @Override
  public int indexOf(Object element) {
    if(fInputParamMode) {
      return fRdMethodDesc.getInputParameterDescriptions().indexOf(element);
    } else {
      return fRdMethodDesc.getOutputParameterDescriptions().indexOf(element);
    }
  }
  
  @Override
  public void remove(IUdMethodParameterDesc element) {
    if(fInputParamMode) {
      fRdMethodDesc.removeInputParameter(element);
    } else {
      fRdMethodDesc.removeOutputParameter(element);
    }
  }
  
  @Override
  public int size() {
    if(fInputParamMode) {
      return fRdMethodDesc.getInputParameterDescriptions().size();
    } else {
      return fRdMethodDesc.getOutputParameterDescriptions().size();
    }
  }
  
  @Override
  public Object[] toArray() {
    if(fInputParamMode) {
      return fRdMethodDesc.getInputParameterDescriptions().toArray();
    } else {
      return fRdMethodDesc.getOutputParameterDescriptions().toArray();
    }
  }

  @Override
  public void move(IUdMethodParameterDesc element, int position) {
    if(fInputParamMode) {
      // The position is passed through unchanged; the table's Up and Down buttons only send an
      // index one step from the current one.
      fRdMethodDesc.moveInputParameter(element, position);
    } else {
      fRdMethodDesc.moveOutputParameter(element, position);
    }
  }
}
