package ch.veltavan.ivy.workflow.start;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.start.StartCustomFields;

import java.util.Set;

/**
 * The {@link ICustomFieldMeta} of a Start element of a ProcessModelVersion.
 * <p>
 * Use the {@link IWorkflowProcessModelVersion#getStartElements()} to 
 * ask for a the fields of a {@link IWebStartable}
 * </p>
 * <p> 
 * {@link IWebStartable#customFields()} of a CaseMapStart or persistent
 * web start might <strong>be different</strong> than the Java annotations of the 'real' start. <br>
 * This is because custom fields could have setup different in Java and read
 * from a {@link ch.veltavan.ivy.workflow.note.Note} during start of the web start.
 * </p>
 * <p>
 * Holds a {@link Set} of {@link #names()} and its {@link ICustomFieldMeta} values.
 * The values of the fields could {@link #value(String)} be different than the values 
 * of {@link ch.veltavan.ivy.workflow.custom.field.ICustomFields#getAll()}. Therefore 
 * the values could be different than the {@link #meta(String)}.{@link ICustomFieldMeta#defaultValue()}. <br>
 * </p>
 */
@PublicAPI
public interface IStartCustomFields
{
  /**
   * Shared empty instance from StartCustomFields. An == comparison with it only holds where an
   * implementation returns this very instance and not another empty one, so prefer checking
   * names().isEmpty().
   */
  public static final IStartCustomFields EMPTY = StartCustomFields.EMPTY;

  /**
   * The value of this start field (name)
   * <p> 
   * Regards name of meta {@link ICustomFieldMeta#name()} 
   * and friendly name {@link ICustomFieldMeta#friendlyRequestPath()}.
   * </p>
   * @param name name of field used in @see {@link #meta(String)}.
   * @return value of the field
   */
  @PublicAPI
  public String value(String name);
  
  /**
   * The {@link ICustomFieldMeta} of a field (name)  
   * @param name name of field
   * @return A {@link ICustomFieldMeta}
   */
  @PublicAPI
  public ICustomFieldMeta meta(String name);
  
  /**
   * Available names of fields as a {@link Set}. <br>
   * If you want to use this set for switch (name) { case ....; } please refer the 
   * @ENUM_VALUES_ONLY annotation of the 'name' of the {@link ICustomFieldMeta} 
   * of the Java custom field. It will protect you from typing errors.
   * @return Name key set of {@link ICustomFieldMeta#name()}s.
   */
  @PublicAPI
  public Set<String> names();
}
