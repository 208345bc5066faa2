/*
 * Updates and cleans up process model elements. Each ZObject is wrapped in a data wrapper from
 * DataWrapperFactory, and the wrapper is called back with this object as its configurator. Arcs
 * get no wrapper; updating an arc updates the node at its tail, and for two arc classes also the
 * node at its head. Subnode and caller updates walk the object tree with anonymous visitors that
 * do not descend into standard-module classes. The creation mapping params field is shared state:
 * it has to be set before an update for wrappers to read it, and it stays until it is replaced.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.StandardModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.ZObjectVisitor;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.DefaultActionInscription;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.service.defaults.mapping.ScriptPreferences;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Configures process elements through their data wrappers
 *
 */
public class Configurator extends ZObjectVisitor implements Aspects, IProcessConfigurator
{
  /**
   * Null until setProcessCreationMappingParams is called; wrappers read it during updateElement.
   */
  private ProcessCreationMappingParams processCreationMappingParams;
  private final IIvyProject ivyProject;
  
  
  public Configurator(IIvyProject ivyProject) {
    this.ivyProject = ivyProject;
  }
  
  public List<SpecsCommand> updateElement( ZObject zo) {
    return updateElement(zo, null);
  }

  public List<SpecsCommand> updateElementPasted( ZObject zo, CopiedFields oldToNewPastedFields) {
    return updateElement(zo, oldToNewPastedFields);
  }
  
  /**
   * Arcs are checked first because they are handled through their end nodes. A null wrapper from
   * the factory means the object has nothing to update. Non-null pasted fields select the paste
   * path. The returned list is always new and empty.
   */
  public List<SpecsCommand> updateElement( ZObject zObject, CopiedFields oldToNewPastedFields) {
    if (zObject.getZClass().getArcType() != null) {
      updateArcElement(zObject, oldToNewPastedFields);
    }
    else {
      DataWrapperNode<?> dataWrapper = (DataWrapperNode<?>)DataWrapperFactory.createDataWrapper(zObject, ivyProject);
      if (dataWrapper == null) {
        return new ArrayList<SpecsCommand>();
      }
      if (oldToNewPastedFields != null) {
        dataWrapper.updateElementPasted(this, oldToNewPastedFields);
      }
      else {
        dataWrapper.updateElement(this);
      }
    }
    return new ArrayList<SpecsCommand>();
  }

   
  private void updateArcElement( ZObject zObject, CopiedFields oldToNewPastedFields) {
    
    // The tail may resolve to two distant nodes; the assertion requires them to share one
    // supernode, so the first one stands for both.
    List<ZObject> dn = ivyProject.getZFacade().getQueryAssistant().distantNodes(zObject, TAIL);
    if (dn.size() > 0) {
      assert dn.size() == 1 || dn.get(0).getSupernode() == dn.get(1).getSupernode();
      ZObject tailNode = dn.get(0);
      // A tail node that is not a visible process element node is replaced by its supernode before
      // it is updated.
      if(!tailNode.isVisibleProcessElementNode())
        tailNode = tailNode.getSupernode();
      updateElement(tailNode, oldToNewPastedFields);
    }
    
    ZClass zCl = zObject.getZClass();
    // The head node is updated only for the sjArcZClass and tkArcZClass arc classes. Its supernode
    // is always used, without the visibility check applied on the tail side.
    if( zCl == ClassFinderAssistant.getInstance().sjArcZClass ||
        zCl == ClassFinderAssistant.getInstance().tkArcZClass)
    {
      dn = ivyProject.getZFacade().getQueryAssistant().distantNodes(zObject, HEAD);
      if (dn.size() > 0) {
        assert dn.size() == 1 || dn.get(0).getSupernode() == dn.get(1).getSupernode();
        ZObject headNode = dn.get(0).getSupernode();
        updateElement(headNode, oldToNewPastedFields);
      }
    }
  }

  @Override
  public void updateSubnodesOf(ZObject zObject)
  {
    // Collects objects already updated, so that each is updated at most once per walk.
    Set<ZObject> updatedObjects = new LinkedHashSet<ZObject>();
    updateSubnodesOf(zObject, updatedObjects, null);
  }
  
  @Override
  public void updateSubnodesOfPasted(ZObject zObject, CopiedFields oldToNewPastedFields)
  {
    Set<ZObject> updatedObjects = new LinkedHashSet<ZObject>();
    updateSubnodesOf(zObject, updatedObjects, oldToNewPastedFields);
  }

  /**
   * Update all sub-nodes, do not go below <code>StandardModule.getInstance()</code>
   * @param zObject
   * @param updatedElements
   * @param oldToNewPastedFields
   */
  private void updateSubnodesOf(ZObject zObject, final Set<ZObject> updatedElements, final CopiedFields oldToNewPastedFields)
  {
    // Standard-module objects are updated and not descended into. Any other object is walked
    // further, so only standard-module elements below the start object are updated.
    new ZObjectVisitor() {
      protected Object visitBigZObject(ZObject object) {
        if ( object.getZClass().getModule() == StandardModule.getInstance() ) {
          if (! updatedElements.contains(object)) {
            updatedElements.add(object);
            Configurator.this.updateElement(object, oldToNewPastedFields);
          }
        }
        else {
          visitSubnodesOf(object);        
        }
        return null;  
      }
    }.visitSubnodesOf(zObject);
  }  
  
  
  public List<SpecsCommand> cleanUpElement(ZObject zo) {
    // Arcs are skipped. A failure in the wrapper's clean-up is swallowed; with assertions on, it
    // instead fails the assertion. The result is always an immutable empty list.
    if (zo.getZClass().getArcType() == null) {
      DataWrapperNode<?> dataWrapper = (DataWrapperNode<?>) DataWrapperFactory.createDataWrapper(zo, ivyProject);
      if (dataWrapper != null) {
        try {
          dataWrapper.cleanUpElement(this);
        }
        catch (Exception ex) {
          assert false : "No exception expected: " + ex; //$NON-NLS-1$
        }
      }
    }
    return Collections.emptyList();
  }

