/*
 * Describes a process element: its identity, type, process and top-level process, named flow
 * inputs and outputs, configuration and error catchers. The connect methods start wiring an
 * outgoing flow through IConnectorService. Guice obtains instances through ProcessElementProvider.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.bpm.engine.internal.di.ProcessElementContext;
import ch.veltavan.ivy.bpm.engine.internal.di.ProcessElementProvider;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElementComparators;
import ch.veltavan.ivy.bpm.engine.restricted.model.service.FormatService;
import ch.veltavan.ivy.process.model.value.PID;

import com.google.inject.ProvidedBy;

import java.util.Comparator;
import java.util.List;

@ProvidedBy(ProcessElementProvider.class)
public interface IProcessElement {
  /**
   * Compares by name and then by id.
   */  
  Comparator<IProcessElement> NAME_THEN_ID_COMPARATOR = ProcessElementComparators.NAME_THEN_ID;

  PID getId();

  String getName();

  String getType();

  IProcess getProcess();

  ITopLevelProcess getTopLevelProcess();

  List<OutputName> getFlowOutputNames();

  List<InputName> getFlowInputNames();

  FormatService format();

  IConnectorService connect(OutputName fromOutputName);

  IConnectorService connect();

  Object getConfig();

  void addErrorCatcher(ErrorCatcher errormapping);

  String toDisplayString();

  /**
   * Returns the element bound to the current execution context, as held by ProcessElementContext.
   */
  static IProcessElement current() {
    return ProcessElementContext.current();
  }

}
