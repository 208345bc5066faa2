/*
 * Backs the method-name and disable-UI-events settings of a rich dialog method start element and
 * keeps both as aspect texts of the element. The mapped method is stored as a full signature
 * string. Lookups parse that string and resolve it through the subclass's getMethod, and the
 * parameter name and type queries use the same resolution. mapMethod writes a new signature, keeps
 * the element's display name in step with the old and new simple signatures, and for ULC dialogs
 * adds or removes the matching method-call event mapping.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.datawrapper.IRichDialogMethodInfo;
import ch.veltavan.ivy.datawrapper.util.ZObjectAspectTextCollector;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractRichDialogMethodInfo<T extends DataWrapperNode<?>>
        extends AbstractRichDialogProcessStartInfo<T>
        implements IRichDialogMethodInfo
{
  // @formatter:off
  private static final List<String> OWN_ASPECTS = Arrays.asList(
          Aspects.RICH_DIALOG_METHOD_NAME,
          Aspects.RICH_DIALOG_DISABLE_UI_EVENTS);
  // @formatter:on

  public AbstractRichDialogMethodInfo(T dataWrapper, INameInfoExtended nameInfo)
  {
    super(dataWrapper, nameInfo);
  }

  @Override
  public Set<IRdMethodDesc> getMappedMethods()
  {
    // Keeps the order of the collected signature texts, and equal method descriptions collapse
    // into one entry.
    Set<IRdMethodDesc> mappedMethods = new LinkedHashSet<IRdMethodDesc>();
    IProcess process = ProcessNavigationUtil.getProcess(getZObject());
    ZClass zClass = getZObject().getZClass();
    String aspect = Aspects.RICH_DIALOG_METHOD_NAME;
    // Signature texts are gathered by the collector from the element's process and class for the
    // method-name aspect.
    List<String> startMethodSignatures = ZObjectAspectTextCollector.collect(process, zClass, aspect);
    for (String methodSignature : startMethodSignatures)
    {
      MethodSignature signature = MethodSignature.parseMethodSignature(methodSignature);
      // Texts that do not parse, and signatures getMethod cannot resolve, are skipped instead of
      // failing the whole lookup.
      if (signature != null)
      {
        IRdMethodDesc methodDesc = getMethod(signature);
        if (methodDesc != null)
        {
          mappedMethods.add(methodDesc);
        }
      }
    }
    return mappedMethods;
  }

  @Override
  public IRdMethodDesc getMappedMethod()
  {
    String methodSignature = getMappedMethodSignature();
    MethodSignature method = MethodSignature.parseMethodSignature(methodSignature);
    // An unparsable stored signature gives null; otherwise the result is whatever getMethod
    // returns, which may also be null.
    if (method != null)
    {
      return getMethod(method);
    }
    return null;
  }

  protected String getMappedMethodSignature()
  {
    // Null when the element has no method-name text.
    return getText(Aspects.RICH_DIALOG_METHOD_NAME, null);
  }

  public abstract IRdMethodDesc getMethod(MethodSignature signature);

  @Override
  public void mapMethod(IRdMethodDesc method)
  {
    String newDisplayName = null;
    String oldDisplayName = null;
    MethodSignature methodSignature = null;
    IRdMethodDesc oldMethod = null;

    // new name
    if (method != null)
    {
      // A null method clears the mapping: the new display name and the signature both stay null.
      methodSignature = new MethodSignatureBuilder(method).toMethodSignature();
      newDisplayName = methodSignature.getSignatureSimple();
    }

    // old name
    oldMethod = getMappedMethod();
    if (oldMethod != null)
    {
      oldDisplayName = oldMethod.getMethodSignature().getSignatureSimple();
    }

    // Both simple signatures are passed, either of them null when no method is mapped on that
    // side, so the element name can follow the change.
    synchronizeName(oldDisplayName, newDisplayName);

    // An unmapped method is stored as an empty string, not as null.
    setText(Aspects.RICH_DIALOG_METHOD_NAME, methodSignature != null ? methodSignature.getSignature() : "");

    // add ulc mapping
    if (UlcDialogUtil.isUlcDialog(getDialog()))
    {
      updateEventMappings(methodSignature);
    }
  }

  private void updateEventMappings(MethodSignature methodSignature)
  {
    // A mapping creates a method-call event that carries the full signature; clearing the mapping
    // removes every method-call event mapping.
    if (methodSignature != null)
    {
      IWidgetEvent widgetEvent = createMethodCallWidgetEvent(methodSignature);
      createEventMapping(widgetEvent);
    }
    else
    {
      removeEventMappings(IWidgetEventAction.Type.RD_METHODCALL);
    }
  }

  private IWidgetEvent createMethodCallWidgetEvent(MethodSignature methodSignature)
  {
    String[] actionArgs = { methodSignature.getSignature() };
    IWidgetEventAction wea = EventMappingFactory.createEventAction(IWidgetEventAction.Type.RD_METHODCALL, actionArgs);
    return createWidgetEvent(wea);
  }

  @Override
  public String[] getMethodInputParameterNames(MethodSignature signature)
  {
    // An unresolved signature gives an empty array, not null; otherwise the names follow the order
    // of the input parameter descriptions.
    List<String> names = new ArrayList<String>();
    IRdMethodDesc method = getMethod(signature);
    if (method == null)
    {
      return new String[0];
    }

    for (IRdMethodParameterDesc param : method.getInputParameterDescriptions())
    {
      names.add(param.getName());
    }
    return names.toArray(new String[names.size()]);
  }

  @Override
  public IIvyClass<?>[] getMethodInputParameterTypes(MethodSignature signature)
  {
    List<IIvyClass<?>> types = new ArrayList<IIvyClass<?>>();
    IRdMethodDesc method = getMethod(signature);
    if (method == null)
    {
      return new IIvyClass[0];
    }

    for (IRdMethodParameterDesc param : method.getInputParameterDescriptions())
    {
      // Each parameter's type name is resolved through the Ivy script class repository, in
      // parameter order.
      types.add(getIvyScriptClassRepository().getIvyClassForName(param.getType()));
    }
    return types.toArray(new IIvyClass[types.size()]);
  }

  @Override
  public String[] getMethodOutputParameterNames(MethodSignature signature)
  {
    // Same as the input variant, but over the output parameter descriptions.
    List<String> names = new ArrayList<String>();
    IRdMethodDesc method = getMethod(signature);
    if (method == null)
    {
      return new String[0];
    }

    for (IRdMethodParameterDesc param : method.getOutputParameterDescriptions())
    {
      names.add(param.getName());
    }
    return names.toArray(new String[names.size()]);
  }

  @Override
  public IIvyClass<?>[] getMethodOutputParameterTypes(MethodSignature signature)
  {
    List<IIvyClass<?>> types = new ArrayList<IIvyClass<?>>();
    IRdMethodDesc method = getMethod(signature);
    if (method == null)
    {
      return new IIvyClass[0];
    }

    for (IRdMethodParameterDesc param : method.getOutputParameterDescriptions())
    {
      types.add(getIvyScriptClassRepository().getIvyClassForName(param.getType()));
    }
    return types.toArray(new IIvyClass[types.size()]);
  }

  @Override
  public boolean isDisableUIEvents()
  {
    // Missing text defaults to false, and Boolean.valueOf reads any text other than true, in any
    // letter case, as false.
    return Boolean.valueOf(getText(Aspects.RICH_DIALOG_DISABLE_UI_EVENTS, "false"));
  }

  @Override
  public void setDisableUIEvents(boolean disableUIEvents)
  {
    // Stored as the text true or false, which isDisableUIEvents reads back.
    setText(Aspects.RICH_DIALOG_DISABLE_UI_EVENTS, Boolean.toString(disableUIEvents));
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    return OWN_ASPECTS.contains(aspect);
  }
}