  public List<ZObject> calcAffectedNodes(ZObject zo) {
    List<ZObject> affectedNodes = new ArrayList<ZObject>();
    // A node goes through the selection variant as a one-element list. For an arc, only its tail
    // supernode can be affected, and only when that supernode is a task switch.
    if (zo.getZClass().getArcType() == null) {
      affectedNodes.addAll(calcAffectedNodes(Arrays.asList(zo)));
    }
    else {
      List<ZObject> dn = ivyProject.getZFacade().getQueryAssistant().distantNodes(zo, TAIL);
      if (dn.size() > 0) {
        assert dn.size() == 1 || dn.get(0).getSupernode() == dn.get(1).getSupernode();
        if (ClassFinderAssistant.getInstance().isTaskSwitch(dn.get(0).getSupernode())) {
          affectedNodes.add(dn.get(0).getSupernode());
        }
      }      
    }
    return affectedNodes;
  }

  /**
   * First collects arcs for each selected object: IN arcs when its field class has an IN field,
   * otherwise MAIN_IN arcs, otherwise all connected siblings. Process classes and standard-module
   * objects are the exception and contribute nothing. Then the tail supernode of each arc is kept
   * if it is a task switch. The LinkedHashSet removes duplicates and keeps the order found.
   */
  public Set<ZObject> calcAffectedNodes(Collection<ZObject> selection) {
    Set<ZObject> affectedNodes = new LinkedHashSet<ZObject>();
    List<ZObject> affectedArcs= new ArrayList<ZObject>();
    for ( ZObject obj : selection) {
      if (obj.getField().getZClass().fieldWithAspect(IN) != null) {
        affectedArcs.addAll(ivyProject.getZFacade().getQueryAssistant().adjacentArcs(obj, IN));
      }
      else if (obj.getField().getZClass().fieldWithAspect(MAIN_IN) != null) {
        affectedArcs.addAll(ivyProject.getZFacade().getQueryAssistant().adjacentArcs(obj, MAIN_IN));
      }
      else {
        if (obj.getField().getZClass().isProcessZClass() || obj.getField().getZClass().getModule() == StandardModule.getInstance()) {
          // process classes and standard module elements contribute no arcs
          continue;
        }
        else {
          Set<ZObject> allConnectedSiblings = ivyProject.getZFacade().getQueryAssistant().allConnectedSiblings(obj);
          affectedArcs.addAll(allConnectedSiblings);
        }
      }
    }

    for ( ZObject arc : affectedArcs) {
      List<ZObject> dn = ivyProject.getZFacade().getQueryAssistant().distantNodes(arc, TAIL);
      if (dn.size() > 0) {
        assert dn.size() == 1 || dn.get(0).getSupernode() == dn.get(1).getSupernode();
        
        ZObject object = dn.get(0).getSupernode();
        // Selected nodes are left out, so only task switches outside the selection are reported.
        if (!selection.contains(object)) {
          if (ClassFinderAssistant.getInstance().isTaskSwitch(dn.get(0).getSupernode())) {
            affectedNodes.add(dn.get(0).getSupernode());
          }
        }
      }
    }
    return affectedNodes;
  }

  public void updateCallersOf(ZObject zObject)
  {
    // Walks from the project root. Call-sub objects are updated only when the given object is a
    // start-sub. User dialog objects are always updated. Other objects are descended into unless
    // they belong to the standard module. A call-sub is never descended into, even when it is not
    // updated.
    new ZObjectVisitor() {
      protected Object visitBigZObject(ZObject object) {
        if ( object.getZClass() == ClassFinderAssistant.getInstance().callSubZClass) {
          if ( zObject.getZClass() == ClassFinderAssistant.getInstance().startSubZClass) {
            Configurator.this.updateElement(object, null);
          }
        }
        else if( object.getZClass() == ClassFinderAssistant.getInstance().userDialogZClass ) {
          Configurator.this.updateElement(object, null);
        }
        else if ( object.getZClass().getModule() != StandardModule.getInstance() ) {
          visitSubnodesOf(object);        
        }
        return null;  
      }
      }.visitSubnodesOf(ivyProject.getZFacade().rootObject());
  }

    public ElementStyle getElementStyle()
    {
    return ElementStyle.BPMN_STYLING;
    }

  /**
   * The project's designer preference.
   */
  public DefaultActionInscription getDefaultActionTableInscription() {
    // Builds a new ScriptPreferences on each call, so the current preference of the underlying
    // project is read.
    return new ScriptPreferences(ivyProject.getProject()).getDefaultTableInscription();
  }
  
  /**
   * the process element creation context parameters
   */
  public void setProcessCreationMappingParams( ProcessCreationMappingParams mappingParams) {
    this.processCreationMappingParams = mappingParams;
    }

  @Override
  public ProcessCreationMappingParams getProcessCreationMappingParams()
  {
    return processCreationMappingParams;
  }
}
