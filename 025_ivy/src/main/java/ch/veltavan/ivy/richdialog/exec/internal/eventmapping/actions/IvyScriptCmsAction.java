/*
 * Runs an IvyScript whose text is stored in the content management system under a URI, as the
 * action of an event mapping. run gets a parsed instruction from getInstruction and a fresh script
 * context from getContext. That context exposes the event, the innermost panel and the panel's
 * process data as script variables. run then executes the instruction with the project's engine
 * and asks the panel to apply up-binding with the same context. The parsed instruction is kept in
 * a field only when caching is on.
 */
package ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingActionException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IIvyScriptCmsAction;
import ch.veltavan.ivy.richdialog.config.restricted.RichDialogEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.internal.panel.RichDialogPanelImpl;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;

import java.util.EventObject;

public class IvyScriptCmsAction extends IIvyScriptCmsAction
{
  /**
   * Script variable names, read once. getContext declares them, and run reads PANEL back after the
   * script has executed.
   */
  private static final String IN = IvyScriptProcessVariables.IN.getVariableName();
  private static final String EVENT = IvyScriptProcessVariables.EVENT.getVariableName();
  private static final String PANEL = IvyScriptProcessVariables.PANEL.getVariableName();

	private String fCmsUri;
	private boolean fDoCacheScript;
  /**
   * Parsed script, set only when caching is on. Otherwise it stays null, so each run reads and
   * parses the CMS content again.
   */
  private IIvyScriptInstruction fInstruction;

	public IvyScriptCmsAction(String cmsUri, boolean doCacheScript)
	{
	  // The URI is required because equality, hashing and the display string all use it directly.
	  if (cmsUri == null)
    {
      throw new NullPointerException("IvyScript CMS URI is null");
    }
		fCmsUri = cmsUri;
		fDoCacheScript = doCacheScript;
	}

	/**
	 * Only the URI is compared and the cache flag is ignored, which matches hashCodeInternal.
	 */
	protected boolean equalsInternal(IEventMappingAction other)
	{
		if (other instanceof IvyScriptCmsAction)
		{
			return ((IvyScriptCmsAction) other).fCmsUri.equals(fCmsUri);
		}
		return false;
	}

	@Override
	public String getDisplayString()
	{
		return fCmsUri;
	}

	@Override
	public IEventMappingAction.EventMappingActionType getType()
	{
		return IEventMappingAction.EventMappingActionType.IVY_SCRIPT_CMS;
	}

	protected int hashCodeInternal()
	{
		return fCmsUri.hashCode();
	}

	@Override
	public void run(RichDialogEvent event) throws EventMappingActionException
	{
	  try
    {
      // A null instruction stands for missing or blank content, and in that case run does nothing.
      IIvyScriptInstruction instruction = getInstruction();
	  if (instruction != null) 
      {
        IIvyScriptContext parentContext = RichDialogMetaData.getIvyScriptContext();
        // The new context is created from the current rich dialog context rather than replacing
        // it.
        IIvyScriptContext context = getContext(event, parentContext);
        IIvyScriptEngine engine = RichDialogMetaData.getProject().getIvyScriptEngine();
        engine.execute(instruction, context);
        // Up-binding runs only when the context holds a panel object, and the panel API is assumed
        // to be a RichDialogPanelImpl.
        IRichDialogPanel panel = (IRichDialogPanel)context.getObject(PANEL);
        if (panel != null)
        {
          ((RichDialogPanelImpl)panel.getPanelAPI()).executeUpBinding(context);
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure, whether a CMS lookup, a parse error or a script runtime error, is wrapped
      // together with this action into one exception type.
      throw new EventMappingActionException(this, ex);
    }
  }

  private IIvyScriptContext getContext(RichDialogEvent event, IIvyScriptContext parentContext)
      throws PersistencyException, IvyScriptException
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext(parentContext);
    
    IIvyScriptClassRepository repository = RichDialogMetaData.getProject().getIvyScriptClassRepository().getThreadLocalClassRepository();
    
    // Only UlcRuntimeEvent events get variables; for any other event the context is returned
    // without added declarations.
    if (event instanceof UlcRuntimeEvent)
    {
      UlcRuntimeEvent runtimeEvent = (UlcRuntimeEvent)event;
      
      // set EVENT var (EventObject)
      IIvyClass<?> eventType = repository.getIvyClassForType(EventObject.class);
      // EVENT is declared as java.util.EventObject and holds the underlying source event, not the
      // RichDialogEvent itself.
      context.declareVariable(EVENT, eventType);
      context.setObject(EVENT, runtimeEvent.getSourceEvent());
      
      // set PANEL var (ULCContainer) and IN var (RichDialogProcessData)
      ULCComponent component = RichDialogUtil.getComponent(runtimeEvent.getWidgetEvent().getWidgetPath());
      // The widget that fired the event is resolved from its path, then its innermost enclosing
      // panel is looked up. With no panel, neither PANEL nor IN is set.
      ULCContainer panel = RichDialogUtil.getInnermostPanel(component);
      // in stays null unless a panel is found, and the panel is then cast to IRichDialogPanel, so
      // the innermost panel must implement it.
      Object in = null;
      if (panel != null)
      {
        // PANEL is declared with the panel's runtime class rather than ULCContainer.
        IIvyClass<?> panelType = repository.getIvyClassForType(panel.getClass());
        context.declareVariable(PANEL, panelType);
        context.setObject(PANEL, panel);
        
        in = ((IRichDialogPanel)panel).getPanelAPI().getRichDialogProcessData();
      }
      if (in != null)
      {
        // IN's type is taken from the data object itself.
        IIvyClass<?> inType = repository.getIvyClassOf(in);
        context.declareVariable(IN, inType);
        context.setObject(IN, in);
      }
    }
    
    return context;
  }

  private IIvyScriptInstruction getInstruction() throws PersistencyException, IvyScriptParserException
  {
    // The cache check comes first, so once a script is cached the CMS is not consulted again.
    if (fInstruction != null)
    {
      return fInstruction;
    }

    IContentObjectValue cov = RichDialogMetaData.getContentManagementSystem().findContentObjectValue(fCmsUri, null);
    if (cov != null)
    {
      String script = cov.getContentAsString();
      // Missing or whitespace-only content returns null and is neither parsed nor cached, so the
      // next run looks it up again.
      if (script != null && script.trim().length() > 0)
      {
        IIvyScriptEngine engine = RichDialogMetaData.getProject().getIvyScriptEngine();
        IIvyScriptInstruction instruction;
        instruction = engine.parse(script);
        // Without caching, the instruction is returned for this run only and is parsed again next
        // time.
        if (fDoCacheScript)
        {
          fInstruction = instruction;
        }
        return instruction;
      }
    }
    return null;
  }

	public boolean doCacheScript()
	{
		return fDoCacheScript;
	}

	public String getCmsUri()
	{
		return fCmsUri;
	}
}
