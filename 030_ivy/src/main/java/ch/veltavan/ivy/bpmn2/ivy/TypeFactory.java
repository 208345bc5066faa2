package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.EmfUtil;
import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmExtension;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmFactory;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmId;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessAnnotation;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.event.intermediate.CallAndWaitEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.NodeCreatorService;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.bpmn2.Activity;
import org.eclipse.bpmn2.BaseElement;
import org.eclipse.bpmn2.Bpmn2Package;
import org.eclipse.bpmn2.ErrorEventDefinition;
import org.eclipse.bpmn2.EventDefinition;
import org.eclipse.bpmn2.FlowElement;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Mapping between ivy and bpmn2 elements.
 */
public class TypeFactory {
  
  private static final Logger LOGGER = Logger.getLogger(TypeFactory.class);

  /**
   * Order matters: both directions take the first converter that matches. An ivy TaskSwitchGateway
   * always becomes an inclusive gateway, while inclusive, parallel and event-based gateways all
   * read back as TaskSwitchGateway. Since END_EVENT carries no model hint, every end event reads
   * back as TaskEnd.
   */
  private static final List<NodeConverter> converters = Arrays.asList(
          new MultiConverter(Bpmn2Package.Literals.START_EVENT, RequestStart.class),
          new MultiConverter(Bpmn2Package.Literals.START_EVENT, ProgramStart.class),
          new MultiConverter(Bpmn2Package.Literals.START_EVENT, ErrorStartEvent.class),
          new NodeConverter(Bpmn2Package.Literals.END_EVENT, TaskEnd.class),
          new NodeConverter(Bpmn2Package.Literals.END_EVENT, TaskEndPage.class),
          new NodeConverter(Bpmn2Package.Literals.END_EVENT, ErrorEnd.class),
          new MultiConverter(Bpmn2Package.Literals.CALL_ACTIVITY, DialogCall.class),
          new MultiConverter(Bpmn2Package.Literals.USER_TASK, WebPage.class),
          new MultiConverter(Bpmn2Package.Literals.USER_TASK, UserTask.class),
          new NodeConverter(Bpmn2Package.Literals.SCRIPT_TASK, Script.class),
          new MultiConverter(Bpmn2Package.Literals.SERVICE_TASK, Database.class),
          new MultiConverter(Bpmn2Package.Literals.SERVICE_TASK, WebServiceCall.class),
          new NodeConverter(Bpmn2Package.Literals.SEND_TASK, EMail.class),
          new NodeConverter(Bpmn2Package.Literals.SUB_PROCESS, EmbeddedProcessElement.class),
          new MultiConverter(Bpmn2Package.Literals.CALL_ACTIVITY, SubProcessCall.class),
          new MultiConverter(Bpmn2Package.Literals.CALL_ACTIVITY, TriggerCall.class),
          new MultiConverter(Bpmn2Package.Literals.CALL_ACTIVITY, ProgramInterface.class),
          new NodeConverter(Bpmn2Package.Literals.TEXT_ANNOTATION, ProcessAnnotation.class),
          new NodeConverter(Bpmn2Package.Literals.EXCLUSIVE_GATEWAY, Alternative.class),
          new MultiConverter(Bpmn2Package.Literals.INCLUSIVE_GATEWAY, Split.class),
          new MultiConverter(Bpmn2Package.Literals.INCLUSIVE_GATEWAY, Join.class),
          new MultiConverter(Bpmn2Package.Literals.INCLUSIVE_GATEWAY, TaskSwitchGateway.class),
          new MultiConverter(Bpmn2Package.Literals.PARALLEL_GATEWAY, TaskSwitchGateway.class),
          new MultiConverter(Bpmn2Package.Literals.EVENT_BASED_GATEWAY, TaskSwitchGateway.class),
          new MultiConverter(Bpmn2Package.Literals.INTERMEDIATE_CATCH_EVENT, WaitEvent.class),
          new MultiConverter(Bpmn2Package.Literals.INTERMEDIATE_CATCH_EVENT, CallAndWaitEvent.class),
          new MultiConverter(Bpmn2Package.Literals.INTERMEDIATE_CATCH_EVENT, TaskSwitchEvent.class),
          new BoundaryConverter(Bpmn2Package.Literals.BOUNDARY_EVENT, ErrorBoundaryEvent.class)
          );  
  
  /**
   * The default conversion between ivy and bpmn2 elements.
   */
  public static class NodeConverter {
    protected final EClass bpmLiteral;
    protected final Class<? extends NodeElement> ivyInterface;

