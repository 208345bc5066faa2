package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.datawrapper.internal.scripting.variable.VariableFactory;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.Pair;

import java.util.List;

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
