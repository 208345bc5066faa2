package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.process.model.value.PID;

import java.net.URI;
import java.util.Set;

@PublicAPI
public interface IWebServiceProcess {

  /**
   * @return always -1
   * @deprecated this method returns -1 and is misleading
   */
  @PublicAPI
  @Deprecated(since = "13.1.0", forRemoval = true)
  default long getId() {
    // Every implementation returns the same constant unless it overrides this. Identify a web
    // service process by getProcessIdentifier or pid instead.
    return -1;
  }

  /**
   * Returns an identifier that does not change as the name of an process element as the process
   * element element itself changes.
   *
   * @return the identifier of the process start
   */
  @PublicAPI
  String getProcessIdentifier();

  /**
   * The technical process identifier, which is stable in between all process versions.
   *
   * @return the stable process element ID (PID)
   */
  PID pid();

  @PublicAPI
  String getName();

  @PublicAPI
  String getDescription();

  @PublicAPI
  String getWebServiceImplementationClassName();

  @PublicAPI
  Set<IWebServiceProcessStartElement> getWebServiceProcessStartElements();

  /**
   * Looks up a single start element by name among those returned by
   * getWebServiceProcessStartElements.
   */
  @PublicAPI
  IWebServiceProcessStartElement findWebServiceProcessStartElement(String name);

  @PublicAPI
  IWorkflowProcessModelVersion getProcessModelVersion();

  /**
   * This getter and getWsdlUri are not marked public API, unlike the other getters.
   */
  public WebServiceProcessAuthenticationType getAuthenticationType();

  public URI getWsdlUri();
}
