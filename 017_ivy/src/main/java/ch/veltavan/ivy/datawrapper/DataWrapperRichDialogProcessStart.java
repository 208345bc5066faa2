/*
 * Shared base for rich dialog start wrappers; the constructor asks the subclass for its process
 * start info. updateElement runs the base update, sets the own type, assigns a guid when none is
 * set, writes the out variable name onto the outgoing main arc, and fills in a default name from
 * the subclass prefix when the name is empty. A paste sets the type and always replaces the guid
 * before the base update runs.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.GuidUtil;

import java.util.List;

/**
 * Base class for Rich Dialog Process Starts.
 * The concrete implementations of this class contain the implementation specific code.
 *
 */
@SuppressWarnings("restriction")
abstract class DataWrapperRichDialogProcessStart<T extends DialogEventStart> extends DataWrapperElementWithAction<T> {

  private IProcessStartInfo fProcessStartInfo;

  public DataWrapperRichDialogProcessStart(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
    // Called from the constructor, so subclass overrides run before the subclass's own field
    // initializers and must not rely on those fields.
    fProcessStartInfo = createProcessStartInfo();
  }

  protected abstract IProcessStartInfo createProcessStartInfo();

  public IProcessStartInfo getProcessStartInfo() {
    return fProcessStartInfo;
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    super.updateElement(configurator);
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    // A null or empty guid gets a new one; an existing guid is kept across updates.
    if (getNameInfoExtended().getGuid() == null || getNameInfoExtended().getGuid().length() == 0) {
      getNameInfoExtended().setGuid(GuidUtil.generateID());
    }
    inscribeArcs();
    String name = getNameInfoExtended().getName();
    // With an empty or null name, the helper picks the next free name for the subclass prefix,
    // such as one based on "UD_Event_Start"; a non-empty name is written back unchanged.
    if (name == null || name.length() <= 0) {
      name = DatawrapperHelper.getNextAvailableName(getZObject(), getDefaultNamePraefix());
    }
    getNameInfoExtended().setName(name);
  }

  protected abstract String getDefaultNamePraefix();

  private void inscribeArcs() {
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.MAIN_OUT);
    // With assertions enabled, more than one main out arc fails here; without them the loop writes
    // the out expression onto each arc found.
    assert arcs.size() <= 1 : "must have only one arc";
    for (ZObject arc : arcs) {
      // out
      DatawrapperHelper.setText(arc, Aspects.EXPR, IvyScriptProcessVariables.OUT.getVariableName(), getZFacade());
    }
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
    assert getNameInfoExtended().getGuid() != null && getNameInfoExtended().getGuid().length() > 0 : "A pasted element should have already set this field";
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
    // The copied guid is always replaced; super.updateElement is called rather than this class's
    // updateElement, so no arcs are inscribed and no default name is set on paste.
    getNameInfoExtended().setGuid(GuidUtil.generateID());
    super.updateElement(configurator);
  }
}
