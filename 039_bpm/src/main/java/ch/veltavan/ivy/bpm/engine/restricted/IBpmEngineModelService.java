package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.service.restricted.IService;

import java.util.Collection;
import java.util.List;

/**
 * The api which is the service for the ivy bpm engine.
 * Following services are offer:
 * 
 * - hierarchy to model search service - hierarchy to model traversal service
 */
public interface IBpmEngineModelService extends IService {

  /**
   * Gets an element for an entry path.
   *
   * @param entryPath a path which is used to find the element.
   * 
   * @return the element or null if the path can not be resolved
   * @throws IllegalArgumentException
   *           if {@code entryPath} is <code>null</code>
   */
  IProcessElement getProcessElement(ProcessEntryPath entryPath);

  /**
   * Gets an element for a specific PID.
   *
   * @param pid the pid (identifier) of the element.
   * 
   * @return the element or null if the path can not be resolved.
   * @throws IllegalArgumentException
   *           if {@code pid} is <code>null</code>
   */
  IProcessElement getProcessElement(PID pid);

  /**
   * Gets the initial input data mapping informations for a subprocess which is called by another subprocess or
   * start process. This base process contains the call
   * start element. This can return null if the input data mapping information is not available (may old
   * process).
   *
   * @param startElementPID the call start pid
   * @return the start element inputs, may <code>null</code>
   * @throws IllegalArgumentException
   *           if {@code startElementPID} is <code>null</code>
   */
  ProcessElementInput getCallStartInput(PID startElementPID);

  /**
   * Gets the top level process count.
   *
   * @return the top level process count.
   */
  int getTopLevelProcessCount();

  /**
   * Gets the top level processes of the current running application process model version.
   *
   * @return a collection of all top level processes, found in the specified application. The result is never null.
   */
  Collection<ITopLevelProcess> getProcesses();

  /**
   * Searches a matching set of process elements from the hole tree by using the specified filter. Note that this
   * operation can be slow because it will traverse all nodes of the tree.
   *
   * @param filter the filter which should be used. This parameter must not be null.
   * 
   * @return the list of matching process elements (empty list for no match). The result is never null.
   * @throws IllegalArgumentException
   *           if {@code filter} is <code>null</code>
   */
  List<IProcessElement> searchMatchingProcessElements(IProcessElementFilter filter);
}
