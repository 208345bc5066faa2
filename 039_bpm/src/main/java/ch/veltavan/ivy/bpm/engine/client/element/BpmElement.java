package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.internal.element.BpmElementImpl;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * Represents a BPM element in the process model.
 */
@PublicAPI
public interface BpmElement
{
  /**
   * Resolves an element by its PID.<br>
   * <strong>PID:</strong> PID of the element.<br>
   * <strong>Purpose:</strong> This can be used to resolve elements that could be inside of an export pmv. 
   * @param pid is the PID of the element.
   * @return BpmElement representing the given PID.
  */
  @PublicAPI
  static BpmElement pid(PID pid)
  {
    // A null PID fails here with the parameter name "pid" in the message, before the
    // implementation is reached.
    API.checkParameterNotNull(pid, "pid");
    return BpmElementImpl.pid(pid);
  }

  /**
   * Resolves an element by its PID
   * @param pid is the PID of the element.
   * @return BpmElement representing the given PID.
  */
  static BpmElement pid(String pid)
  {
    // This String overload is not marked @PublicAPI, but it applies the same null check as the PID
    // overload.
    API.checkParameterNotNull(pid, "pid");
    return BpmElementImpl.pid(pid);
  }

  /**
   * Resolves an element by its position in a process.
   * @param process representing a specific process model version.
   * @return ElementTypeSelector for choosing an element inside the given process.
   */
  @PublicAPI
  static ElementTypeSelector process(BpmProcess process)
  {
    API.checkParameterNotNull(process, "process");
    return BpmElementImpl.process(process);
  }

  /**
   * Resolves an element by its position in a process.
   * @param processName is the name of the current process in the process model.
   * @return ElementTypeSelector for choosing an element inside the given process.
   */
  @PublicAPI
  static ElementTypeSelector processName(String processName)
  {
    API.checkParameterNotNull(processName, "processName");
    // Delegates to process(BpmProcess), so an element found through a process name resolves
    // exactly like one found through an explicitly selected process.
    return process(BpmProcess.name(processName));
  }
}
