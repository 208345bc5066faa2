/*
 * Wraps a dialog method start element, with two nested variants: an init start and a plain method
 * start. Each variant supplies its method info, its in and out parameter map actions and its
 * default name through factory methods that the base constructor calls. updateElement runs a fixed
 * sequence: set the type, ensure a GUID, write OUT onto the outgoing arc, ensure a name, auto-map
 * an unmapped method, update both map actions, then apply mapping tables from the configurator.
 * Pasting regenerates the GUID and clears the mapping. Cleanup unmaps the method, and validate
 * chains the superclass, both map actions and the method info.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.internal.AbstractInParameterMapActionInfo;
import ch.veltavan.ivy.datawrapper.internal.AbstractOutParameterMapActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.RichDialogEmbeddedRichDialogsInfo;
import ch.veltavan.ivy.datawrapper.internal.RichDialogInitMethodInfo;
import ch.veltavan.ivy.datawrapper.internal.RichDialogMethodInfo;
import ch.veltavan.ivy.datawrapper.util.ActionTableHelper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogMethodStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.util.GuidUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog method start data wrapper. 
 * 
 */
@SuppressWarnings("nls")
public abstract class AbstractDataWrapperRichDialogMethodStart<T extends IRichDialogMethodInfo> extends
        DataWrapperNode<RichDialogMethodStart>
{

  /**
   * The init variant also holds embedded dialog info, which is validated after the inherited
   * checks.
   */
  public static class DataWrapperRichDialogInitStart extends
          AbstractDataWrapperRichDialogMethodStart<RichDialogInitMethodInfo>
  {

    private RichDialogEmbeddedRichDialogsInfo embeddedRichDialogsInfo;

    public DataWrapperRichDialogInitStart(ZObject _zObject, IIvyProject ivyProject)
    {
      super(_zObject, ivyProject);
      // This field is assigned only after the base constructor returns. The factory methods run
      // inside that constructor, so they see it as null and must not use it.
      embeddedRichDialogsInfo = new RichDialogEmbeddedRichDialogsInfo(this);
    }

    @Override
    protected RichDialogInitMethodInfo createMethodInfo()
    {
      return new RichDialogInitMethodInfo(this, getNameInfoExtended());
    }

    @Override
    protected IActionInfo createInParameterMapAction()
    {
      // Receives the method info already built, because the base constructor calls
      // createMethodInfo before this factory.
      return new AbstractInParameterMapActionInfo.RichDialogInitInParameterMapActionInfo(this, getRichDialogMethodInfo());
    }

    @Override
    protected IActionInfo createOutParameterMapAction()
    {
      return new AbstractOutParameterMapActionInfo.RichDialogInitOutParameterMapActionInfo(this, getRichDialogMethodInfo());
    }

    @Override
    protected String getDefaultName()
    {
      return "UD_Init_Start";
    }

    public IRichDialogEmbeddedRichDialogsInfo getRichDialogEmbeddedRichDialogsInfo()
    {
      return this.embeddedRichDialogsInfo;
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap)
    {
      // The "StartMethod" entry is added only when a dialog is set. A dialog with no mapped method
      // shows "Not Mapped".
      if (getRichDialogMethodInfo().getDialog() != null)
      {
        IRdMethodDesc mappedMethod = getRichDialogMethodInfo().getMappedMethod();
        String displayString = (mappedMethod != null ? mappedMethod.getDisplayString() : "Not Mapped");
        infoMap.put("StartMethod", displayString);
      }
    }
    
    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result)
    {
      super.validate(event, result);
      // The embedded dialogs are checked after all checks from the base class have run.
      this.embeddedRichDialogsInfo.validate(event, result);
    }
    
  }

  public static class DataWrapperRichDialogMethodStart extends
          AbstractDataWrapperRichDialogMethodStart<RichDialogMethodInfo>
  {

    public DataWrapperRichDialogMethodStart(ZObject zObject, IIvyProject ivyProject)
    {
      super(zObject, ivyProject);
    }

    @Override
    protected RichDialogMethodInfo createMethodInfo()
    {
      return new RichDialogMethodInfo(this, getNameInfoExtended());
    }

    @Override
    protected IActionInfo createInParameterMapAction()
    {
      return new AbstractInParameterMapActionInfo.RichDialogMethodInParameterMapActionInfo(this, getRichDialogMethodInfo());
    }

    @Override
    protected IActionInfo createOutParameterMapAction()
    {
      return new AbstractOutParameterMapActionInfo.RichDialogMethodOutParameterMapActionInfo(this, getRichDialogMethodInfo());
    }

    @Override
    protected String getDefaultName()
    {
      return "UD_Method_Start";
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap)
    {
      // The "Method" entry is added only when a method is mapped; otherwise infoMap is left
      // untouched.
      if (getRichDialogMethodInfo().getMappedMethod() != null)
      {
        infoMap.put("Method", getRichDialogMethodInfo().getMappedMethod().getDisplayString());
      }
    }

  }

  /**
   * Name of the OUT process variable, written as the expression of the outgoing arc.
   */
  protected static final String OUT = IvyScriptProcessVariables.OUT.getVariableName();

  private IActionInfo fInParameterMapAction;
  private IActionInfo fOutParameterMapAction;
  private T fMethodInfo;

  /**
   * The order is required: both variants' map action factories read getRichDialogMethodInfo(), so
   * the method info must exist before they run.
   */
  protected AbstractDataWrapperRichDialogMethodStart(ZObject _zObject, IIvyProject ivyProject)
  {
    super(_zObject, ivyProject);
    fMethodInfo = createMethodInfo();
    fInParameterMapAction = createInParameterMapAction();
    fOutParameterMapAction = createOutParameterMapAction();
  }

  protected abstract String getDefaultName();

  protected abstract T createMethodInfo();

  protected abstract IActionInfo createInParameterMapAction();

  protected abstract IActionInfo createOutParameterMapAction();

  public T getRichDialogMethodInfo()
  {
    return fMethodInfo;
  }

  public IActionInfo getRichDialogMethodInParameterMapActionInfo()
  {
    return fInParameterMapAction;
  }

  public IActionInfo getRichDialogMethodOutParameterMapActionInfo()
  {
    return fOutParameterMapAction;
  }

  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());

    // A GUID is generated only when it is empty, so an existing one survives repeated updates.
    if (StringUtils.isEmpty(getNameInfoExtended().getGuid()))
    {
      getNameInfoExtended().setGuid(GuidUtil.generateID());
    }

    // Runs on every update, so the outgoing arc always carries OUT even if it was changed or newly
    // connected.
    inscribeArcs();

    String name = getNameInfoExtended().getName();
    // For example, an unnamed plain method start gets the next free name derived from
    // "UD_Method_Start".
    if (StringUtils.isEmpty(name))
    {
      name = DatawrapperHelper.getNextAvailableName(getZObject(), getDefaultName());
    }
    getNameInfoExtended().setName(name);

    // If no method is mapped -> map 1. one which is unmapped by others
    IRdMethodDesc autoMappedMethod = null;
    // Picks the first method, in getMethods iteration order, that is not in getMappedMethods. If
    // every method is already taken, mapMethod receives null and the start stays unmapped.
    if (getRichDialogMethodInfo().getMappedMethod() == null)
    {
      Set<IRdMethodDesc> methods = getRichDialogMethodInfo().getMethods();
      Set<IRdMethodDesc> mappedMethods = getRichDialogMethodInfo().getMappedMethods();
      for (IRdMethodDesc method : methods)
      {
        if (!mappedMethods.contains(method))
        {
          autoMappedMethod = method;
          break;
        }
      }
      getRichDialogMethodInfo().mapMethod(autoMappedMethod);
    }

    // update the InParameterMap ActionInfo
    getRichDialogMethodInParameterMapActionInfo().updateElement(configurator);

    // update the OutParameterMap ActionInfo
    getRichDialogMethodOutParameterMapActionInfo().updateElement(configurator);

    // Runs after both map actions are updated, so tables supplied by the configurator replace what
    // those updates produced.
    createParameterMappings(configurator.getProcessCreationMappingParams());
  }

  private void createParameterMappings(ProcessCreationMappingParams mappingParams)
  {
    // Without mapping params, both action tables keep their current contents.
    if (mappingParams == null)
    {
      return;
    }

    AssignmentDescription[] mappingsIn = ActionTableHelper.toAssignmentArray(mappingParams.getCalleeParamMappings());
    getRichDialogMethodInParameterMapActionInfo().setActionTable(mappingsIn);
    AssignmentDescription[] mappingsOut = ActionTableHelper.toAssignmentArray(mappingParams.getCalleeResultMappings());
    getRichDialogMethodOutParameterMapActionInfo().setActionTable(mappingsOut);
  }

  public void mapMethod(IRdMethodDesc method)
  {
    getRichDialogMethodInfo().mapMethod(method);
  }

  private void inscribeArcs()
  {
    // Looks at the arcs leaving through MAIN_OUT. At most one is expected, and each one found gets
    // OUT as its expression.
    List<ZObject> arcs = getZFacade().getQueryAssistant().connectedSiblings(getZObject(), Aspects.MAIN_OUT);
    assert arcs.size() <= 1 : "must have only one arc";
    for (ZObject arc : arcs)
    {
      DatawrapperHelper.setText(arc, Aspects.EXPR, OUT, getZFacade());
    }
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields)
  {
    // A pasted element still carries the original's GUID; it is replaced so the copy does not
    // share that identifier.
    assert getNameInfoExtended().getGuid() != null && getNameInfoExtended().getGuid().length() > 0 : "A pasted element should have already set this field";
    getNameInfoExtended().setGuid(GuidUtil.generateID());
    // Clearing the mapping lets the next updateElement auto-map a method for the copy.
    getRichDialogMethodInfo().mapMethod(null); // Reset to force mapping of new method for pasted element
    DatawrapperHelper.setOwnType(getZObject(), getZFacade(), getDefaultTypeName());
  }

  @Override
  public void cleanUpElement(IProcessConfigurator configurator)
  {
    // The mapping is cleared before the superclass cleanup runs.
    getRichDialogMethodInfo().mapMethod(null);
    super.cleanUpElement(configurator);
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) 
  {
    super.validate(event, result);
    getRichDialogMethodInParameterMapActionInfo().validate(event, result);
    getRichDialogMethodOutParameterMapActionInfo().validate(event, result);
    // The method info is validated after the map actions, so its results are added last.
    getRichDialogMethodInfo().validate(event, result);
  }
  
}
