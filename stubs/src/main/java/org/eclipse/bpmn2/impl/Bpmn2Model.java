// Stand-in for the Eclipse BPMN2 model (org.eclipse.bpmn2, not served by Maven Central): only what the callers use.
// Builds the four EMF packages of the OMG BPMN 2.0 XML (MODEL, BPMN DI, DD DC, DD DI) at run time, with the
// extended metadata that lets EMF's XML resource read and write the standard document form.
package org.eclipse.bpmn2.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.bpmn2.Activity;
import org.eclipse.bpmn2.Association;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.BoundaryEvent;
import org.eclipse.bpmn2.BusinessRuleTask;
import org.eclipse.bpmn2.CallActivity;
import org.eclipse.bpmn2.Collaboration;
import org.eclipse.bpmn2.Definitions;
import org.eclipse.bpmn2.DocumentRoot;
import org.eclipse.bpmn2.EndEvent;
import org.eclipse.bpmn2.ErrorEventDefinition;
import org.eclipse.bpmn2.EventBasedGateway;
import org.eclipse.bpmn2.EventDefinition;
import org.eclipse.bpmn2.ExclusiveGateway;
import org.eclipse.bpmn2.ExtensionAttributeValue;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.bpmn2.Gateway;
import org.eclipse.bpmn2.InclusiveGateway;
import org.eclipse.bpmn2.IntermediateCatchEvent;
import org.eclipse.bpmn2.IntermediateThrowEvent;
import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;
import org.eclipse.bpmn2.ManualTask;
import org.eclipse.bpmn2.MessageFlow;
import org.eclipse.bpmn2.ParallelGateway;
import org.eclipse.bpmn2.Participant;
import org.eclipse.bpmn2.ReceiveTask;
import org.eclipse.bpmn2.RootElement;
import org.eclipse.bpmn2.ScriptTask;
import org.eclipse.bpmn2.SendTask;
import org.eclipse.bpmn2.SequenceFlow;
import org.eclipse.bpmn2.ServiceTask;
import org.eclipse.bpmn2.StartEvent;
import org.eclipse.bpmn2.SubProcess;
import org.eclipse.bpmn2.Task;
import org.eclipse.bpmn2.TextAnnotation;
import org.eclipse.bpmn2.UserTask;
import org.eclipse.bpmn2.di.BPMNDiagram;
import org.eclipse.bpmn2.di.BPMNEdge;
import org.eclipse.bpmn2.di.BPMNLabel;
import org.eclipse.bpmn2.di.BPMNPlane;
import org.eclipse.bpmn2.di.BPMNShape;
import org.eclipse.bpmn2.di.impl.BpmnDiFactoryImpl;
import org.eclipse.dd.dc.Bounds;
import org.eclipse.dd.dc.Point;
import org.eclipse.dd.dc.impl.DcFactoryImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * The library generates a Java class with typed fields for each model class. This stub instead
 * describes the classes and features as Ecore data in build() and keeps every object's values in a
 * DynamicEObjectImpl, so a type or feature exists only if build() adds it.
 */
public final class Bpmn2Model
{
  public static final String BPMN2_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";
  public static final String BPMNDI_NS = "http://www.omg.org/spec/BPMN/20100524/DI";
  public static final String DC_NS = "http://www.omg.org/spec/DD/20100524/DC";
  public static final String DI_NS = "http://www.omg.org/spec/DD/20100524/DI";

  public static final EPackage BPMN2 = pkg("bpmn2", BPMN2_NS, new Bpmn2FactoryImpl());
  public static final EPackage BPMNDI = pkg("bpmndi", BPMNDI_NS, new BpmnDiFactoryImpl());
  public static final EPackage DC = pkg("dc", DC_NS, new DcFactoryImpl());
  public static final EPackage DI = pkg("di", DI_NS, new Factory());

  private static final ExtendedMetaData META = ExtendedMetaData.INSTANCE;
  private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
  private static final EDataType STRING = EcorePackage.Literals.ESTRING;
  private static final EDataType BOOLEAN = EcorePackage.Literals.EBOOLEAN;
  private static final EDataType FLOAT = EcorePackage.Literals.EFLOAT;
  private static final Map<EClass, Supplier<Obj>> IMPLS = new HashMap<>();

  static
  {
    build();
    for (EPackage p : List.of(BPMN2, BPMNDI, DC, DI))
    {
      EPackage.Registry.INSTANCE.put(p.getNsURI(), p);
    }
  }

  private Bpmn2Model()
  {
  }

  public static EClass eClass(String name)
  {
    return (EClass) BPMN2.getEClassifier(name);
  }

