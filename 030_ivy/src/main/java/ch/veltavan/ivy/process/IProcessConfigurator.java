package ch.veltavan.ivy.process;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Callbacks while elements are changed, pasted or deleted. The update and clean-up methods return
 * SpecsCommand lists for the caller instead of changing the element themselves.
 * ProcessConfiguratorAdapter implements all of them as no-ops that return empty collections.
 */
public interface IProcessConfigurator
{
  /**
   * Called when the given z-object of the process was changed, so that the configurator can react on it.
   * @return the commands which update the element
   */
  public List<SpecsCommand> updateElement(ZObject z);
  
  /**
   * Evaluates the given z-object for all dependencies in the modulised diagram and returns all those
   * that are depending.
   */
  public List<ZObject> calcAffectedNodes(ZObject z);
  /** like {@link #calcAffectedNodes(ZObject)} but for multiple selected ZObjects. */
  public Set<ZObject> calcAffectedNodes(Collection<ZObject> nodes);

  /**
   * Like {@link #updateElement(ZObject)} but for an element that was pasted; the copied fields
   * are given so the implementation can react on them.
   */
  public List<SpecsCommand> updateElementPasted(ZObject z, CopiedFields ofToNPasted);
  
  /**
   * during deletion a node may need specific clean up logic; e.g. deep clean up of inner structures.
   */
  public List<SpecsCommand> cleanUpElement(ZObject zObject);

  /**
   * Updates the subnodes of the given element.
   * @param zParent
   */
  public void updateSubnodesOf(ZObject zParent);

  /**
   * Is called when elements have been pasted into an element. Hence we can inform it so it might handle
   * the pasted element as a new one
   * @param zParent
   * @param ofToNPasted 
   */
  public void updateSubnodesOfPasted(ZObject zParent, CopiedFields ofToNPasted);

  /**
   * Get the elementStyle used by this Process
   */
  public ElementStyle getElementStyle();

  /**
   * The inscription that the action tables of new elements start with.
   */
  public DefaultActionInscription getDefaultActionTableInscription();
    
  /**
   * set process creation parameters, which can be modified for a start element by a wizard.
   * 
   * @param mappingParams param for process creation
   */
  public void setProcessCreationMappingParams(ProcessCreationMappingParams mappingParams);
  
  /**
   * gives back the creation mapping params.
   * 
   * @return the process creation mappings params
   */
  public ProcessCreationMappingParams getProcessCreationMappingParams();
}
