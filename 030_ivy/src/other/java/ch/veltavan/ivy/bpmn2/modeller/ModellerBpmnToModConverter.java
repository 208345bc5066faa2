package ch.veltavan.ivy.bpmn2.modeller;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.NegativeDiagramPositionNormalizer;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.init.ModuleInitializer;
import ch.veltavan.ivy.process.resource.ProcessCreator;

import java.util.List;
import java.util.Set;

import org.eclipse.dd.di.DiagramElement;

/**
 * Converts a given imported BPMN2.0 Modeller file into in-memory {@link ComponentModule}.
 */
public class ModellerBpmnToModConverter {

  private final ConverterEnvironment initalEnv;
  private ConverterEnvironment completeEnv;

  /**
   * Converts the given BPMN2.0 Modeller file into ConverterEnvironment.<br>
   * 
   * @param processManager needed for configuration (gridstepsize and name) of the new created Mod
   * @param bpmnModel the imported bpmn2 file
   * @param options
   */
  public ModellerBpmnToModConverter(IProjectProcessManager processManager, IvyBpmnProcessModel bpmnModel, ModellerImportOptions options) {
    // The diagram positions of the passed model are normalized in place before any environment
    // exists, so every later conversion reads the normalized coordinates.
    List<DiagramElement> allDiagramElements = bpmnModel.getDiagram().getPlane().getPlaneElement();
    NegativeDiagramPositionNormalizer.normalizeToZero(allDiagramElements);

    IProcessConfigurator processConfigurator = processManager.getProcessConfigurator();
    initalEnv = new ConverterEnvironment(processConfigurator, processManager, bpmnModel, options);
  }

  /**
   * Returns all needed roles from the in-memory {@link ConverterEnvironment}'s {@link org.eclipse.bpmn2.Lane}s.<br>
   * This method exists for validating requirements.
   * 
   * @return unique list of role names from the in-memory model
   */
  public Set<String> getRoleNames() {
    // Uses the initial environment, so this works before getMod. Returns null when role creation
    // is disabled.
    return new RoleNameExtractor(initalEnv).getRoleNamesFromLanes();
  }

  /**
   * Extracts all important data out of the given env and creates the corresponding ComponentModule.
   * 
   * @return a new created bpm to directly persist.
   */
  public ComponentModule getMod() {
    // Each call creates a new module and replaces completeEnv, so hasLogWarnings reflects only the
    // latest call.
    ComponentModule mod = createProcessRoot();
    completeEnv = new ConverterEnvironment(initalEnv, mod);

    // Order: the process id first, then elements, then lanes. The XML copy runs last so the
    // prototype receives everything written before it.
    addBpmnIdToProcess();
    new BaseElementConverter(completeEnv).convertProcessElements();
    new SwimlaneConverter(completeEnv).convertLanes();
    copyProcessXmlToPrototypeField();
    return mod;
  }

  private ComponentModule createProcessRoot() {
    // Created without default content, so only converted elements end up in the module.
    ProcessCreator.ProcessCreationParameters createParameters = ProcessCreator.create(
            this.initalEnv.getProcessManager().getProject(),
            this.initalEnv.getBpmnModel().getName())
        .createDefaultContent(false)
        .toCreator().getCreateParameters();

    return ModuleInitializer.create(this.initalEnv.getZFacade(), this.initalEnv.getProcessConfigurator(), createParameters).toModule();
  }

  /**
   * the mod-root-process is always created, so its easy the add the bpmnId
   */
  private void addBpmnIdToProcess() {
    org.eclipse.bpmn2.Process bpmnProcess = completeEnv.getBpmnModel().getProcess();
    ZField modProcess = completeEnv.getProcessZObject().getField();
    BaseElementConverter.applyBpmnId(bpmnProcess, modProcess, completeEnv);
  }

  /**
   * When we have the xml-data and did not save it we have to set it also as prototype
   */
  private void copyProcessXmlToPrototypeField() {
    ZField net = completeEnv.getProcessZObject().getField();
    // Copies only for process ZClasses and only when XML access exists.
    if (net.getZClass().isProcessZClass()) {
      ElementInfoAccess info = net.getXMLAccessObject();
      if (info != null) {
        String xml = info.asXmlDocument();
        ZFTextCommand tc = new ZFTextCommand(net.getZClass().getPrototype(), Aspects.XML, xml, completeEnv.getZFacade());
        tc.execute();
      }
    }
  }

  public boolean hasLogWarnings() {
    // False before getMod has run. Warnings logged through the initial environment are never
    // counted.
    if (completeEnv == null) {
      return false;
    }
    return completeEnv.hasLogWarnings();
  }
}
