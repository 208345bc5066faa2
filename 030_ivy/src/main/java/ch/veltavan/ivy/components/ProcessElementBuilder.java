/*
 * Static helpers that change a process and return the resulting element. Most follow one sequence:
 * get a ProcessBuilder for the process, create or connect elements in the class of the process's
 * root object, save the process, then look the new element up by its field identifier through
 * PathUtil. createUserDialogCall instead adds a DialogCall through the process model and returns
 * its legacy ZObject.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.acl.service.operation.ConnectOperationZ;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public class ProcessElementBuilder
{
  public static ZObject createComposite(IProcess process, String name) throws Exception
  {
    // A top-level composite is created under the root object, so its own field identifier serves
    // as the lookup path.
    ZField composite = createCompositeField(process, process.getModRootZObject(), name);
    return PathUtil.findNodeInProcess(process, composite.getFieldIdentifier());
  }

  public static ZObject createEmbeddedComposite(IProcess process, ZObject parentComposite, String name) throws ResourceDataModelException
  {
    ZField composite = createCompositeField(process, parentComposite, name);
    String path = composite.getFieldIdentifier();
    // Nested composites are looked up by a path of identifiers joined with '-', built by
    // prepending each enclosing composite until the supernode is the root. The do-while prepends
    // parentComposite at least once, so it expects a composite below the root. Example: new field
    // S5 in S2, whose supernode S1 sits directly under the root, gives S2-S5 and then S1-S2-S5.
    do
    {
      path = parentComposite.getFieldIdentifier() + '-' + path;
      parentComposite = parentComposite.getSupernode();
    }
    while (!parentComposite.isRootProcessNode());
    return PathUtil.findNodeInProcess(process, path);
  }

  public static ZField createCompositeField(IProcess process, ZObject parentComposite, String name)
          throws ResourceDataModelException
  {
    // Creates the subnet inside the parent's class and saves; the raw field is returned and the
    // lookup is left to the callers.
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZField subField = processBuilder.createSub(parentComposite.getZClass(), name);
    process.save(null);
    return subField;
  }

  public static ZObject createUserDialogCall(IProcess process, String userDialogId, String name) throws ResourceDataModelException
  {
    DialogCall caller = process.getModel().add().element(DialogCall.class);
    // The call points to the start method named start of the given user dialog.
    UserDialogStart target = new UserDialogStart(UserDialogId.create(userDialogId), new CallSignature("start"));
    caller.setTargetDialog(target );
    caller.setName(name);
    process.save(null);
    return caller.getLegacyAPI().getZObject();
  }

  public static ZObject createAlternative(IProcess process, String name) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    // The process's type is written into the alternative's TYPE aspect; createWsStart does the
    // same for the web service start.
    ZField alternative = processBuilder.createAlternative(process.getModRootZObject().getZClass(), name, process.getType());
    process.save(null);
    return PathUtil.findNodeInProcess(process, alternative.getFieldIdentifier());
  }

  public static ZObject createWfPushArc(IProcess process, ZObject start, ZObject end) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZField arc = processBuilder.connectWithWfPushArc(process.getModRootZObject().getZClass(), start.getField(), end.getField());
    process.save(null);
    return PathUtil.findNodeInProcess(process, arc.getFieldIdentifier());
  }

  public static ZObject createCallableCall(IProcess process, IProcess callable, String name) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZField field = processBuilder.createCallSub(process.getModRootZObject().getZClass(), name);
    // The call target is the callable's path followed by the suffix shown, stored in the
    // PROCESS_CALL aspect.
    processBuilder.setText(field, Aspects.PROCESS_CALL, callable.getPath() + ":_()");
    process.save(null);
    return PathUtil.findNodeInProcess(process, field.getFieldIdentifier());
  }

  public static ZObject createScriptStep(IProcess process, String name, String code) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZClass processZClass = process.getModRootZObject().getZClass();
    ZField field = processBuilder.createStep(processZClass, name);
    // The script text goes into the ACTION_CODE aspect before the save.
    processBuilder.setText(field, Aspects.ACTION_CODE, code);
    process.save(null);
    return PathUtil.findNodeInProcess(process, field.getFieldIdentifier());
  }

  public static ZObject createWsStart(IProcess process, String elementName) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZClass processZClass = process.getModRootZObject().getZClass();
    ZField startWs = processBuilder.createStartWS(processZClass, elementName, process.getType());
    process.save(null);
    return PathUtil.findNodeInProcess(process, startWs.getFieldIdentifier());
  }

  public static void deleteProcessElementField(IProcess process, ZField zField) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    processBuilder.deleteField(zField);
    process.save(null);
  }

  public static ZObject createElement(IProcess process, ZClass type) throws ResourceDataModelException
  {
    return createElement(process, type, null, null);
  }

  public static ZObject createElement(IProcess process, ZClass type, String name) throws ResourceDataModelException
  {
    return createElement(process, type, null, name);
  }
  
  public static ZObject createElement(IProcess process, ZClass type, String id, String name) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    ZClass processZClass = process.getModRootZObject().getZClass();
    ZField createdElement = processBuilder.createElement(processZClass, type, id, name);
    process.save(null);
    return PathUtil.findNodeInProcess(process, createdElement.getFieldIdentifier());
  }

  public static ZObject connectElements(IProcess process, ZObject start, ZObject end) throws ResourceDataModelException
  {
    ProcessBuilder processBuilder = createProcessBuilder(process);
    // The arc is taken from the connect result and looked up only after saving.
    ConnectOperationZ.ConnectResult connectResult = processBuilder.connectWithArc(start.getField(), end.getField());
    process.save(null);
    ZField arcField = connectResult.getArc();
    return PathUtil.findNodeInProcess(process, arcField.getFieldIdentifier());
  }
  
  private static ProcessBuilder createProcessBuilder(IProcess process)
  {
    return ProcessBuilder.createProcessBuilder(process);
  }

}
