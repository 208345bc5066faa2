/*
 * Contract for validating one data class into a result, plus the location names and path attribute
 * that point messages at class-level parts. instance() builds a new implementation on every call.
 */
package ch.veltavan.ivy.scripting.dataclass.validation;

import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.validation.impl.DataClassValidatorImpl;

import org.eclipse.core.runtime.SubMonitor;

public interface DataClassValidator {

  /**
   * path of a class level warning
   */
  String CLASS_LEVEL_PATH = "#class";

  String LOCATION_NS = "NAMESPACE";
  String LOCATION_ANNOTATION = "ANNOTATION";
  String PATH_ATTRIBUTE = "path";

  void validate(IDataClass dataClass, IvyValidationResult result, SubMonitor progress);

  static DataClassValidator instance() {
    return new DataClassValidatorImpl();
  }

}
