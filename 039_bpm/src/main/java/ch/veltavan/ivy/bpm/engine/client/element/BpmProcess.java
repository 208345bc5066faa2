package ch.veltavan.ivy.bpm.engine.client.element;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.internal.element.BpmProcessImpl;

/**
 * Represents a BPM process. Can either be selected by id, by name or by path.
 */
@PublicAPI
public interface BpmProcess
{
  /**
   * Selects the process by its name in the Designer process model view.
   * @param name is the name of the process in Designer process model view
   * @return  the current process with the given name
   */
  @PublicAPI
  static BpmProcess name(String name)
  {
    // Only a null name is rejected here; an unknown name is not detected when the process is
    // selected.
    API.checkParameterNotNull(name, "name");
    return BpmProcessImpl.name(name);
  }

  /**
   * Selects a process by its name. The name comes from the process model view.
   * @return StringSelector for choosing a process in the process model view.
   */
  @PublicAPI
  static StringSelector<BpmProcess> name()
  {
    // Takes no argument because the returned selector receives the name later, through one of its
    // comparison methods.
    return BpmProcessImpl.name();
  }

  /**
   * Selects a process by its PID.
   * @param id is the PID of the process.
   * @return the current process with the given id
   */
  @PublicAPI
  static BpmProcess id(String id)
  {
    API.checkParameterNotNull(id, "id");
    return BpmProcessImpl.id(id);
  }

  /**
   * Selects a process by it path. Format: <folder path>/[process name].ivp
   * @param path is the path of the process
   * @return the current process with the given path.
   */
  @PublicAPI
  static BpmProcess path(String path)
  {
    // Only null is rejected; this method does not check the format described in the Javadoc.
    API.checkParameterNotNull(path, "path");
    return BpmProcessImpl.path(path);
  }

  /**
   * Selects an element of a process.
   * @return ElementTypeSelector for selecting an element inside this process
   */
  @PublicAPI
  ElementTypeSelector element();

  /**
   * Selects the element with the given name of a process.
   * @param name The name of the element is the name that is displayed in the Designer.
   * @return BpmElement representing the element with the given name.
   */
  @PublicAPI
  BpmElement elementName(String name);
}
