/*
 * Models a web page activity of a BPMN process. It holds one flow input, the flow outputs named at
 * construction and the process entry paths through which requests come back into the element.
 * Running the page is left to a WebPageElementExecutorAdapter, which is built around the given
 * meta info and handed to the BpmnActivity superclass. The getters return these connector sets and
 * the path list unchanged, so the engine reads the element's wiring from them.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPoints;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ConnectorPointsCreator;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementOutput;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessElementInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IWebPageElementExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Web page activity with a default flow input, the given flow outputs and
 * process entry paths.
 */
public class WebPageElement extends BpmnActivity
{
  /**
   * Built in the field initializer, which runs after the superclass constructor returns and before
   * the constructor body below, so this element is passed in while it is still being set up.
   */
  private ConnectorPoints<ProcessElementInput, InputName> flowInputs = ConnectorPointsCreator.createFlowInput(this);

  private ConnectorPoints<ProcessElementOutput, OutputName> flowOutputs;

  /**
   * The empty list is only a starting value; the constructor replaces it with the caller's list
   * itself, so later changes to that list show through getProcessEntryPaths.
   */
  private List<ProcessEntryPath> entryPaths = new ArrayList<>();

  public <C, E extends IWebPageElementExecutor<C>> WebPageElement(ch.veltavan.ivy.bpm.engine.internal.model.Process process,
          ProcessElementInfo info,
          IBpmnElementMetaInfo<C, E> metaInfo,
          List<OutputName> flowOutputNames,
          List<ProcessEntryPath> entryPaths)
  {
    super(process, info, new WebPageElementExecutorAdapter<>(metaInfo));
    // The outputs depend on a constructor argument, so unlike the single input they cannot be
    // created at the field declaration.
    this.flowOutputs = ConnectorPointsCreator.createFlowOutputs(this, flowOutputNames);
    this.entryPaths = entryPaths;
  }

  @Override
  public ConnectorPoints<ProcessElementInput, InputName> getFlowInputs()
  {
    return flowInputs;
  }

  @Override
  public ConnectorPoints<ProcessElementOutput, OutputName> getFlowOutputs()
  {
    return flowOutputs;
  }

  @Override
  public List<ProcessEntryPath> getProcessEntryPaths()
  {
    return entryPaths;
  }
}
