/*
 * Static factories that build an element's ConnectorPoints for each connector type. Fixed single
 * points use predefined default names. Numbered sets generate names from a prefix and a 1-based
 * index and pass through createInputs or createOutputs, which pick the empty, singleton or
 * map-backed container by count. Every point created is bound to the given element and starts
 * unconnected.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ConnectorPointName;
import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectorPointsCreator {

  // Embedded In- and Outputs

  public static ConnectorPoints<ProcessElementInput, InputName> createEmbeddedExitInputs(
          ProcessElement processElement, int inputSize) {
    // For inputSize 2 this yields two EMBEDDED inputs, built from the prefix embeddedExit with
    // indexes 1 and 2.
    return createInputs(processElement, createInputNames("embeddedExit", inputSize), ConnectorPointType.EMBEDDED);
  }

  public static ConnectorPoints<ProcessElementInput, InputName> createEmbeddedStartInput(ProcessElement processElement) {
    return create(
            new ProcessElementInput(processElement, InputName.EMBEDDED_START_DEFAULT, ConnectorPointType.EMBEDDED));
  }

  public static ConnectorPoints<ProcessElementOutput, OutputName> createEmbeddedEndOutput(ProcessElement processElement) {
    return create(
            new ProcessElementOutput(processElement, OutputName.EMBEDDED_END_DEFAULT, ConnectorPointType.EMBEDDED));
  }

  public static ConnectorPoints<ProcessElementOutput, OutputName> createEmbeddedEntryOutputs(
          ProcessElement processElement, int inputSize) {
    // The parameter counts outputs despite its name; for example, 3 yields embeddedEntry outputs
    // with indexes 1 to 3.
    return createOutputs(processElement, createOutputNames("embeddedEntry", inputSize), ConnectorPointType.EMBEDDED);
  }

  // Flow In- and Outputs

  public static ConnectorPoints<ProcessElementInput, InputName> createFlowInput(ProcessElement processElement) {
    return create(new ProcessElementInput(processElement, InputName.FLOW_DEFAULT, ConnectorPointType.FLOW));
  }

  public static ConnectorPoints<ProcessElementInput, InputName> createFlowInputs(ProcessElement processElement,
          List<InputName> names) {
    return createInputs(processElement, names, ConnectorPointType.FLOW);
  }

  public static ConnectorPoints<ProcessElementInput, InputName> createFlowInputs(ProcessElement processElement,
          int inputSize) {
    // A size of 0 or less produces no names and therefore the shared empty container.
    return createFlowInputs(processElement, createInputNames("in", inputSize));
  }

  private static ConnectorPoints<ProcessElementInput, InputName> createInputs(ProcessElement processElement,
          List<InputName> names, ConnectorPointType connectorPointType) {
    API.checkParameterNotNull(names, "names");
    // Zero names return the shared empty instance, and no point is built, so processElement is
    // never checked on this path.
    if (names.size() == 0) {
      return ConnectorPoints.empty();
    }
    // A single name is wrapped as a singleton so getDefault works; for example,
    // createFlowInputs(element, 1) gives one point built from prefix in and index 1.
    if (names.size() == 1) {
      return create(new ProcessElementInput(processElement, names.get(0), connectorPointType));
    }
    // Duplicate names collapse because put keeps only the last point for a name, so the result can
    // hold fewer points than the names given.
    Map<InputName, ProcessElementInput> connPoints = new HashMap<>();
    for (InputName name : names) {
      connPoints.put(name, new ProcessElementInput(processElement, name, connectorPointType));
    }
    return ConnectorPoints.createConnectorPoints(connPoints);
  }

  private static List<InputName> createInputNames(String prefix, int size) {
    List<InputName> inputNames = new ArrayList<>();
    // The index runs from 1 to size inclusive; a size of 0 or a negative size leaves the list
    // empty.
    for (int i = 1; i <= size; i++) {
      inputNames.add(new InputName(prefix, i));
    }
    return inputNames;
  }

  public static ConnectorPoints<ProcessElementOutput, OutputName> createFlowOutput(ProcessElement processElement) {
    return create(new ProcessElementOutput(processElement, OutputName.FLOW_DEFAULT, ConnectorPointType.FLOW));
  }

  public static ConnectorPoints<ProcessElementOutput, OutputName> createFlowOutputs(ProcessElement processElement,
          List<OutputName> names) {
    return createOutputs(processElement, names, ConnectorPointType.FLOW);
  }

  public static ConnectorPoints<ProcessElementOutput, OutputName> createFlowOutputs(ProcessElement processElement,
          int outgoingSize) {
    return createFlowOutputs(processElement, createOutputNames("out", outgoingSize));
  }

  private static ConnectorPoints<ProcessElementOutput, OutputName> createOutputs(ProcessElement processElement,
          List<OutputName> names, ConnectorPointType connectionPointType) {
    // Uses the same count-based choice as createInputs: empty, singleton or map-backed.
    if (names.size() == 0) {
      return ConnectorPoints.empty();
    }
    if (names.size() == 1) {
      return create(new ProcessElementOutput(processElement, names.get(0), connectionPointType));
    }
    Map<OutputName, ProcessElementOutput> connPoints = new HashMap<>();
    for (OutputName name : names) {
      connPoints.put(name, new ProcessElementOutput(processElement, name, connectionPointType));
    }
    return ConnectorPoints.createConnectorPoints(connPoints);
  }

  private static List<OutputName> createOutputNames(String prefix, int size) {
    List<OutputName> outputNames = new ArrayList<>();
    // Same 1-based numbering as for inputs; for example, outgoingSize 2 gives out with indexes 1
    // and 2.
    for (int i = 1; i <= size; i++) {
      outputNames.add(new OutputName(prefix, i));
    }
    return outputNames;
  }

  /**
   * Generic helper so each single-point factory infers P and N from the point it passes.
   */
  private static <P extends ConnectorPoint<N>, N extends ConnectorPointName> ConnectorPoints<P, N> create(P connectionPoint) {
    return ConnectorPoints.createSingleConnectorPoint(connectionPoint);
  }

  // Call Start/End

  public static ConnectorPoints<ProcessElementInput, InputName> createCallReturnInput(ProcessElement processElement) {
    return create(new ProcessElementInput(processElement, InputName.CALL_RETURN_DEFAULT, ConnectorPointType.CALL));
  }

  public static ConnectorPoints<ProcessElementInput, InputName> createCallStartInput(ProcessElement processElement) {
    return create(new ProcessElementInput(processElement, InputName.CALL_START_DEFAULT, ConnectorPointType.CALL));
  }

  // Background Start/End

  public static ConnectorPoints<ProcessElementInput, InputName> createBackgroundReturnInput(
          ProcessElement processElement) {
    return create(new ProcessElementInput(processElement, InputName.BACKGROUND_RETURN_DEFAULT,
            ConnectorPointType.BACKGROUND));
  }

  // Error Start/End

  public static ConnectorPoints<ProcessElementInput, InputName> createErrorInput(ProcessElement processElement) {
    return create(new ProcessElementInput(processElement, InputName.ERROR_DEFAULT, ConnectorPointType.ERROR));
  }

}
