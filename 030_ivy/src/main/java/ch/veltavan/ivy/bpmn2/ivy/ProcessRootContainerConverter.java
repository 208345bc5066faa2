/*
 * Converts between a BPMN process and an in-memory ivy process, carrying the process kind, data
 * class and description as BPMN extension attributes. toIvyProcess first builds and registers a
 * component module, then places it with the context's facade in the environment the new process is
 * created in. toBpmProcess builds a fresh BPMN process with its own diagram and plane and writes
 * the same attributes back.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmExtension;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmFactory;
import ch.veltavan.ivy.bpmn2.ivy.util.BpmId;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.ProcessConfiguratorAdapter;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;
import ch.veltavan.util.GuidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.bpmn2.di.BPMNDiagram;
import org.eclipse.bpmn2.di.BPMNPlane;

public class ProcessRootContainerConverter
{
  /**
   * The module must exist before the environment is built, since the environment hands it to the
   * new process; the description stays unset when the attribute is absent.
   */
  public static ch.veltavan.ivy.process.model.Process toIvyProcess(org.eclipse.bpmn2.Process bpmProcess, ConversionContext ivy)
  {
    ComponentModule module = createModule(bpmProcess, ivy);
    MemoryProcessFactory.MemoryProcessEnvironment environment = MemoryProcessFactory.MemoryProcessEnvironment.create()
            .env(MemoryProcessFactory.MemoryProcessEnvironment.Key.FACADE, ivy.zFacade)
            .env(MemoryProcessFactory.MemoryProcessEnvironment.Key.MODULE, module)
            .toEnvironment();
    ch.veltavan.ivy.process.model.Process ivyProcess = ProcessElementFactory.createInMemory(environment);
    String description = new BpmExtension(bpmProcess).getAttribute(Attribute.DESCRIPTION);
    if (description != null)
    {
      ivyProcess.setDescription(description);
    }
    return ivyProcess;
  }

  /**
   * Kind falls back to NORMAL and the data class to the context default when their attributes are
   * missing. The kind string must match a ProcessKind constant name exactly, or Enum.valueOf
   * throws IllegalArgumentException. Default content is switched off so the module starts empty.
   */
  private static ComponentModule createModule(org.eclipse.bpmn2.Process bpmProcess, ConversionContext ivy)
  {
    BpmExtension processExt = new BpmExtension(bpmProcess);

    String kindString = processExt.getAttribute(Attribute.KIND, ProcessKind.NORMAL.name());
    String dataClassType = processExt.getAttribute(Attribute.DATA, ivy.defaultDataClassName);
    String name = getName(bpmProcess);

    ComponentModule module = ModuleInitializer
            .create(ivy.zFacade, name, dataClassType)
            .kind(Enum.valueOf(ProcessKind.class, kindString))
            .createDefaultContent(false)
            .toModule();
    updateGuid(bpmProcess, module, ivy);
    return module;
  }

  /**
   * Contents are cleared before the identifier changes, and the module is registered only once the
   * identifier is final. A BPMN id is kept only when it is both PID-compliant and a root process
   * PID; any other id gets a newly generated GUID.
   */
  private static void updateGuid(org.eclipse.bpmn2.Process bpmProcess, ComponentModule module, ConversionContext ivy)
  {
    ivy.zFacade.deleteContentsOfModules(Arrays.asList(module));
    BpmId bpmnId = new BpmId(bpmProcess.getId());
    if (bpmnId.isPidCompliant() && bpmnId.isRootProcessPid())
    {
      module.setIdentifier(bpmnId.getRawId());
    } else
    {
      module.setIdentifier(GuidUtil.generateID());
    }
    ivy.zFacade.registerModule(module);
  }

  /**
   * Keeps the trimmed text before the first hyphen, so "Order Handling - Draft" becomes "Order
   * Handling"; a name without a hyphen is only trimmed, and a missing name falls back to the BPMN
   * id.
   */
  private static String getName(org.eclipse.bpmn2.Process bpmProcess)
  {
    String name = bpmProcess.getName();
    if (name != null)
    {
      return StringUtils.substringBefore(name, "-").trim();
    }
    return bpmProcess.getId();
  }

  /**
   * The process GUID becomes the BPMN id, and the diagram and plane ids are derived from it, so
   * GUID abc gives diagram-abc and plane-abc. The returned error list is always empty.
   */
  public static IvyBpmnProcessModel toBpmProcess(ch.veltavan.ivy.process.model.Process ivyProcess)
  {
    org.eclipse.bpmn2.Process process = BpmFactory.BPMN2.createProcess();
    process.setId(ivyProcess.getPid().getProcessGuid());
    process.setName(ivyProcess.getName());
    BPMNDiagram diagram = BpmFactory.DIAGRAM.createBPMNDiagram();
    diagram.setId("diagram-" + process.getId());
    BPMNPlane plane = BpmFactory.DIAGRAM.createBPMNPlane();
    plane.setId("plane-" + process.getId());
    diagram.setPlane(plane);
    plane.setBpmnElement(process);

    // write extensions
    BpmExtension extensions = new BpmExtension(process);
    extensions.createAttribute(Attribute.KIND, ivyProcess.getKind().toString());
    extensions.createAttribute(Attribute.DATA, ivyProcess.getDataType().getName());
    if (StringUtils.isNotBlank(ivyProcess.getDescription()))
    {
      extensions.createAttribute(Attribute.DESCRIPTION, ivyProcess.getDescription());
    }

    List<org.eclipse.bpmn2.Error> errors = new ArrayList<>();

    return new IvyBpmnProcessModel(diagram, process, errors);
  }

  /**
   * Keys shared by reading and writing; a value survives a round trip only if both sides use the
   * same key.
   */
  private interface Attribute
  {
    String DESCRIPTION = "desc";
    String KIND = "kind";
    String DATA = "data";
  }
  
  /**
   * Holds the facade, configurator and default data class a conversion reads; the private
   * constructor leaves the two factories as the only way to build one.
   */
  public static class ConversionContext
  {
    public final ZFacade zFacade;
    public final IProcessConfigurator processConfigurator;
    public final String defaultDataClassName;
    public final PreferredTypeMappings preferredMappings = new PreferredTypeMappings();

    private ConversionContext(ZFacade zFacade, IProcessConfigurator processConfigurator, String defaultDataClassName)
    {
      this.zFacade = zFacade;
      this.processConfigurator = processConfigurator;
      this.defaultDataClassName = defaultDataClassName;
    }

    public static ConversionContext createFor(IProjectProcessManager processManager, String defaultDataClassName)
    {
      return new ConversionContext(processManager.getZFacade(),
              processManager.getProcessConfigurator(), defaultDataClassName);
    }

    public static ConversionContext createInMemory()
    {
      return new ConversionContext(new ZFacade(), new ProcessConfiguratorAdapter(),
              "ch.veltavan.NotExistingData");
    }
  }
}
