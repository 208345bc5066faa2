package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.scripting.variable.VariableFactory;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang3.StringUtils;

public class DataWrapperUtils
{
  final static String SET_BEAN_CLASS_CODE = "bean.setProcessExtensionClassName(\"";
  
  /**
   * Finds the matching start element of a process specified by the {@link MethodSignature}
   * @param callTarget the process path and the signature to search for
   * @param projectProcessManager the process manager to use
   * @return the <e>&lt;callTarget process, start element></e> paring if found, {@code null} otherwise
   */
  public static Pair<IProcess, ZObject> findCallTarget(Pair<String, MethodSignature> callTarget, IProjectProcessManager projectProcessManager)
  {
    // A null call target and an unknown process path both give null rather than an exception.
    if (callTarget == null)
    {
      return null;
    }

    // Checked only when assertions are enabled; otherwise a null path goes to the process manager
    // as is.
    assert (callTarget.getLeft() != null) : "Call target must have a process path!";
    IProcess process = projectProcessManager.findProcessByPath(callTarget.getLeft());
    if (process == null)
    {
      return null;
    }

    MethodSignature methodSignature = callTarget.getRight();
    return findCallTarget(process, methodSignature);
  }
  
  /**
   * Finds the matching start element of a process specified by the {@link MethodSignature}
   * @param process the process to search the start element for
   * @param methodSignature the signature to search for
   * @return the <e>&lt;callTarget process, start element></e> paring if found, {@code null} otherwise
   */
  public static Pair<IProcess, ZObject> findCallTarget(IProcess process, MethodSignature methodSignature)
  {
    ZObject startSubElement = findMatchingStart(process, methodSignature);
    if (startSubElement == null)
    {
      return null;
    }

    return new Pair<IProcess, ZObject>(process, startSubElement);
  }
  
  /**
   * Find the first corresponding callable start element in the given process for the given
   * call signature. If no start matches the signature, null will be
   * returned. 
   * 
   * @param process the processes model 
   * @param signature the signature to search for
   * @return start event or null
   */
  private static ZObject findMatchingStart(IProcess process, MethodSignature signature)
  {
    // The return type is not compared, so a start whose signature differs only in its result still
    // matches. The first match found is returned.
    CallSignature callSignature = signature.toBuilder().toCallSignature();
    CallableStartEvent target = process.getModel().search().type(CallableStartEvent.class)
            .and(start -> start.getSignature().equalsIgnoreReturn(callSignature))
            .findOneDeep();
    if (target != null)
    {
      return target.getLegacyAPI().getZObject();
    }
    return null;
  }
  
  public static void addIvyVariable(List<Variable> variables, IIvyProject project, ZObject elementsField)
  {
    VariableFactory.addIvyVariable(variables, project, elementsField);
  }
  
  /**
   * @return the text of the given aspect of the object, "" if it has none
   */
  public static String getText(ZObject zObject, String aspect)
  {
    return DatawrapperHelper.getText(zObject, aspect, "");
  }

  public static String getName(ZObject jump)
  {
    ElementInfoAccess xml = jump.getField().getXMLAccessObject();
    // Returns "" when the field has no XML access object.
    return xml == null ? "" : xml.getName();
  }
  
  /**
   * Changes the display name of the element if the current name is empty, or if it matches the old
   * prefered name and differs from the new prefered name.
   */
  public static void synchronizeDisplayName(BaseElement element, String oldPreferedName, String newPreferedName)
  {
    // Only the new name is trimmed. With current "Foo", old "Foo" and new "Bar" the name becomes
    // "Bar". A current name "Custom" is kept, and an empty name always takes the new one.
    newPreferedName = StringUtils.trimToEmpty(newPreferedName);
    String currentName = element.getName();
    if (StringUtils.isEmpty(currentName) || (currentName.equals(oldPreferedName) && !currentName.equals(newPreferedName)))
    {
      element.setName(newPreferedName);
    }
  }

  /**
   * Same rule as for an element, applied to the name of a data wrapper's name info.
   */
  public static void synchronizeDisplayName(INameInfoSimple nameInfo, String oldPreferedName, String newPreferedName)
  {
    newPreferedName = StringUtils.trimToEmpty(newPreferedName);
    String currentName = nameInfo.getName();
    if (StringUtils.isEmpty(currentName) || (currentName.equals(oldPreferedName) && !currentName.equals(newPreferedName)))
    {
      nameInfo.setName(newPreferedName);
    }
  }

  public static void setText(String text, ZObject obj, String aspect, ZFacade zFacade)
  {
    DatawrapperHelper.setText(obj, aspect, text, zFacade);
  }