  /**
   * Every model getter and setter in this stub goes through these methods. The feature is looked
   * up by name on each call, and a name that the object's class lacks throws
   * IllegalArgumentException at run time, where a typed library getter would fail at compile time.
   */
  public static Object get(EObject object, String feature)
  {
    return object.eGet(feature(object, feature));
  }

  public static void set(EObject object, String feature, Object value)
  {
    object.eSet(feature(object, feature), value);
  }

  @SuppressWarnings("unchecked")
  public static <T> EList<T> list(EObject object, String feature)
  {
    return (EList<T>) object.eGet(feature(object, feature));
  }

  private static EStructuralFeature feature(EObject object, String name)
  {
    EStructuralFeature feature = object.eClass().getEStructuralFeature(name);
    if (feature == null)
    {
      throw new IllegalArgumentException(object.eClass().getName() + " has no feature " + name);
    }
    return feature;
  }

  /** Creates the instances of the classes of one package. */
  public static class Factory extends EFactoryImpl
  {
    /**
     * A generated factory makes a generated class for each classifier. This one makes the subclass
     * of Obj registered for the class and then sets its EClass. A class built without a supplier
     * is abstract and is refused with the same message that generated factories use for unknown
     * classes.
     */
    @Override
    public EObject create(EClass eClass)
    {
      Supplier<Obj> impl = IMPLS.get(eClass);
      if (impl == null || eClass.isAbstract())
      {
        throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
      }
      Obj result = impl.get();
      result.eSetClass(eClass);
      return result;
    }

    protected EObject create(String className)
    {
      return create((EClass) getEPackage().getEClassifier(className));
    }
  }

  /** Holds the values of any model object. */
  static class Obj extends DynamicEObjectImpl
  {
  }

  private static EPackage pkg(String prefix, String ns, Factory factory)
  {
    EPackage p = EcoreFactory.eINSTANCE.createEPackage();
    p.setName(prefix);
    p.setNsPrefix(prefix);
    p.setNsURI(ns);
    p.setEFactoryInstance(factory);
    return p;
  }

  private static EClass cls(EPackage p, String name, Class<?> api, Supplier<Obj> impl, EClass... supers)
  {
    EClass c = ECORE.createEClass();
    c.setName(name);
    if (api != null)
    {
      c.setInstanceClass(api);
    }
    c.setAbstract(impl == null);
    c.getESuperTypes().addAll(List.of(supers));
    p.getEClassifiers().add(c);
    META.setName(c, p == BPMN2 ? "t" + name : name);
    META.setContentKind(c, ExtendedMetaData.ELEMENT_ONLY_CONTENT);
    if (impl != null)
    {
      IMPLS.put(c, impl);
    }
    return c;
  }

  private static EAttribute attr(EClass c, String name, EDataType type)
  {
    EAttribute a = ECORE.createEAttribute();
    a.setName(name);
    a.setEType(type);
    c.getEStructuralFeatures().add(a);
    META.setName(a, name);
    META.setFeatureKind(a, ExtendedMetaData.ATTRIBUTE_FEATURE);
    return a;
  }

  private static EAttribute text(EClass c, String name, String ns)
  {
    EAttribute a = attr(c, name, STRING);
    META.setFeatureKind(a, ExtendedMetaData.ELEMENT_FEATURE);
    META.setNamespace(a, ns);
    return a;
  }

  private static EAttribute wildcard(EClass c, String name, int kind, int index)
  {
    EAttribute a = ECORE.createEAttribute();
    a.setName(name);
    a.setEType(EcorePackage.Literals.EFEATURE_MAP_ENTRY);
    a.setUpperBound(-1);
    c.getEStructuralFeatures().add(a);
    META.setName(a, ":" + index);
    META.setFeatureKind(a, kind);
    META.setWildcards(a, List.of("!##" + c.getEPackage().getNsURI()));
    META.setProcessingKind(a, ExtendedMetaData.LAX_PROCESSING);
    return a;
  }

  private static EAttribute mixed(EClass c)
  {
    EAttribute a = ECORE.createEAttribute();
    a.setName("mixed");
    a.setEType(EcorePackage.Literals.EFEATURE_MAP_ENTRY);
    a.setUpperBound(-1);
    c.getEStructuralFeatures().add(a);
    META.setName(a, ":mixed");
    META.setFeatureKind(a, ExtendedMetaData.ELEMENT_WILDCARD_FEATURE);
    META.setContentKind(c, ExtendedMetaData.MIXED_CONTENT);
    return a;
  }

  /** A contained element; xmlName null takes the feature name. */
  private static EReference contain(EClass c, String name, EClass type, boolean many, String xmlName, String ns)
  {
    EReference r = ECORE.createEReference();
    r.setName(name);
    r.setEType(type);
    r.setContainment(true);
    r.setUpperBound(many ? -1 : 1);
    c.getEStructuralFeatures().add(r);
    META.setName(r, xmlName == null ? name : xmlName);
    META.setFeatureKind(r, ExtendedMetaData.ELEMENT_FEATURE);
    META.setNamespace(r, ns);
    return r;
  }

