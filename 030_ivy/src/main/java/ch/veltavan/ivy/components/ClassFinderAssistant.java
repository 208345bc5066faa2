/*
 * Resolves a fixed set of well-known classes from the standard module by identifier, once, and
 * answers type questions about classes and objects by identity or inheritance checks against them.
 * getInstance builds the single instance lazily and clear drops it. A failed build is logged and
 * leaves null, so the next getInstance tries again. Construction also prepares text port tables
 * for the SJArc and TkArc classes, pairing each text port with the same-named field of the related
 * class. Later calls find which gate or message port class can attach to a given arc port.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ObjectLostException;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassFinderAssistant {
  /**
   * Each of these fields holds what the module's getClass returns for its identifier, so an
   * identifier the module lacks leaves the field null.
   */
  public final ZClass subnetZClass;
  public final ZClass userDialogProcessZClass;
  public final ZClass webServiceProcessZClass;
  public final ZClass richDialogEventStartZClass;
  /**
   * This looks up "UdInit" just as userDialogInitStartZClass does, so both fields hold the same
   * class; the two method start fields likewise share "UdMethod".
   */
  public final ZClass richDialogInitStartZClass;
  public final ZClass richDialogMethodStartZClass;
  public final ZClass richDialogBroadcastStartZClass;
  public final ZClass userDialogZClass;
  public final ZClass userDialogInitStartZClass;
  public final ZClass userDialogMethodStartZClass;

  public final ZClass startRequestZClass;
  public final ZClass startEventZClass;
  public final ZClass startSubZClass;
  public final ZClass startWSZClass;
  public final ZClass endRequestZClass;
  public final ZClass endTaskZClass;
  public final ZClass endSubZClass;
  public final ZClass endWSZClass;
  public final ZClass thirdPartyStartEventZClass;
  public final ZClass intermediateEventZClass;
  public final ZClass thirdPartyIntermediateEventZClass;
  public final ZClass processExceptionZClass;
  public final ZClass alternativeZClass;
  public final ZClass splitZClass;
  public final ZClass joinZClass;
  public final ZClass taskSwitchZClass;
  /**
   * Private because only isTaskSwitch reads it, alongside taskSwitchZClass.
   */
  private final ZClass taskSwitchSimpleZClass;
  public final ZClass stepZClass;
  public final ZClass gridStepZClass;
  public final ZClass dbStepZClass;
  public final ZClass pageZClass;
  public final ZClass dbPageZClass;
  public final ZClass emailZClass;
  public final ZClass callSubZClass;
  public final ZClass programInterfaceZClass;
  public final ZClass thirdPartyProgramInterfaceZClass;
  public final ZClass wsElementZClass;
  public final ZClass inbosZClass;
  public final ZClass messageGate;
  public final ZClass bpmnTaskZClass;
  public final ZClass bpmnUserTaskZClass;
  public final ZClass bpmnManualTaskZClass;
  public final ZClass bpmnScriptTaskZClass;
  public final ZClass bpmnReceiveTaskZClass;
  public final ZClass bpmnBusinessRuleTaskZClass;
  public final ZClass bpmnSendTaskZClass;
  public final ZClass bpmnServiceTaskZClass;

  /**
   * The private arc classes are read only by the pull and push arc checks below.
   */
  private final ZClass pushArcZClass;
  public final ZClass pushWFArcZClass;
  private final ZClass pushCallbackArcZClass;
  private final ZClass pullArcZClass;
  public final ZClass annotationArcZClass;
  public final ZClass messageArcZClass;
  public final ZClass sjArcZClass;
  public final ZClass textPortZClass;
  public final ZClass tkArcZClass;
  
  /**
   * Both message flow ports are also appended to gatesAndMessagePorts, after the six gate classes.
   */
  private final ZClass messageFlowInPortZClass;
  private final ZClass messageFlowOutPortZClass;

  /**
   * Candidate classes in insertion order; both connecting-gate lookups return the first match, so
   * reordering this list changes their answers.
   */
  private final List<ZClass> gatesAndMessagePorts = new ArrayList<ZClass>();
  /**
   * Holds one table per arc class, filled only for SJArc and TkArc, and only for those the module
   * actually defines.
   */
  private final Map<ZClass, TextPortMappings> textMappings = new LinkedHashMap<ZClass, TextPortMappings>(4);

  /**
   * Created lazily by getInstance and reset to null by clear.
   */
  private static ClassFinderAssistant SINGLETON;

  /**
   * Any exception while resolving classes is logged and turned into null, so getInstance returns
   * null and tries again on its next call.
   */
  private static ClassFinderAssistant createInstance() {
    try {
    return new ClassFinderAssistant(StandardModule.getInstance());
    }
    catch(Exception ex) {
    Logger.getLogger(ClassFinderAssistant.class).error("Could not initialize ClassFinderAssistant instance", ex); //$NON-NLS-1$
    return null;
    }    
  }

  /**
   * Every field is final, so all lookups happen here. initTextPortMaps must run last because it
   * reads sjArcZClass and tkArcZClass, and through getRelatedArcZClass it also reads
   * pushWFArcZClass.
   */
  private ClassFinderAssistant(ComponentModule mod) {
    subnetZClass = mod.getClass("B");
    userDialogProcessZClass = mod.getClass("RD");
    webServiceProcessZClass = mod.getClass("WS");
    richDialogEventStartZClass = mod.getClass("UdEvent");
    richDialogInitStartZClass = mod.getClass("UdInit");
    richDialogMethodStartZClass = mod.getClass("UdMethod");
    richDialogBroadcastStartZClass = mod.getClass("RichDialogBroadcastStart");
    userDialogZClass = mod.getClass("UserDialog");
    userDialogInitStartZClass = mod.getClass("UdInit");
    userDialogMethodStartZClass = mod.getClass("UdMethod");

    startRequestZClass = mod.getClass("StartRequest");
    startEventZClass = mod.getClass("StartEvent");
    startSubZClass = mod.getClass("StartSub");
    startWSZClass = mod.getClass("StartWS");
    endRequestZClass = mod.getClass("EndRequest");
    endTaskZClass = mod.getClass("EndTask");
    endSubZClass = mod.getClass("EndSub");
    endWSZClass = mod.getClass("EndWS");
    thirdPartyStartEventZClass = mod.getClass("AbstractThirdPartyStartEvent");
    intermediateEventZClass = mod.getClass("IntermediateEvent");
    thirdPartyIntermediateEventZClass = mod.getClass("AbstractThirdPartyIntermediateEvent");
    processExceptionZClass = mod.getClass("ProcessException");
    alternativeZClass = mod.getClass("Alternative");
    splitZClass = mod.getClass("Split");
    joinZClass = mod.getClass("Join");
    taskSwitchZClass = mod.getClass("TaskSwitch");
    taskSwitchSimpleZClass = mod.getClass("TaskSwitchSimple");
    stepZClass = mod.getClass("Step");
    gridStepZClass = mod.getClass("GridStep");
    dbStepZClass = mod.getClass("DBStep");
    pageZClass = mod.getClass("Page");
    dbPageZClass = mod.getClass("DBPage");
    emailZClass = mod.getClass("EMail");
    callSubZClass = mod.getClass("CallSub");
    programInterfaceZClass = mod.getClass("ProgramInterface");
    thirdPartyProgramInterfaceZClass = mod.getClass("AbstractThirdPartyProgramInterface");
    wsElementZClass = mod.getClass("WSElement");
    inbosZClass = mod.getClass("Inbos");
    messageGate = mod.getClass("MessageGate");
    bpmnTaskZClass = mod.getClass("BpmnTask");
    bpmnUserTaskZClass = mod.getClass("BpmnUserTask");
    bpmnManualTaskZClass = mod.getClass("BpmnManualTask");
    bpmnScriptTaskZClass = mod.getClass("BpmnScriptTask");
    bpmnReceiveTaskZClass = mod.getClass("BpmnReceiveTask");
    bpmnBusinessRuleTaskZClass = mod.getClass("BpmnBusinessRuleTask");
    bpmnSendTaskZClass = mod.getClass("BpmnSendTask");
    bpmnServiceTaskZClass = mod.getClass("BpmnServiceTask");
    pushArcZClass = mod.getClass("PushArc");
    pushWFArcZClass = mod.getClass("PushWFArc");
    pushCallbackArcZClass = mod.getClass("PushCallbackArc");
    pullArcZClass = mod.getClass("PullArc");
    annotationArcZClass = mod.getClass("AnnotationArc");
    messageArcZClass = mod.getClass("MessageFlowArc");
    
    messageFlowInPortZClass = mod.getClass("MessageFlowInP-01");
    messageFlowOutPortZClass = mod.getClass("MessageFlowOutP-01");
    
    sjArcZClass = mod.getClass("SJArc");
    textPortZClass = mod.getClass("TextInP");
    tkArcZClass = mod.getClass("TkArc");
    gatesAndMessagePorts.add(mod.getClass("PullOutG-0n"));
    gatesAndMessagePorts.add(mod.getClass("PullInG-01"));
    gatesAndMessagePorts.add(mod.getClass("PushOutG-01"));
    gatesAndMessagePorts.add(mod.getClass("PushInG-0n"));
    gatesAndMessagePorts.add(mod.getClass("PushTrueWFOutG-01"));
    gatesAndMessagePorts.add(mod.getClass("PushTrueWFInG-01"));
    gatesAndMessagePorts.add(messageFlowInPortZClass);
    gatesAndMessagePorts.add(messageFlowOutPortZClass);    
    initTextPortMaps();
  }

  /**
   * Returns the related ZClass of the given ZClass. 
   * if the given ZClass is not a big arc ZClass, the same ZClass will be returned back. 
   * @param arcZClass
   * @return
   */
  public final ZClass getRelatedArcZClass(ZClass arcZClass) {
    // Only BigZClass instances count as big arcs. For example, a BigZClass arc maps to PushWFArc,
    // while PushArc maps to itself.
    return isBigArcZClass(arcZClass) ? pushWFArcZClass : arcZClass;
  }

  /**
   * Returns a map containing a mapping to identical ZFieds. 
   * with key ==value
   * @param arcZClass The ZClass, for which the text port map should be returned. ZClass must be the SJArc or TkArc ZClass 
   * @return
   */
  public Map<ZField,ZField> getTextPortMap(ZClass arcZClass) {
    // The assert only fires when assertions are enabled. Otherwise a class without a table leaves
    // tpm null and the return throws NullPointerException; the two getters below behave the same
    // way.
    TextPortMappings tpm = textMappings.get(arcZClass);
    assert (tpm != null) : Arrays.toString(new Object[] {"Argument should be sjArcZClass or tkArcZClass, but is " +arcZClass.getName()});
    return tpm.textPorts;
  }

  /**
   * Returns a map containing mapping for the text port between the original ZClass and related ZClasses 
   * key = original port, 
   * value =  related Port 
   * @param arcZClass The ZClass, for which the text port map shall be provided.
   *                  ZClass must be the SJArc or TkArc ZClass 
   * @return
   */
  public Map<ZField,ZField> getTextPortMapOriginal2Related(ZClass arcZClass) {
    TextPortMappings tpm = textMappings.get(arcZClass);
    assert (tpm != null) : Arrays.toString(new Object[] {"Argument should be sjArcZClass or tkArcZClass, but is " +arcZClass.getName()});
    return tpm.original2related;
  }

  /**
   * Returns a map containing mapping for the text port between  related ZClasses and original ZClass
   * key = related Port, 
   * value =  original port 
   * @param arcZClass The ZClass, for which the text port map shall be provided.
   *                  ZClass must be the SJArc or TkArc ZClass 
   * @return
   */
  public Map<ZField,ZField> getTextPortMapRelated2Original(ZClass arcZClass) {
    TextPortMappings tpm = textMappings.get(arcZClass);
    assert (tpm != null) : Arrays.toString(new Object[] {"Argument should be sjArcZClass or tkArcZClass, but is " +arcZClass.getName()});
    return tpm.related2original;
  }

  private void initTextPortMaps() {
    initTextPortMapsFor(sjArcZClass);
    initTextPortMapsFor(tkArcZClass);    
  }

  private void initTextPortMapsFor(ZClass arcZClass) {
    // A class the module lacks gets no table, so the getters later find none for it.
    if (arcZClass == null) {return;}
    TextPortMappings tpm = new TextPortMappings();
    for (ZField originalField : arcZClass.getTextPorts()) {
      // The match is searched by the port's name used as an aspect: in PushWFArc when the arc
      // class is a BigZClass, otherwise in the arc class itself.
      ZField relatedField = getRelatedArcZClass(arcZClass).fieldWithAspect(originalField.getName());
      // A port with no counterpart maps to itself in textPorts and gets no original/related pair.
      if (relatedField == null){
        tpm.textPorts.put(originalField, originalField);              
        continue;
      }        
      // The XML port goes into textPorts even when it has a counterpart and then still falls
      // through to the pair maps, so a matched XML port ends up in all three maps while other
      // matched ports are only in the two pair maps.
      if (originalField.getName().equals(Aspects.XML)) {
        tpm.textPorts.put(originalField, originalField);        
      }
      tpm.original2related.put(originalField, relatedField);
      tpm.related2original.put(relatedField, originalField);
    }
    textMappings.put(arcZClass, tpm);
  }

  /**
   * Resolves the arc's port for the aspect, throwing ObjectLostException if it is absent. It then
   * returns the first candidate class that has any field able to connect to that port, or null
   * when none can.
   */
  public ZClass getConnectingGateClass(ZClass arcClass, String aspect) {
    ZField arcPortToGate = findFieldWithAspect(aspect, arcClass);
    for(ZClass gateClass : gatesAndMessagePorts) {
      for(ZField gatePort : gateClass.fields()) {
        if (gatePort.canConnectTo(arcPortToGate)) {
          return gateClass;
        }        
      }
    }    
    return null;
  }

  public boolean isBigArcZClass(ZClass arcZClass) {
    return arcZClass instanceof BigZClass;
  }

  public boolean isPullArcZClass(ZClass zClass) {
    if (zClass == pullArcZClass)
    {return true;}
    return false;
  }

  /**
   * Covers only the three plain push arc classes; isPushArcZClass also accepts SJArc and TkArc.
   */
  public boolean isSimplePushArcZClass(ZClass zClass) {
    if (zClass != pushArcZClass && 
        zClass != pushWFArcZClass&& 
        zClass != pushCallbackArcZClass){
      return false;
    }
    return true;
  }

  public boolean isPushArcZClass(ZClass zClass) {
    if (zClass != pushArcZClass && 
        zClass != pushWFArcZClass && 
        zClass != pushCallbackArcZClass && 
        zClass != sjArcZClass &&
        zClass != tkArcZClass){
      return false;
    }
    return true;
  }

  public boolean isSubnetZClass(ZClass zClass) {
    // The subnet type counts, and so does every BPMN task type, through isBpmnZClass.
    ZClassType type = ZClassType.valueOf(zClass);
    if (ZClassType.SUBNET.equals(type)) {
      return true;
    }
    return isBpmnZClass(zClass);
  }
  
  public boolean isTaskSwitch(ZObject zObject) {
    // Compares by identity against both task switch classes, so subclasses don't count;
    // isStartEvent, by contrast, follows inheritance.
    return zObject.getZClass() == taskSwitchZClass || zObject.getZClass() == taskSwitchSimpleZClass;
  }

  public boolean isStartEvent(ZObject zObject) {
    return zObject.getZClass().inheritsFrom(startEventZClass);
  }

  /**
   * Builds the list of eight BPMN task types on every call and checks whether the class's type is
   * among them.
   */
  public boolean isBpmnZClass(ZClass zClass) {
    ZClassType type = ZClassType.valueOf(zClass);
    return Arrays.asList(new ZClassType[] {
        ZClassType.BPMN_TASK,
        ZClassType.BPMN_USER_TASK,        
        ZClassType.BPMN_MANUAL_TASK,            
        ZClassType.BPMN_SCRIPT_TASK,            
        ZClassType.BPMN_RECEIVE_TASK, 
        ZClassType.BPMN_BUSINESS_RULE_TASK, 
        ZClassType.BPMN_SEND_TASK, 
        ZClassType.BPMN_SERVICE_TASK
        }).contains(type);
  }

  /**
   * Unlike getConnectingGateClass, this matches on the port field's class hierarchy. It collects
   * the predecessors that addPredecessorsTo gathers, hands that set to each candidate's
   * canConnectTo, and returns the first candidate that accepts it.
   */
  public ZClass getConnectingGateClassExtern(ZClass arcClass, String aspect) {
    ZField arcPortToGate = findFieldWithAspect(aspect, arcClass);
    Set<ZClass> pred = new LinkedHashSet<ZClass>(16);
    arcPortToGate.getZClass().addPredecessorsTo(pred);
    for(ZClass gateClass : gatesAndMessagePorts) {
      if(gateClass.canConnectTo(pred)) {
        return gateClass;
      }
    }
    return null;
  }

  /**
   * Never returns null; a missing aspect throws ObjectLostException naming both the aspect and the
   * class.
   */
  private static ZField findFieldWithAspect(String aspect, ZClass bigClass) {
    ZField field = bigClass.fieldWithAspect(aspect);
    if (field == null)
    {throw new ObjectLostException("Aspect " + aspect + " not found in "+ bigClass);}
    return field;
  }

  /**
   * The next getInstance call rebuilds everything from the standard module.
   */
  public static void clear() {
    SINGLETON = null;
  }

  public static ClassFinderAssistant getInstance() {
    if (SINGLETON ==null) {
      SINGLETON = createInstance();
    }
    return SINGLETON;
  }

  /**
   * Three tables filled by initTextPortMapsFor; the getters hand out these map instances directly
   * rather than copies.
   */
  private static class TextPortMappings {
    private final Map<ZField,ZField> textPorts = new LinkedHashMap<ZField,ZField>(8);
    private final Map<ZField, ZField> original2related = new LinkedHashMap<ZField, ZField>(8);
    private final Map<ZField, ZField> related2original = new LinkedHashMap<ZField, ZField>(8);
  }
}
