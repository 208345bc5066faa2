package ch.veltavan.ivy.bpm.exec.restricted.scripting;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import jakarta.inject.Inject;

@SuppressWarnings("restriction")
public class ProcessDataCreator {

  @Inject
  private IIvyScriptClassRepository classRepository;

  /**
   * Creates a new instance of the given process data type
   *
   * @param processDataType the process data type (qualifed name)
   * @return new process data instance
   * @throws BpmSystemError if the process data type was not found or could not be instantiated.
   */
  public Object createProcessData(String processDataType) {
    // A null lookup means the type name is unknown. It is reported as a BpmSystemError carrying
    // the name as an attribute.
    IIvyClass<?> ivyClass = classRepository.getIvyClassForName(processDataType);
    if (ivyClass == null) {
      throw BpmSystemErrorBuilder
              .create()
              .withMessage("Process data type ''{0}'' not found")
              .withAttribute("processDataType", processDataType)
              .build();
    }
    try {
      return ivyClass.newInstance();
    } catch (IvyScriptInitializationException ex) {
      // Instantiation failures are wrapped the same way, with the original exception kept as
      // cause.
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }
}