  /**
   * Writes the text of the styled document as the name of the element.
   */
  public static void setStyledName(ZObject zObject, StyledDocument doc, ZFacade zFacade)
  {
    try
    {
      DatawrapperHelper.setText(zObject, Aspects.NAME, doc.getText(0, doc.getLength()), zFacade);
    }
    catch (BadLocationException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Replaces the variable with the given name by one with the given help context.
   */
  public static void changeHelpContextOfVariable(List<Variable> variables, String variableName,
          IvyScriptProcessVariableHelp.HelpContext helpContext)
  {
    for (ListIterator<Variable> it = variables.listIterator(); it.hasNext();)
    {
      Variable variable = it.next();
      if (variable.getName().equals(variableName))
      {
        it.set(Variable.create(variable).withHelpContext(helpContext).toVariable());
      }
    }
  }

  /**
   * A pasted element that refers to an exception start among the pasted fields is pointed at the
   * pasted copy of that start; any other reference stays as it is.
   * @param exceptionAspect the exception aspect, e.g. "&lt;pid>-buffer"
   */
  public static String getExceptionForPastedElement(ZObject pastedElement, String exceptionAspect, Collection<ZField> pastedFields)
  {
    if (StringUtils.isEmpty(exceptionAspect) || !exceptionAspect.endsWith("-buffer"))
    {
      return exceptionAspect;
    }
    String rawPid = StringUtils.removeEnd(exceptionAspect, "-buffer");
    if (StringUtils.isEmpty(rawPid))
    {
      return exceptionAspect;
    }
    String fieldId = PID.of(rawPid).getFieldId();
    for (ZField pastedField : pastedFields)
    {
      if (fieldId.equals(pastedField.getFieldIdentifier()))
      {
        PID processPid = PID.of(PathUtil.getPathString(pastedElement)).getParent();
        return processPid.createChild(pastedField.getFieldIdentifier()).getRawPid() + "-buffer";
      }
    }
    return exceptionAspect;
  }

  /**
   * @return the class name set in the io initialize code of the bean aspect, null if none
   */
  public static String getExternalProgramClassNameFromIoInitializeAspect(ZObject zObject, String beanAspect)
  {
    ZField beanField = zObject.getZClass().fieldWithAspect(beanAspect);
    String initCode = new ZTextPortReader(beanField).findAspect(Aspects.IO_INITIALIZE);
    return StringUtils.substringBetween(initCode, SET_BEAN_CLASS_CODE, "\");");
  }

  /**
   * @return "&lt;process guid>/&lt;start guid>"
   */
  public static String getProcessStartGuidPath(ZObject zObject, String startGuid)
  {
    return zObject.getModule().getIdentifier() + "/" + startGuid;
  }

  /**
   * @return the call signatures of all elements of the given class in the process, except the
   *         given element
   */
  public static List<String> getAllCallSignatures(IProcess process, ZClass zClass, ZObject exclude)
  {
    List<String> signatures = new ArrayList<String>();
    collectCallSignatures(process.getModRootZObject(), zClass, exclude, signatures);
    return signatures;
  }

  private static void collectCallSignatures(ZObject node, ZClass zClass, ZObject exclude, List<String> signatures)
  {
    for (ZObject sub : node.getSubnodes())
    {
      if (sub != exclude && sub.getZClass().equals(zClass))
      {
        String signature = DatawrapperHelper.getText(sub, Aspects.CALL_SIGNATURE, "");
        if (signature.length() > 0)
        {
          signatures.add(signature);
        }
      }
      collectCallSignatures(sub, zClass, exclude, signatures);
    }
  }

  /**
   * @return "&lt;process path>:&lt;signature>"
   */
  public static String encodeCallTarget(String callTarget,
          ch.veltavan.ivy.richdialog.config.iface.MethodSignature methodSignature)
  {
    return callTarget + ":" + (methodSignature == null ? "" : methodSignature.getSignature());
  }

  /**
   * Reverse of {@link #encodeCallTarget(String, ch.veltavan.ivy.richdialog.config.iface.MethodSignature)};
   * the signature is null if it cannot be parsed.
   */
  public static Pair<String, ch.veltavan.ivy.richdialog.config.iface.MethodSignature> decodeCallTarget(String callTarget)
  {
    String processPath = StringUtils.substringBefore(callTarget, ":");
    String signature = StringUtils.substringAfter(callTarget, ":");
    return new Pair<String, ch.veltavan.ivy.richdialog.config.iface.MethodSignature>(processPath,
            ch.veltavan.ivy.richdialog.config.iface.MethodSignature.parseMethodSignature(signature));
  }

  /**
   * Adds the rich dialog variable typed with the interface methods of the dialog's panel class;
   * none if the panel class is not compiled yet.
   */
  public static void addRichDialogVariable(List<Variable> variables, IRichDialog richDialog)
  {
    try
    {
      TagFilteredPanelInterfaceIvyClass<?> type = new TagFilteredPanelInterfaceIvyClass<>(
              richDialog.getIvyScriptPanelClass(), new String[] { "RichDialogInterfaceMethodTag" });
      variables.add(IvyScriptProcessVariables.RICHDIALOG.getVariable(type,
              IvyScriptProcessVariableHelp.HelpContext.DEFAULT));
    }
    catch (ClassNotFoundException ex)
    {
      // panel class not compiled: no rich dialog variable
    }
  }

  /**
   * @return the roles of a role responsible, otherwise its script
   */
  static String responsibleName(Responsible responsible)
  {
    if (responsible.roles() != null)
    {
      return String.join(", ", responsible.roles());
    }
    return responsible.script();
  }
}