  /** A reference by id, written as attribute or (when element) as child elements holding the id. */
  private static EReference ref(EClass c, String name, EClass type, boolean many, boolean element)
  {
    EReference r = ECORE.createEReference();
    r.setName(name);
    r.setEType(type);
    r.setResolveProxies(false);
    r.setUpperBound(many ? -1 : 1);
    c.getEStructuralFeatures().add(r);
    META.setName(r, element ? name.replaceFirst("s$", "") : name);
    META.setFeatureKind(r, element ? ExtendedMetaData.ELEMENT_FEATURE : ExtendedMetaData.ATTRIBUTE_FEATURE);
    if (element)
    {
      META.setNamespace(r, ((EPackage) c.eContainer()).getNsURI());
    }
    return r;
  }

  private static EClass documentRoot(EPackage p, Class<?> api, Supplier<Obj> impl)
  {
    EClass root = ECORE.createEClass();
    root.setName("DocumentRoot");
    if (api != null)
    {
      root.setInstanceClass(api);
    }
    p.getEClassifiers().add(root);
    META.setName(root, "");
    META.setContentKind(root, ExtendedMetaData.ELEMENT_ONLY_CONTENT);
    IMPLS.put(root, impl);
    return root;
  }

  /** A global element of the document root, optionally in the substitution group of another. */
  private static EReference global(EClass root, String xmlName, EClass type, EReference group)
  {
    EPackage p = root.getEPackage();
    EReference r = contain(root, xmlName, type, false, xmlName, p.getNsURI());
    r.setUpperBound(-2);
    r.setTransient(true);
    if (group != null)
    {
      META.setAffiliation(r, group);
    }
    return r;
  }

