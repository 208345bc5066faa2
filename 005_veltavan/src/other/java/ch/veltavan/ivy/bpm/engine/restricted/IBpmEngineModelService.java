package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.service.IService;

import java.util.Collection;
import java.util.List;

/**
 * Model provider of the engine.
 */
public interface IBpmEngineModelService extends IService {

  /**
   * Returns the ProcessElement to given {@link PID}
   * @param pid unique process element id
   * @return The {@link IProcessElement}, configured at <code>pid</code>
   */
  IProcessElement getProcessElement(PID pid);

  /**
   * Returns the ProcessElement to given {@link ProcessEntryPath}
   * @param path unique path of the process element e.g.
   * /MyProcess/timer_1
   * @return The {@link IProcessElement}, with the entry path <code>path</code>
   */
  IProcessElement getProcessElement(ProcessEntryPath path);

  /**
   * Returns the input of the call start with the given {@link PID}
   * @param pid unique process element id
   */
  ProcessElementInput getCallStartInput(PID pid);

  /**
   * Returns the number of top level processes.
   *
   * @return number of top level processes
   */
  int getTopLevelProcessCount();

  /**
   * The collection of top level processes.
   *
   * @return found top level processes
   */
  Collection<ITopLevelProcess> getProcesses();

  /**
   * Searches for process elements which match the given filter.
   *
   *
   * @param filter the filter which is used to search for process elements
   *
   * @return found process elements
   */
  List<IProcessElement> searchMatchingProcessElements(IProcessElementFilter filter);
}