    public NodeConverter(EClass bpmNode, Class<? extends NodeElement> ivyNode) {
      this.bpmLiteral = bpmNode;
      this.ivyInterface = ivyNode;
    }
    
    /**
     * The one and only entry method for creating a BPMN node!
     * @param ivyNode to convert into BPMN
     * @param ctxt currently in use
     * @return the BPMN type, or null
     */
    public final BaseElement createBpmn(NodeElement ivyNode, BpmFactoryContext ctxt) {
      if (!canCreateBpmnFor(ivyNode)) {
        return null;
      }
      return (BaseElement) createBpmObjectInternal(ivyNode, ctxt);
    }
    
    /**
     * implement to create the actual bpm type, when the generic check passed
     * @param ivyNode to produce
     * @param ctxt current model factory context
     * @return the newly created instance
     */
    protected EObject createBpmObjectInternal(NodeElement ivyNode, BpmFactoryContext ctxt) {
      return BpmFactory.BPMN2.create(bpmLiteral);
    }
    
    /**
     * check if the provided data structure can be converted
     * @param ivyNode the to check element
     * @return true if the generic check passed
     */
    public boolean canCreateBpmnFor(NodeElement ivyNode) {
      // Subclasses and implementations of the ivy type match too, so a more general entry placed
      // earlier takes over a more specific one.
      return ivyInterface.isAssignableFrom(ivyNode.getClass());
    }
    
    /**
     * The one and only entry method to create an {@link NodeElement}!
     * @param bpmNode to convert
     * @param ctxt the model factory context
     * @return the Ivy node instance. Or null, if this factory cannot produce the expected type
     */
    public final NodeElement createIvy(BaseElement bpmNode, IvyFactoryContext ctxt) {
      if (!canCreateIvyFor(bpmNode)) {
        return null;
      }
      NodeElement created = createIvyObjectInternal(bpmNode, ctxt);
      // Keeps the BPMN id on the node only when it was not taken over as the pid, so a later
      // export can reproduce the original id.
      if (!created.getPid().getRawPid().equals(bpmNode.getId())) {
        created.setBpmnId(bpmNode.getId());
      }
      // Registered before returning so that boundary events converted later can resolve the
      // activity they are attached to.
      ctxt.bpmnToIvyNodes.put(bpmNode, created);
      return created;
    }
    
    /**
     * implement to create the actual IvyNode
     * @param existingBpmNode existing bpmn2 data
     * @param ctxt the model factory context
     * @return the newly created ivy node
     */
    protected NodeElement createIvyObjectInternal(BaseElement existingBpmNode, IvyFactoryContext ctxt) {
      NodeCreatorService create = nodeCreatorWithId(existingBpmNode, ctxt);
      return create.element(ivyInterface);
    }
    
    /**
     * create a {@link NodeCreatorService} with the preset id from bpmnNode
     * @param existingBpmNode whose id is applied if it is a pid
     * @param ctxt the model factory context
     * @return the node creator of the context
     */
    protected NodeCreatorService nodeCreatorWithId(BaseElement existingBpmNode, IvyFactoryContext ctxt) {
      NodeCreatorService creator = ctxt.ivyNodeCreator;
      // The id is preset only when the BPMN id parses as a pid; otherwise the creator keeps its
      // own id assignment.
      new BpmId(existingBpmNode.getId()).applyIfPid(id -> creator.withId(id));
      return creator;
    }
    
    /**
     * check if the given expected node matches the BPMN2 type.
     * @param bpmNode
     * @return true if the generic check passed
     */
    public boolean canCreateIvyFor(BaseElement bpmNode) {
      // Uses the EMF interface class of the literal, so subtypes of that BPMN type are accepted as
      // well.
      return bpmLiteral.getInstanceClass().isAssignableFrom(((Object)bpmNode).getClass());
    }
  }
  
  /**
   * Used where several ivy types share one BPMN type. On export it stores a model hint on the BPMN
   * element, and on import it uses that hint to pick the same ivy type again.
   */
  public static class MultiConverter extends NodeConverter {
    
    public MultiConverter(EClass bpmLiteral, Class<? extends NodeElement> ivyNode) {
      super(bpmLiteral, ivyNode);
    }

    @Override
    protected EObject createBpmObjectInternal(NodeElement theNode, BpmFactoryContext ctxt) {
      BaseElement nodeInstance = (BaseElement) super.createBpmObjectInternal(theNode, ctxt);
      // Without this hint, importing would fall back to the first MultiConverter registered for
      // this literal.
      new IvyModelHint(nodeInstance).set(ivyInterface);
      return nodeInstance;
    }

