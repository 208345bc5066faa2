package ch.veltavan.ivy.business.data.store.search;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Select the field you want to filter on or create a sub filter.
 * 
 */
@PublicAPI
public interface FieldOrSubFilter<T> {

  /**
   * Create a filter on a text field.
   * 
   * @param path the text field path to select
   * @return field operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  TextFieldOperation<T> textField(String path);

  /**
   * Create a filter on a date time field.
   * 
   * @param path the date time field path to select
   * @return date time field operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  DateTimeFieldOperation<T> dateTimeField(String path);

  /**
   * Create a filter on a number field.
   * 
   * @param path the number field path to select
   * @return number field operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  NumberFieldOperation<T> numberField(String path);

  /**
   * Create a filter on a boolean field.
   * 
   * @param path the boolean field path to select
   * @return boolean field operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  BooleanFieldOperation<T> booleanField(String path);

  /**
   * Create a multi text fields filter on all text fields
   * 
   * @return text fields operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  TextFieldOperation<T> allFields();

  /**
   * Create a multi text fields filter on the provided text fields
   * 
   * @param path the paths of the text fields to search in
   * @return text fields operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  TextFieldsOperation<T> textFields(String... path);

  /**
   * Create a sub filter.
   * 
   * @param filter the sub filter
   * @return sub filter operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  Filter<T> filter(Filter<T> filter);

  /**
   * Negate operation. Negate all following operations. Can only be used before field (or all-field),
   * therefore cannot be chained.
   *
   * @return a negated field operation
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  FieldOrSubFilter<T> not();
}
