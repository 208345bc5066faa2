/*
 * Builds the JSON view of a data class for the web IDE endpoints: its names, its identifier within
 * a process model version, its path relative to the project, optionally its fields, and two flags
 * for entity and business case data. Both factories end in the same constructor call. The
 * two-argument one passes false, so its result always carries an empty field list.
 */
package ch.veltavan.ivy.web.ide.rest.dataclass;

import static io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public record DataClassBean(
    @Schema(requiredMode = REQUIRED)
    String name,
    @Schema(requiredMode = REQUIRED)
    String simpleName,
    @Schema(requiredMode = REQUIRED)
    DataClassIdentifier dataClassIdentifier,
    @Schema(requiredMode = REQUIRED)
    String path,
    @Schema(requiredMode = REQUIRED)
    List<DataClassField> fields,
    @Schema(requiredMode = REQUIRED)
    boolean isEntityClass,
    @Schema(requiredMode = REQUIRED)
    boolean isBusinessCaseData)
{
  public static DataClassBean of(IDataClass dataClass, IProcessModelVersion pmv)
  {
    return of(dataClass, pmv, false);
  }

  /**
   * The business case flag is read from the class's annotations. The path comes from its storage
   * as a portable project-relative string, which uses forward slashes.
   */
  public static DataClassBean of(IDataClass dataClass, IProcessModelVersion pmv, Boolean withFields)
  {
    var isBusinessCaseData = dataClass.hasAnnotation(DataClassAnnotation.BUSINESS_CASE_DATA);
    // Fields default to an immutable empty list, so when withFields is false the bean still
    // carries a list rather than null.
    var fields = List.<DataClassField>of();
    if (withFields)
    {
      fields = dataClass.getFields().stream().map(DataClassField::of).toList();
    }
    return new DataClassBean(
            dataClass.getName(),
            dataClass.getSimpleName(),
            DataClassIdentifier.of(dataClass, pmv),
            dataClass.getStorage().getProjectRelativePath().toPortableString(),
            fields,
            dataClass.isEntityClass(),
            isBusinessCaseData);
  }
}
