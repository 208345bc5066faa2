/*
 * Starts an embedded Rich Dialog that sits in a field of a parent panel. setup must be called
 * first to store the parent panel, the init configuration, the parent's dialog data and its call
 * parameter. initialize then finds the embedded panel by reflection, sets its user context and
 * calls its configured start method. The arguments come from running the configured init script
 * with the parent data as in and the parent parameter as the call parameter, where the param tuple
 * is typed after the start method's input parameters. Lookup and mapping failures are logged, not
 * thrown, and the start call is then skipped.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptClassNotFoundException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.lang.reflect.Field;

import javax.inject.Inject;

/**
 * <p>
 * Handles the <i>initialization</i> of an instance of an embedded Rich Dialog and runs the configured
 * <code>start()</code> method by performing
 * </p>
 * <ol type="1">
 * <li>setting the Rich Dialog user context,</li>
 * <li>executing parameter mapping using BPM Data, and</li>
 * <li>actually invoking the <code>start()</code> method.</li>
 * </ol>
 * 
 */
final class ConfiguredEmbeddedDialogInitializer extends EmbeddedDialogInitializer
{

  @Inject
  private IIvyScriptClassRepository ivyScriptClassRepository;

  /**
   * Used to load the tuple type built from the start method's input parameters.
   */
  @Inject
  private ClassLoader projectClassLoader;

  private EmbeddedDialogInitConfig embeddedInitConfig;

  private Object parentRichDialogData;

  private Object parentParam;

  /**
   * Returns this so the call can be chained with initialize. The field id and user context go to
   * the superclass, and the rest is kept for the later lookup and mapping.
   */
  ConfiguredEmbeddedDialogInitializer setup(IRichDialogPanel parentPanel, EmbeddedDialogInitConfig embeddedInitConfig,
          Object parentRichDialogData, Object parentParam)
  {
    super.setup(parentPanel, embeddedInitConfig.getTargetDialogFieldId(), embeddedInitConfig.getUserContext());
    this.parentPanel = parentPanel;
    this.embeddedInitConfig = embeddedInitConfig;
    this.parentRichDialogData = parentRichDialogData;
    this.parentParam = parentParam;
    return this;
  }

  /**
   * <p>
   * If configured, calls start method on embedded Rich Dialog.
   * </p>
   * 
   * @return if a rich dialog started
   */
  boolean initialize()
  {
    MethodSignature start = embeddedInitConfig.getStartMethod();
    // Without a configured start method nothing is started and false is returned.
    if (start != null)
    {
      IRichDialogPanel embeddedRdPanel = getEmbeddedRichDialogPanel();
      if (embeddedRdPanel != null)
      {
        setRichDialogUserContext(embeddedRdPanel);
        callStartMethod(embeddedRdPanel, start);
        // True once the start was attempted, even if parameter mapping failed and callStartMethod
        // skipped the call.
        return true;
      }
    }
    return false;
  }

  private IRichDialogPanel getEmbeddedRichDialogPanel()
  {
    String embeddedFieldName = embeddedInitConfig.getTargetDialogFieldId();
    Field f;
    try
    {
      Class<?> c = parentPanel.getClass();
      // getDeclaredField finds only fields declared on the panel's own runtime class, not
      // inherited ones.
      f = c.getDeclaredField(embeddedFieldName);
      Object embeddedRd = RichDialogUtil.getFieldValue(f, parentPanel);
      if (embeddedRd instanceof IRichDialogPanel)
      {
        return (IRichDialogPanel) embeddedRd;
      }
    }
    catch (NoSuchFieldException | SecurityException e)
    {
      // reported by the error log below
    }
    // Reached both when the field is missing and when its value is not an IRichDialogPanel.
    getRuntimeLog().error("Field <{0}> on panel <{1}> not found (expected embedded RichDialog).", embeddedFieldName, parentPanel.getClass());
    return null;
  }

  private void callStartMethod(IRichDialogPanel embeddedRdPanel, MethodSignature start)
  {
    IRichDialog embeddedRd = embeddedRdPanel.getPanelAPI().getAdapter(IRichDialog.class);
    IRdMethodDesc startMethod = embeddedRd.getStartMethod(start);
    if (startMethod != null)
    {
      Tuple inputParameters = executeParameterMapping(startMethod);
      // Null means the mapping failed and was already logged, so the start method is not called.
      if (inputParameters != null)
      {
        callStartMethod(embeddedRdPanel, startMethod, inputParameters);
      }
    }
    else
    {
      getRuntimeLog().warn("Start method <{0}> does not seem to be defined on Rich Dialog <{1}>.", start, embeddedRd);
    }
  }

  /**
   * <p>
   * Executes parameter mapping to a tuple describing the input parameter of the start method that is to call.
   * </p>
   * 
   * @param startMethod
   *          start method on embedded RichDialog
   * @return tuple that represents input parameters of start method.
   */
  private Tuple executeParameterMapping(IRdMethodDesc startMethod)
  {
    Tuple inputArgs = null;
    try
    {
      // The param variable has the tuple type of the start method's inputs, so the script fills
      // one tuple field per input parameter.
      IIvyClass<?> paramType = getStartMethodParameterType(startMethod);

      inputArgs = ((Tuple) ivyScriptExecutor
              .withValueForInVariable(parentRichDialogData)
              .withValueForVariable(parentParam, IvyScriptProcessVariables.CALL_PARAM)
              .withParamVariable(paramType)
              .forScript(embeddedInitConfig.getStartParametersInitCode())
              .execute()
              .getValueOfParamVariable());

    }
    catch (BpmError ex)
    {
      // The error is logged and null is returned, which makes callStartMethod skip the call.
      getRuntimeLog().error("Parameters of start method <{0}> could not be mapped. Method was not executed.", ex, startMethod);
    }
    return inputArgs;
  }

  private IIvyClass<?> getStartMethodParameterType(IRdMethodDesc startMethod)
  {
    // The script text of this tuple type declaration serves as the type name that is loaded below.
    IvyScriptCode tupleTypeName = new IvyScriptCodeBuilder().appendTupleTypeDesclaration(startMethod.getCallSignature().getInputParameters()).toScript();
    try
    {
      MetaType<?> paramTypeMeta = MetaType.forName(tupleTypeName.getScript(), projectClassLoader);
      IIvyClass<?> paramType = ivyScriptClassRepository.getIvyClassForMetaType(paramTypeMeta);
      return paramType;
    }
    catch (ClassNotFoundException ex)
    {
      // A type that the project class loader cannot load becomes a BPM system error that carries
      // the type name.
      throw BpmSystemErrorBuilder.create()
              .withCause(new IvyScriptClassNotFoundException(tupleTypeName.getScript(), ex.getMessage()))
              .build();
    }
  }

}