  private static void build()
  {
    // DD DC
    EClass bounds = cls(DC, "Bounds", Bounds.class, BoundsImpl::new);
    for (String name : List.of("x", "y", "width", "height"))
    {
      attr(bounds, name, FLOAT);
    }
    EClass point = cls(DC, "Point", Point.class, PointImpl::new);
    attr(point, "x", FLOAT);
    attr(point, "y", FLOAT);
    EClass dcRoot = documentRoot(DC, null, Obj::new);
    global(dcRoot, "Bounds", bounds, null);
    global(dcRoot, "Point", point, null);

    // DD DI
    EClass diagramElement = cls(DI, "DiagramElement", org.eclipse.dd.di.DiagramElement.class, null);
    attr(diagramElement, "id", STRING).setID(true);
    wildcard(diagramElement, "anyAttribute", ExtendedMetaData.ATTRIBUTE_WILDCARD_FEATURE, 1);
    EClass node = cls(DI, "Node", null, null, diagramElement);
    EClass edge = cls(DI, "Edge", org.eclipse.dd.di.Edge.class, null, diagramElement);
    contain(edge, "waypoint", point, true, null, DI_NS);
    EClass shape = cls(DI, "Shape", org.eclipse.dd.di.Shape.class, null, node);
    contain(shape, "bounds", bounds, false, "Bounds", DC_NS);
    EClass plane = cls(DI, "Plane", null, null, node);
    contain(plane, "planeElement", diagramElement, true, "DiagramElement", DI_NS);
    EClass label = cls(DI, "Label", null, null, node);
    contain(label, "bounds", bounds, false, "Bounds", DC_NS);
    EClass diagram = cls(DI, "Diagram", null, null);
    attr(diagram, "id", STRING).setID(true);
    attr(diagram, "name", STRING);
    attr(diagram, "documentation", STRING);
    attr(diagram, "resolution", FLOAT);
    EClass diRoot = documentRoot(DI, null, Obj::new);
    EReference diagramElementGroup = global(diRoot, "DiagramElement", diagramElement, null);

    // BPMN MODEL, the part the importer and exporter read
    EClass baseElement = cls(BPMN2, "BaseElement", BaseElement.class, null);
    EClass extension = cls(BPMN2, "ExtensionAttributeValue", ExtensionAttributeValue.class, ExtensionImpl::new);
    META.setName(extension, "tExtensionElements");
    wildcard(extension, "value", ExtendedMetaData.ELEMENT_WILDCARD_FEATURE, 0);
    EClass documentation = cls(BPMN2, "Documentation", null, ObjectImpl::new, baseElement);
    mixed(documentation);
    attr(documentation, "textFormat", STRING);
    contain(baseElement, "documentation", documentation, true, null, BPMN2_NS);
    contain(baseElement, "extensionValues", extension, true, "extensionElements", BPMN2_NS);
    attr(baseElement, "id", STRING).setID(true);
    wildcard(baseElement, "anyAttribute", ExtendedMetaData.ATTRIBUTE_WILDCARD_FEATURE, 1);

    EClass rootElement = cls(BPMN2, "RootElement", RootElement.class, null, baseElement);
    EClass definitions = cls(BPMN2, "Definitions", Definitions.class, DefinitionsImpl::new, baseElement);
    contain(definitions, "rootElements", rootElement, true, "rootElement", BPMN2_NS);
    for (String name : List.of("name", "targetNamespace", "expressionLanguage", "typeLanguage", "exporter", "exporterVersion"))
    {
      attr(definitions, name, STRING);
    }
    EClass message = cls(BPMN2, "Message", null, RootElementImpl::new, rootElement);
    EClass signal = cls(BPMN2, "Signal", null, RootElementImpl::new, rootElement);
    EClass escalation = cls(BPMN2, "Escalation", null, RootElementImpl::new, rootElement);
    EClass error = cls(BPMN2, "Error", org.eclipse.bpmn2.Error.class, ErrorImpl::new, rootElement);
    for (EClass c : List.of(message, signal, escalation, error))
    {
      attr(c, "name", STRING);
    }
    attr(error, "errorCode", STRING);
    attr(escalation, "escalationCode", STRING);

    EClass flowElement = cls(BPMN2, "FlowElement", FlowElement.class, null, baseElement);
    attr(flowElement, "name", STRING);
    EClass container = cls(BPMN2, "FlowElementsContainer", org.eclipse.bpmn2.FlowElementsContainer.class, null, baseElement);
    EClass artifact = cls(BPMN2, "Artifact", org.eclipse.bpmn2.Artifact.class, null, baseElement);
    EClass laneSet = cls(BPMN2, "LaneSet", LaneSet.class, LaneSetImpl::new, baseElement);
    contain(container, "laneSets", laneSet, true, "laneSet", BPMN2_NS);
    contain(container, "flowElements", flowElement, true, "flowElement", BPMN2_NS);
    EClass process = cls(BPMN2, "Process", org.eclipse.bpmn2.Process.class, ProcessImpl::new, rootElement, container);
    contain(process, "artifacts", artifact, true, "artifact", BPMN2_NS);
    attr(process, "name", STRING);
    // processType is a plain string here, where the library uses its ProcessType enumeration.
    attr(process, "processType", STRING);
    attr(process, "isExecutable", BOOLEAN);
    attr(process, "isClosed", BOOLEAN);

    EClass interactionNode = cls(BPMN2, "InteractionNode", null, null);
    EClass flowNode = cls(BPMN2, "FlowNode", org.eclipse.bpmn2.FlowNode.class, null, flowElement, interactionNode);
    EClass sequenceFlow = cls(BPMN2, "SequenceFlow", SequenceFlow.class, SequenceFlowImpl::new, flowElement);
    ref(flowNode, "incoming", sequenceFlow, true, true);
    ref(flowNode, "outgoing", sequenceFlow, true, true);
    EClass expression = cls(BPMN2, "Expression", null, ObjectImpl::new, baseElement);
    mixed(expression);
    EClass formalExpression = cls(BPMN2, "FormalExpression", null, ObjectImpl::new, expression);
    META.setContentKind(formalExpression, ExtendedMetaData.MIXED_CONTENT);
    attr(formalExpression, "language", STRING);
    contain(sequenceFlow, "conditionExpression", expression, false, null, BPMN2_NS);
    ref(sequenceFlow, "sourceRef", flowNode, false, false);
    ref(sequenceFlow, "targetRef", flowNode, false, false);
    attr(sequenceFlow, "isImmediate", BOOLEAN);

    EClass itemAware = cls(BPMN2, "ItemAwareElement", null, null, baseElement);
    EClass property = cls(BPMN2, "Property", null, ItemAwareImpl::new, itemAware);
    attr(property, "name", STRING);
    EClass dataObject = cls(BPMN2, "DataObject", null, ItemAwareFlowElementImpl::new, flowElement, itemAware);
    attr(dataObject, "isCollection", BOOLEAN);
    EClass dataObjectReference = cls(BPMN2, "DataObjectReference", null, ItemAwareFlowElementImpl::new, flowElement, itemAware);
    ref(dataObjectReference, "dataObjectRef", dataObject, false, false);
    EClass dataStoreReference = cls(BPMN2, "DataStoreReference", null, ItemAwareFlowElementImpl::new, flowElement, itemAware);
    EClass dataAssociation = cls(BPMN2, "DataAssociation", org.eclipse.bpmn2.DataAssociation.class, null, baseElement);
    ref(dataAssociation, "sourceRef", itemAware, true, true);
    META.setName(dataAssociation.getEStructuralFeature("sourceRef"), "sourceRef");
    ref(dataAssociation, "targetRef", itemAware, false, true);
    EClass dataInputAssociation = cls(BPMN2, "DataInputAssociation", null, DataAssociationImpl::new, dataAssociation);
    EClass dataOutputAssociation = cls(BPMN2, "DataOutputAssociation", null, DataAssociationImpl::new, dataAssociation);

    EClass activity = cls(BPMN2, "Activity", Activity.class, null, flowNode);
    contain(activity, "properties", property, true, "property", BPMN2_NS);
    contain(activity, "dataInputAssociations", dataInputAssociation, true, "dataInputAssociation", BPMN2_NS);
    contain(activity, "dataOutputAssociations", dataOutputAssociation, true, "dataOutputAssociation", BPMN2_NS);
    attr(activity, "isForCompensation", BOOLEAN);
    // startQuantity, completionQuantity and default are strings here. The library makes the two
    // quantities int and default a reference to a SequenceFlow, so values read from a file stay
    // unparsed text.
    attr(activity, "startQuantity", STRING);
    attr(activity, "completionQuantity", STRING);
    attr(activity, "default", STRING);
    EClass task = cls(BPMN2, "Task", Task.class, TaskImpl::new, activity);
    EClass userTask = cls(BPMN2, "UserTask", UserTask.class, UserTaskImpl::new, task);
    EClass manualTask = cls(BPMN2, "ManualTask", ManualTask.class, ManualTaskImpl::new, task);
    EClass scriptTask = cls(BPMN2, "ScriptTask", ScriptTask.class, ScriptTaskImpl::new, task);
    attr(scriptTask, "scriptFormat", STRING);
    text(scriptTask, "script", BPMN2_NS);
    EClass serviceTask = cls(BPMN2, "ServiceTask", ServiceTask.class, ServiceTaskImpl::new, task);
    EClass sendTask = cls(BPMN2, "SendTask", SendTask.class, SendTaskImpl::new, task);
    EClass receiveTask = cls(BPMN2, "ReceiveTask", ReceiveTask.class, ReceiveTaskImpl::new, task);
    EClass businessRuleTask = cls(BPMN2, "BusinessRuleTask", BusinessRuleTask.class, BusinessRuleTaskImpl::new, task);
    for (EClass c : List.of(userTask, serviceTask, sendTask, receiveTask, businessRuleTask))
    {
      attr(c, "implementation", STRING);
    }
    attr(receiveTask, "instantiate", BOOLEAN);
    EClass callActivity = cls(BPMN2, "CallActivity", CallActivity.class, CallActivityImpl::new, activity);
    attr(callActivity, "calledElement", STRING);
    EClass subProcess = cls(BPMN2, "SubProcess", SubProcess.class, SubProcessImpl::new, activity, container);
    contain(subProcess, "artifacts", artifact, true, "artifact", BPMN2_NS);
    attr(subProcess, "triggeredByEvent", BOOLEAN);
    EClass adHocSubProcess = cls(BPMN2, "AdHocSubProcess", null, SubProcessImpl::new, subProcess);
    EClass transaction = cls(BPMN2, "Transaction", null, SubProcessImpl::new, subProcess);

    EClass eventDefinition = cls(BPMN2, "EventDefinition", EventDefinition.class, null, rootElement);
    EClass event = cls(BPMN2, "Event", org.eclipse.bpmn2.Event.class, null, flowNode);
    EClass catchEvent = cls(BPMN2, "CatchEvent", org.eclipse.bpmn2.CatchEvent.class, null, event);
    contain(catchEvent, "dataOutputAssociations", dataOutputAssociation, true, "dataOutputAssociation", BPMN2_NS);
    contain(catchEvent, "eventDefinitions", eventDefinition, true, "eventDefinition", BPMN2_NS);
    attr(catchEvent, "parallelMultiple", BOOLEAN);
    EClass throwEvent = cls(BPMN2, "ThrowEvent", null, null, event);
    contain(throwEvent, "dataInputAssociations", dataInputAssociation, true, "dataInputAssociation", BPMN2_NS);
    contain(throwEvent, "eventDefinitions", eventDefinition, true, "eventDefinition", BPMN2_NS);
    EClass startEvent = cls(BPMN2, "StartEvent", StartEvent.class, StartEventImpl::new, catchEvent);
    attr(startEvent, "isInterrupting", BOOLEAN);
    EClass intermediateCatchEvent = cls(BPMN2, "IntermediateCatchEvent", IntermediateCatchEvent.class, IntermediateCatchEventImpl::new, catchEvent);
    EClass boundaryEvent = cls(BPMN2, "BoundaryEvent", BoundaryEvent.class, BoundaryEventImpl::new, catchEvent);
    ref(boundaryEvent, "attachedToRef", activity, false, false);
    attr(boundaryEvent, "cancelActivity", BOOLEAN);
    EClass endEvent = cls(BPMN2, "EndEvent", EndEvent.class, EndEventImpl::new, throwEvent);
    EClass intermediateThrowEvent = cls(BPMN2, "IntermediateThrowEvent", IntermediateThrowEvent.class, IntermediateThrowEventImpl::new, throwEvent);
    EClass errorEventDefinition = cls(BPMN2, "ErrorEventDefinition", ErrorEventDefinition.class, ErrorEventDefinitionImpl::new, eventDefinition);
    ref(errorEventDefinition, "errorRef", error, false, false);
    Map<String, EClass> eventDefinitions = new HashMap<>();
    // Apart from the few attributes added below, these event definitions have no features of their
    // own, while the library's TimerEventDefinition, for one, holds timeDate, timeCycle and
    // timeDuration.
    for (String kind : List.of("Message", "Timer", "Signal", "Escalation", "Conditional", "Compensate", "Link", "Cancel", "Terminate"))
    {
      eventDefinitions.put(kind, cls(BPMN2, kind + "EventDefinition", null, EventDefinitionImpl::new, eventDefinition));
    }
    // messageRef, signalRef and escalationRef are strings holding an id here; the library makes
    // them references to Message, Signal and Escalation objects.
    attr(eventDefinitions.get("Message"), "messageRef", STRING);
    attr(eventDefinitions.get("Signal"), "signalRef", STRING);
    attr(eventDefinitions.get("Escalation"), "escalationRef", STRING);
    attr(eventDefinitions.get("Link"), "name", STRING);

    EClass gateway = cls(BPMN2, "Gateway", Gateway.class, null, flowNode);
    // gatewayDirection, and eventGatewayType below, are strings here, where the library uses the
    // GatewayDirection and EventBasedGatewayType enumerations. The gateways' default is likewise a
    // string, not a reference to a SequenceFlow.
    attr(gateway, "gatewayDirection", STRING);
    EClass exclusiveGateway = cls(BPMN2, "ExclusiveGateway", ExclusiveGateway.class, ExclusiveGatewayImpl::new, gateway);
    EClass inclusiveGateway = cls(BPMN2, "InclusiveGateway", InclusiveGateway.class, InclusiveGatewayImpl::new, gateway);
    EClass parallelGateway = cls(BPMN2, "ParallelGateway", ParallelGateway.class, ParallelGatewayImpl::new, gateway);
    EClass eventBasedGateway = cls(BPMN2, "EventBasedGateway", EventBasedGateway.class, EventBasedGatewayImpl::new, gateway);
    EClass complexGateway = cls(BPMN2, "ComplexGateway", null, GatewayImpl::new, gateway);
    for (EClass c : List.of(exclusiveGateway, inclusiveGateway, complexGateway))
    {
      attr(c, "default", STRING);
    }
    attr(eventBasedGateway, "instantiate", BOOLEAN);
    attr(eventBasedGateway, "eventGatewayType", STRING);

    EClass lane = cls(BPMN2, "Lane", Lane.class, LaneImpl::new, baseElement);
    attr(lane, "name", STRING);
    ref(lane, "flowNodeRefs", flowNode, true, true);
    contain(lane, "childLaneSet", laneSet, false, null, BPMN2_NS);
    attr(laneSet, "name", STRING);
    contain(laneSet, "lanes", lane, true, "lane", BPMN2_NS);

    EClass textAnnotation = cls(BPMN2, "TextAnnotation", TextAnnotation.class, TextAnnotationImpl::new, artifact);
    text(textAnnotation, "text", BPMN2_NS);
    attr(textAnnotation, "textFormat", STRING);
    EClass association = cls(BPMN2, "Association", Association.class, AssociationImpl::new, artifact);
    ref(association, "sourceRef", baseElement, false, false);
    ref(association, "targetRef", baseElement, false, false);
    // associationDirection is a string here, where the library uses its AssociationDirection
    // enumeration.
    attr(association, "associationDirection", STRING);
    EClass group = cls(BPMN2, "Group", null, ArtifactImpl::new, artifact);
    attr(group, "categoryValueRef", STRING);

    EClass participant = cls(BPMN2, "Participant", Participant.class, ParticipantImpl::new, baseElement, interactionNode);
    attr(participant, "name", STRING);
    ref(participant, "processRef", process, false, false);
    EClass messageFlow = cls(BPMN2, "MessageFlow", MessageFlow.class, MessageFlowImpl::new, baseElement);
    attr(messageFlow, "name", STRING);
    ref(messageFlow, "sourceRef", interactionNode, false, false);
    ref(messageFlow, "targetRef", interactionNode, false, false);
    // messageRef is an id string here; the library makes it a reference to a Message.
    attr(messageFlow, "messageRef", STRING);
    EClass collaboration = cls(BPMN2, "Collaboration", Collaboration.class, CollaborationImpl::new, rootElement);
    attr(collaboration, "name", STRING);
    attr(collaboration, "isClosed", BOOLEAN);
    contain(collaboration, "participants", participant, true, "participant", BPMN2_NS);
    contain(collaboration, "messageFlows", messageFlow, true, "messageFlow", BPMN2_NS);
    contain(collaboration, "artifacts", artifact, true, "artifact", BPMN2_NS);

    // BPMN DI
    EClass bpmnLabel = cls(BPMNDI, "BPMNLabel", BPMNLabel.class, BPMNLabelImpl::new, label);
    // labelStyle is a string here; the library makes it a reference to a BPMNLabelStyle, a class
    // this model does not define.
    attr(bpmnLabel, "labelStyle", STRING);
    EClass bpmnShape = cls(BPMNDI, "BPMNShape", BPMNShape.class, BPMNShapeImpl::new, shape);
    ref(bpmnShape, "bpmnElement", baseElement, false, false);
    for (String name : List.of("isHorizontal", "isExpanded", "isMarkerVisible", "isMessageVisible"))
    {
      attr(bpmnShape, name, BOOLEAN);
    }
    // participantBandKind here, like messageVisibleKind on edges below, is a string, where the
    // library uses the ParticipantBandKind and MessageVisibleKind enumerations.
    attr(bpmnShape, "participantBandKind", STRING);
    contain(bpmnShape, "label", bpmnLabel, false, "BPMNLabel", BPMNDI_NS);
    EClass bpmnEdge = cls(BPMNDI, "BPMNEdge", BPMNEdge.class, BPMNEdgeImpl::new, edge);
    ref(bpmnEdge, "bpmnElement", baseElement, false, false);
    ref(bpmnEdge, "sourceElement", diagramElement, false, false);
    ref(bpmnEdge, "targetElement", diagramElement, false, false);
    attr(bpmnEdge, "messageVisibleKind", STRING);
    contain(bpmnEdge, "label", bpmnLabel, false, "BPMNLabel", BPMNDI_NS);
    EClass bpmnPlane = cls(BPMNDI, "BPMNPlane", BPMNPlane.class, BPMNPlaneImpl::new, plane);
    ref(bpmnPlane, "bpmnElement", baseElement, false, false);
    EClass bpmnDiagram = cls(BPMNDI, "BPMNDiagram", BPMNDiagram.class, BPMNDiagramImpl::new, diagram);
    contain(bpmnDiagram, "plane", bpmnPlane, false, "BPMNPlane", BPMNDI_NS);
    contain(definitions, "diagrams", bpmnDiagram, true, "BPMNDiagram", BPMNDI_NS);
    EClass bpmndiRoot = documentRoot(BPMNDI, null, Obj::new);
    global(bpmndiRoot, "BPMNDiagram", bpmnDiagram, null);
    global(bpmndiRoot, "BPMNPlane", bpmnPlane, diagramElementGroup);
    global(bpmndiRoot, "BPMNShape", bpmnShape, diagramElementGroup);
    global(bpmndiRoot, "BPMNEdge", bpmnEdge, diagramElementGroup);
    global(bpmndiRoot, "BPMNLabel", bpmnLabel, null);

    // the document root of the model: the top element and the substitution groups
    EClass root = documentRoot(BPMN2, DocumentRoot.class, DocumentRootImpl::new);
    EReference definitionsElement = global(root, "definitions", definitions, null);
    definitionsElement.setTransient(false);
    definitionsElement.setUpperBound(1);
    EReference rootGroup = global(root, "rootElement", rootElement, null);
    EReference flowGroup = global(root, "flowElement", flowElement, null);
    EReference artifactGroup = global(root, "artifact", artifact, null);
    EReference eventDefinitionGroup = global(root, "eventDefinition", eventDefinition, rootGroup);
    for (EClass c : List.of(process, collaboration, error, message, signal, escalation))
    {
      global(root, lowerFirst(c.getName()), c, rootGroup);
    }
    global(root, "errorEventDefinition", errorEventDefinition, eventDefinitionGroup);
    for (EClass c : eventDefinitions.values())
    {
      global(root, lowerFirst(c.getName()), c, eventDefinitionGroup);
    }
    for (EClass c : List.of(task, userTask, manualTask, scriptTask, serviceTask, sendTask, receiveTask, businessRuleTask,
            callActivity, subProcess, adHocSubProcess, transaction, startEvent, endEvent, intermediateCatchEvent,
            intermediateThrowEvent, boundaryEvent, exclusiveGateway, inclusiveGateway, parallelGateway, eventBasedGateway,
            complexGateway, sequenceFlow, dataObject, dataObjectReference, dataStoreReference))
    {
      global(root, lowerFirst(c.getName()), c, flowGroup);
    }
    for (EClass c : List.of(textAnnotation, association, group))
    {
      global(root, lowerFirst(c.getName()), c, artifactGroup);
    }
    global(root, "expression", expression, null);
    global(root, "formalExpression", formalExpression, null);
  }