    @Override
    protected NodeElement createIvyObjectInternal(BaseElement existingBpmNode, IvyFactoryContext ctxt) {
      return super.createIvyObjectInternal(existingBpmNode, ctxt);
    }

    @Override
    public boolean canCreateIvyFor(BaseElement theNode) {
      boolean literalMatches = super.canCreateIvyFor(theNode);
      if (!literalMatches) {
        return false;
      }
      // An element without a hint matches every MultiConverter of its literal, so list order
      // decides, e.g. a plain call activity becomes a DialogCall.
      return new IvyModelHint(theNode).matches(ivyInterface);
    }
    
    static private class IvyModelHint {
      
      /**
       * Prefix stripped from class names, e.g.
       * "ch.veltavan.ivy.process.model.element.activity.DialogCall" is stored as
       * "element.activity.DialogCall".
       */
      private static final String MODEL_NS = ClassUtils.getPackageName(ch.veltavan.ivy.process.model.Process.class)+".";
      private static final String MODEL_ATTR = "model";
      
      private BaseElement element;

      public IvyModelHint(BaseElement element) {
        this.element = element;
      }
      
      public boolean matches(Class<? extends NodeElement> clazz) {
        String model = new BpmExtension(element).getAttribute(MODEL_ATTR);
        if (model == null) {
          return true;
        }
        // A class outside MODEL_NS yields an empty short name, which matches only an empty hint.
        return getShortName(clazz).equals(model);
      }
      
      public void set(Class<? extends NodeElement> clazz) {
        new BpmExtension(element).createAttribute(MODEL_ATTR, getShortName(clazz));
      }
      
      private static String getShortName(Class<? extends NodeElement> clazz) {
        return StringUtils.substringAfter(clazz.getName(), MODEL_NS);
      }
    }
  }

  /**
   * Always produces an ErrorBoundaryEvent, whatever ivy type is passed to the constructor.
   */
  public static class BoundaryConverter extends NodeConverter {
    public BoundaryConverter(EClass bpmNode, Class<? extends BoundaryEvent> ivyNode) {
      super(bpmNode, ivyNode);
    }
    
    @Override
    protected NodeElement createIvyObjectInternal(BaseElement existingBpmNode, IvyFactoryContext ctxt) {
      org.eclipse.bpmn2.BoundaryEvent bpmEvent = (org.eclipse.bpmn2.BoundaryEvent) existingBpmNode;
      Activity attachedToRef = bpmEvent.getAttachedToRef();
      // Relies on the attached activity having been converted earlier. If it was not, the lookup
      // yields null and null is passed as the activity.
      NodeElement attachedNode = ctxt.bpmnToIvyNodes.get(attachedToRef);
      ErrorBoundaryEvent errorBoundary = nodeCreatorWithId(bpmEvent, ctxt)
              .boundaryEvent(ErrorBoundaryEvent.class, (ch.veltavan.ivy.process.model.element.activity.Activity) attachedNode);
      // With no matching error code, the node keeps the error code it was created with.
      ErrorCode errorCode = getCatchedErrorCode(bpmEvent, ctxt);
      if (errorCode != null) {
        errorBoundary.setErrorCode(errorCode);
      }
      return errorBoundary;
    }

    /**
     * Returns the code of the first error event definition whose reference resolves to a known
     * error with a non-blank code. Blank codes are skipped and the search goes on. Returns null
     * when nothing matches.
     */
    private static ErrorCode getCatchedErrorCode(org.eclipse.bpmn2.BoundaryEvent bpmEvent, IvyFactoryContext ctxt) {
      for (EventDefinition eventDef : bpmEvent.getEventDefinitions()) {
        if (eventDef instanceof ErrorEventDefinition) {
          org.eclipse.bpmn2.Error errorRef = ((ErrorEventDefinition)eventDef).getErrorRef();
          if (errorRef != null) {
            for (org.eclipse.bpmn2.Error error : ctxt.errors) {
              // References may be unresolved EMF proxies, so they are compared through the
              // proxy-aware check rather than by identity.
              if (EmfUtil.isMatchingProxy(errorRef, error)) {
                String bpmErrorCode = error.getErrorCode();
                if (StringUtils.isNotBlank(bpmErrorCode)) {
                  return new ErrorCode(bpmErrorCode);
                }
              }
            }
          }
        }
      }
      return null;
    }
    
