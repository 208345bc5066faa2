/*
 * Wraps the start element of a user dialog process that is triggered by an accepted broadcast. The
 * superclass obtains its process start info through createProcessStartInfo, which builds a
 * RichDialogBroadcastInfo and also keeps it in fBroadcastInfo. On update, if this element has no
 * mapped broadcast, it maps the first accepted broadcast that is not yet in the mapped set. Paste
 * and cleanup clear the mapping. The inner ActionInfoBroadcast adds a param variable to the script
 * variables, typed from the mapped broadcast's parameter.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.RichDialogBroadcastInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogBroadcastStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.RdMethodDescUtil;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataWrapperRichDialogBroadcastStart extends DataWrapperRichDialogProcessStart<RichDialogBroadcastStart>
{
  /**
   * Assigned only in createProcessStartInfo and null until that hook runs. It has no initializer,
   * so a value set while the superclass constructor runs is not reset afterwards.
   */
  private IRichDialogBroadcastInfo fBroadcastInfo;
  
  public DataWrapperRichDialogBroadcastStart(ZObject zObject, IIvyProject ivyProject)
  {
    super(zObject, ivyProject);
  }

  @Override
  protected ActionInfo createActionInfo()
  {
    return new ActionInfoBroadcast(this);
  }

  @Override
  protected IProcessStartInfo createProcessStartInfo()
  {
    fBroadcastInfo = new RichDialogBroadcastInfo(this, getNameInfoExtended());
    return fBroadcastInfo;
  }

  @Override
  protected String getDefaultNamePraefix()
  {
    return "UD_Broadcast_Start";
  }

  public IRichDialogBroadcastInfo getBroadcastInfo()
  {
    return fBroadcastInfo;
  }
  
  @Override
  public void updateElement(IProcessConfigurator configurator)
  {
    super.updateElement(configurator);
    IRichDialogBroadcastInfo broadcastInfo = getBroadcastInfo();
    // Example: accepted {A, B, C} with mapped {A} maps B. With every accepted broadcast already
    // mapped, or none accepted, the element stays unmapped.
    if (broadcastInfo.getMappedBroadcast() == null)
    {
      // setze eine noch nicht gemappte Broadcast Methode
      Set<IRdAcceptedBroadcastEventDesc> broadcasts = broadcastInfo.getAcceptedBroadcasts();
      Set<IRdAcceptedBroadcastEventDesc> mappedBroadcasts = broadcastInfo.getMappedBroadcasts();
      IRdAcceptedBroadcastEventDesc broadcastToMap = null;
      for (IRdAcceptedBroadcastEventDesc broadcast : broadcasts)
      {
        if (!mappedBroadcasts.contains(broadcast))
        {
          broadcastToMap = broadcast;
          break;
        }
      }
      if (broadcastToMap != null)
      {
        broadcastInfo.mapBroadcast(broadcastToMap);
      }
    }
  }
  
  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields)
  {
    super.updateElementPasted(configurator, oldToNewPastedFields);
    // The copied mapping is cleared, so a later updateElement assigns a broadcast that is not yet
    // mapped instead of keeping the source's one.
    getBroadcastInfo().mapBroadcast(null);
  }
  
  @Override
  public void cleanUpElement(IProcessConfigurator configurator)
  {
    super.cleanUpElement(configurator);
    // Releases this element's broadcast so that it no longer counts as mapped.
    getBroadcastInfo().mapBroadcast(null);
  }
  
  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result){
    super.validate(event, result);
    getBroadcastInfo().validate(event, result);
  }
  
  public class ActionInfoBroadcast extends ActionInfo
  {
    /**
     * An explicitly set parameter description. When non-null it takes precedence over the mapped
     * broadcast's parameter.
     */
    private IRdMethodParameterDesc fBroadcastParam = null;
    
    public ActionInfoBroadcast(DataWrapperRichDialogBroadcastStart dw)
    {
      super(dw);
    }
    
    public void setBroadcastParameterDesc(IRdMethodParameterDesc param)
    {
      fBroadcastParam  = param;
    }
    
    @Override
    protected void addInVariables(List<Variable> variables)
    {
      super.addInVariables(variables);
      // The in variable keeps its type but gets the CALLEE help context. The param variable is
      // added only when a parameter description is known.
      DataWrapperUtils.changeHelpContextOfVariable(variables, IvyScriptProcessVariables.IN.getVariableName(), IvyScriptProcessVariableHelp.HelpContext.CALLEE);
      Variable paramVar = getParamVariable();
      if (paramVar != null)
      {
        variables.add(paramVar);
      }
    }

    private Variable getParamVariable()
    {
      IRdMethodParameterDesc broadcastParameterDesc = getBroadcastParameterDesc();
      if (broadcastParameterDesc != null)
      {
        // The single broadcast parameter is wrapped in a one-element tuple meta type, which is
        // then resolved to the IvyScript class used as the type of param.
        MetaType.MetaTypeTuple tupleType = RdMethodDescUtil.getMetaTypeTuple(getIvyScriptClassRepository(), Arrays.asList(broadcastParameterDesc));
        IIvyClass<?> paramType = getIvyScriptClassRepository().getIvyClassForMetaType(tupleType);
        return IvyScriptProcessVariables.PARAM.getVariable(paramType, IvyScriptProcessVariableHelp.HelpContext.RD_EVENT);
      }
      return null;
    }
    
    private IRdMethodParameterDesc getBroadcastParameterDesc()
    {
      if (fBroadcastParam != null)
        return fBroadcastParam;
      // Falls back to the parameter of the currently mapped broadcast. This is null when nothing
      // is mapped, and then no param variable is added.
      IRdAcceptedBroadcastEventDesc mappedBroadcast = DataWrapperRichDialogBroadcastStart.this.getBroadcastInfo().getMappedBroadcast();
      if (mappedBroadcast != null)
        return mappedBroadcast.getParameter();
      return null;
    }

    @Override
    public boolean updateOutDecl() 
    {
      return super.updateOutDecl();
    }
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    // The info is checked for null because fBroadcastInfo stays null until createProcessStartInfo
    // has run. The entry is added only when a broadcast is mapped.
    if(getBroadcastInfo() != null && getBroadcastInfo().getMappedBroadcast() != null)
    {
      infoMap.put("Mapped Broadcast", getBroadcastInfo().getMappedBroadcast().getDisplayString());
    }
  }
}
