/*
 * Wraps a rich dialog fire event element and delegates most of its state to a
 * RichDialogFireEventInfo created with this wrapper. An update sets the element's own type and
 * inscribes its outgoing arcs. A paste resets the fired event and out variable, regenerates the
 * out declaration and rebuilds the action table. Validation runs the base checks and then the
 * event info checks.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.RichDialogFireEventInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogFireEvent;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("restriction")
public class DataWrapperRichDialogFireEvent extends DataWrapperNode<RichDialogFireEvent> {
  private IRichDialogFireEventInfo eventInfo = new RichDialogFireEventInfo(this);

  public DataWrapperRichDialogFireEvent(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    DatawrapperHelper.inscribeOutArcs(getZObject(), getZFacade());
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
    // Both values are cleared first so that updateOutDecl generates a new out variable instead of
    // keeping the one copied from the source element, and updateActionTable then uses that new
    // variable.
    getRichDialogEventInfo().setFireEvent(null);
    getRichDialogEventInfo().setOutVariable(null);
    // set the new generated unique out variable
    getRichDialogEventInfo().updateOutDecl();
    // update action table with new out variable
    getRichDialogEventInfo().updateActionTable(configurator);
  }

  public IRichDialogFireEventInfo getRichDialogEventInfo() {
    return eventInfo;
  }

  @Override
  protected void addEnvironmentVariables(ArrayList<Variable> vl) {
    super.addEnvironmentVariables(vl);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    try {
      // A null fired event leaves the map without a "Fired Event" entry; a
      // ResourceDataModelException is printed to the error stream and also adds nothing.
      if (getRichDialogEventInfo().getFiredEvent() != null) {
        infoMap.put("Fired Event", getRichDialogEventInfo().getFiredEvent().getDisplayString());
      }
    }
    catch (ResourceDataModelException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);
    getRichDialogEventInfo().validate(event, result);
  }
}