    @Override
    protected EObject createBpmObjectInternal(NodeElement ivyNode, BpmFactoryContext ctxt) {
      org.eclipse.bpmn2.BoundaryEvent boundary = (org.eclipse.bpmn2.BoundaryEvent)super.createBpmObjectInternal(ivyNode, ctxt);
      ErrorBoundaryEvent ivyBoundary = (ErrorBoundaryEvent)ivyNode;
      PID thrower = ivyBoundary.getActivity();
      if (thrower != null) {
        // The attached activity is found by id in the flow elements already in the model, so it
        // must be added there before its boundary event. Otherwise the boundary stays unattached.
        Optional<FlowElement> findAny = ctxt.ivyBpmModel.getFlowElements().stream().filter(e -> e.getId().equals(thrower.getRawPid())).findAny();
        if (findAny.isPresent()) {
          boundary.setAttachedToRef((Activity)findAny.get());
        }
      }
      ErrorCode errorCode = ivyBoundary.getErrorCode();
      if (!errorCode.isEmpty()) {
        org.eclipse.bpmn2.Error error = BpmFactory.BPMN2.createError();
        // Ids are derived from the boundary's pid, e.g. raw pid "P1-f3" gives "error-P1-f3" and
        // "errorRef-P1-f3". Each boundary adds its own Error, even when several share one code.
        error.setId("error-"+ivyNode.getPid().getRawPid());
        error.setErrorCode(errorCode.getRawCode());
        ctxt.ivyBpmModel.getErrors().add(error);
        ErrorEventDefinition errorEventDefinition = BpmFactory.BPMN2.createErrorEventDefinition();
        errorEventDefinition.setId("errorRef-"+ivyNode.getPid().getRawPid());
        errorEventDefinition.setErrorRef(error);
        boundary.getEventDefinitions().add(errorEventDefinition);
      }
      return boundary;
    }
  }

  /**
   * construction context for ivy elements
   */
  public static class IvyFactoryContext {
    /** the node instance creator to build the ivy model */
    public final NodeCreatorService ivyNodeCreator;
    /** maps BPMN to Ivy node */
    public final Map<BaseElement, NodeElement> bpmnToIvyNodes;
    /** available Error references */
    public final List<org.eclipse.bpmn2.Error> errors;
    public final PreferredTypeMappings preferredMappings;
    
    /**
     * @param ivyNodeCreator the node instance creator to build the ivy model
     * @param bpmnToIvyNodes maps BPMN to Ivy node
     * @param errors available Error references
     * @param preferredMappings converters tried before the default ones
     */
    public IvyFactoryContext(NodeCreatorService ivyNodeCreator, Map<BaseElement, NodeElement> bpmnToIvyNodes,
            List<org.eclipse.bpmn2.Error> errors, PreferredTypeMappings preferredMappings) {
      this.ivyNodeCreator = ivyNodeCreator;
      this.bpmnToIvyNodes = bpmnToIvyNodes;
      this.errors = errors;
      this.preferredMappings = preferredMappings;
    }
    
  }
  
  /**
   * construction context for BPMN elements
   */
  public static class BpmFactoryContext {
    public final IvyBpmnProcessModel ivyBpmModel;
    
    public BpmFactoryContext(IvyBpmnProcessModel ivyBpmModel) {
      this.ivyBpmModel = ivyBpmModel;
    }

  }
  
  /**
   * Creates the ivy node for the given BPMN node, falling back to a script node
   */
  public static NodeElement createIvyType(BaseElement bpmNode, IvyFactoryContext ctxt) {
    List<NodeConverter> activeConverters = new ArrayList<>();
    // Preferred mappings come first, so they override the default converters for the same BPMN
    // type.
    activeConverters.addAll(ctxt.preferredMappings.toConverters());
    activeConverters.addAll(converters);
    
    for (NodeConverter converter : activeConverters) {
      NodeElement ivyNode = converter.createIvy(bpmNode, ctxt);
      if (ivyNode != null) {
        return ivyNode;
      }
    }
    Script fallbackNode = ctxt.ivyNodeCreator.element(Script.class);
    LOGGER.warn("Implemented fallback node for "+bpmNode);
    // The fallback is registered too, so boundary events attached to an unknown element can still
    // find their activity.
    ctxt.bpmnToIvyNodes.put(bpmNode, fallbackNode);
    return fallbackNode;
  }

  /**
   * Creates the BPMN type for the given ivy node, falling back to a script task
   */
  public static BaseElement createBpmType(NodeElement ivyNode, BpmFactoryContext ctxt) {
    // Only the default converters are used here; preferred mappings apply to import only.
    for (NodeConverter converter : converters) {
      BaseElement bpmNode = converter.createBpmn(ivyNode, ctxt);
      if (bpmNode != null) {
        return bpmNode;
      }
    }
    // This fallback task is not added to any model and gets no id from the ivy node.
    return BpmFactory.BPMN2.createScriptTask();
  }

  
}