  private static String lowerFirst(String name)
  {
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * Classes with no interface of their own here, such as Message, Documentation, FormalExpression,
   * Group, ComplexGateway, AdHocSubProcess, Transaction and every event definition except
   * ErrorEventDefinition, make objects of these shared types. Such objects can be told apart only
   * by eClass(), not by an instanceof test against a library interface.
   */
  static class ObjectImpl extends Obj implements BaseElement {}
  static class RootElementImpl extends Obj implements RootElement {}
  static class ItemAwareImpl extends Obj implements BaseElement {}
  static class ItemAwareFlowElementImpl extends Obj implements FlowElement {}
  static class ArtifactImpl extends Obj implements org.eclipse.bpmn2.Artifact {}
  static class EventDefinitionImpl extends Obj implements EventDefinition {}
  static class GatewayImpl extends Obj implements Gateway {}
  static class DocumentRootImpl extends Obj implements DocumentRoot {}
  static class DefinitionsImpl extends Obj implements Definitions {}
  static class ExtensionImpl extends Obj implements ExtensionAttributeValue {}
  static class ErrorImpl extends Obj implements org.eclipse.bpmn2.Error {}
  static class ProcessImpl extends Obj implements org.eclipse.bpmn2.Process {}
  static class SequenceFlowImpl extends Obj implements SequenceFlow {}
  /**
   * DataInputAssociation and DataOutputAssociation both make this one type, unlike the library's
   * separate interfaces.
   */
  static class DataAssociationImpl extends Obj implements org.eclipse.bpmn2.DataAssociation {}
  static class TaskImpl extends Obj implements Task {}
  static class UserTaskImpl extends Obj implements UserTask {}
  static class ManualTaskImpl extends Obj implements ManualTask {}
  static class ScriptTaskImpl extends Obj implements ScriptTask {}
  static class ServiceTaskImpl extends Obj implements ServiceTask {}
  static class SendTaskImpl extends Obj implements SendTask {}
  static class ReceiveTaskImpl extends Obj implements ReceiveTask {}
  static class BusinessRuleTaskImpl extends Obj implements BusinessRuleTask {}
  static class CallActivityImpl extends Obj implements CallActivity {}
  static class SubProcessImpl extends Obj implements SubProcess {}
  static class StartEventImpl extends Obj implements StartEvent {}
  static class IntermediateCatchEventImpl extends Obj implements IntermediateCatchEvent {}
  static class BoundaryEventImpl extends Obj implements BoundaryEvent {}
  static class EndEventImpl extends Obj implements EndEvent {}
  static class IntermediateThrowEventImpl extends Obj implements IntermediateThrowEvent {}
  static class ErrorEventDefinitionImpl extends Obj implements ErrorEventDefinition {}
  static class ExclusiveGatewayImpl extends Obj implements ExclusiveGateway {}
  static class InclusiveGatewayImpl extends Obj implements InclusiveGateway {}
  static class ParallelGatewayImpl extends Obj implements ParallelGateway {}
  static class EventBasedGatewayImpl extends Obj implements EventBasedGateway {}
  static class LaneSetImpl extends Obj implements LaneSet {}
  static class LaneImpl extends Obj implements Lane {}
  static class TextAnnotationImpl extends Obj implements TextAnnotation {}
  static class AssociationImpl extends Obj implements Association {}
  static class ParticipantImpl extends Obj implements Participant {}
  static class MessageFlowImpl extends Obj implements MessageFlow {}
  static class CollaborationImpl extends Obj implements Collaboration {}
  static class BoundsImpl extends Obj implements Bounds {}
  static class PointImpl extends Obj implements Point {}
  static class BPMNLabelImpl extends Obj implements BPMNLabel {}
  static class BPMNShapeImpl extends Obj implements BPMNShape {}
  static class BPMNEdgeImpl extends Obj implements BPMNEdge {}
  static class BPMNPlaneImpl extends Obj implements BPMNPlane {}
  static class BPMNDiagramImpl extends Obj implements BPMNDiagram {}
}
