/*
 * Implements every IProcessConfigurator hook as a no-op. The update, paste, clean-up and
 * affected-node queries all return empty immutable collections, the subnode hooks do nothing, and
 * the element style is always BPMN styling. The only state is the process creation mapping params,
 * which the getter returns exactly as last set.
 */
package ch.veltavan.ivy.process;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * NoOp implementation of the {@link IProcessConfigurator}; only holds the process creation mapping params.
 */
public class ProcessConfiguratorAdapter implements IProcessConfigurator
{
  /**
   * Null until setProcessCreationMappingParams is called. The setter stores the given object
   * unchanged, null included.
   */
  private ProcessCreationMappingParams processCreationMappingParams;
  
  @Override
  public List<SpecsCommand> updateElement(ZObject zo)
  {
    // Collections.emptyList is immutable, so a caller that adds to the result gets
    // UnsupportedOperationException. The other empty results behave the same way.
    return Collections.emptyList();
  }

  @Override
  public List<ZObject> calcAffectedNodes(ZObject zo)
  {
    return Collections.emptyList();
  }

  @Override
  public Set<ZObject> calcAffectedNodes(Collection<ZObject> selection)
  {
    return Collections.emptySet();
  }

  @Override
  public List<SpecsCommand> updateElementPasted(ZObject zo, CopiedFields ofToNPasted)
  {
    return Collections.emptyList();
  }

  @Override
  public List<SpecsCommand> cleanUpElement(ZObject zo)
  {
    return Collections.emptyList();
  }

  @Override
  public void updateSubnodesOf(ZObject zObject)
  {
    // NOOP
  }

  @Override
  public void updateSubnodesOfPasted(ZObject zObject, CopiedFields ofToNPasted)
  {
    // NOOP
  }

  @Override
  public ElementStyle getElementStyle()
  {
    // Fixed style that does not depend on any project.
    return ElementStyle.BPMN_STYLING;
  }

  @Override
  public DefaultActionInscription getDefaultActionTableInscription()
  {
    // Without a project there are no designer preferences; this is their default.
    return DefaultActionInscription.ACTION_INSCRIPTION_IN;
  }

  @Override
  public ProcessCreationMappingParams getProcessCreationMappingParams()
  {
    return processCreationMappingParams;
  }

  @Override
  public void setProcessCreationMappingParams(ProcessCreationMappingParams mappingParams)
  {
    this.processCreationMappingParams = mappingParams;
  }
}
