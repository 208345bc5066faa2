/*
 * Creates an instance of a process data type looked up by name in the IvyScript class repository.
 * Both an unknown type and a failed instantiation are turned into engine system errors.
 */
package ch.veltavan.ivy.bpm.exec.restricted.scripting;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import jakarta.inject.Inject;

/**
 * Helper to create custom process data objects.
 */
public class ProcessDataCreator {

  @Inject
  private IIvyScriptClassRepository classRepository;

  public Object createProcessData(String processDataType) {
    IIvyClass<?> ivyClass = classRepository.getIvyClassForName(processDataType);
    // A null lookup means no class is registered under that name, and the error carries the name
    // as an attribute.
    if (ivyClass == null) {
      throw BpmSystemErrorBuilder.create()
              .withMessage("Process data type ''{0}'' not found")
              .withAttribute("processDataType", processDataType)
              .build();
    }
    try {
      return ivyClass.newInstance();
    } catch (IvyScriptInitializationException ex) {
      // The initialization failure is kept as the cause of the system error.
      throw BpmSystemErrorBuilder.create().withCause(ex).build();
    }
  }
}
