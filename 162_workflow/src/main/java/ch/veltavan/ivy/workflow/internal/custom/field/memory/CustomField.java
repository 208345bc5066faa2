/*
 * In-memory custom field that holds one value of type T in a plain field, where null means the
 * field is absent. The static create picks a subclass for each CustomFieldType from an EnumMap of
 * constructor lambdas. get, set, compareAndSet and delete all act on that one value. The timestamp
 * subclass converts every incoming Date before it is stored or compared. meta() does not cache
 * anything: each call asks the IMetaProvider for the field's configuration by name.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.memory;

import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldUtil;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

class CustomField<T> implements ICustomField<T> {


  /**
   * Runs both set and compareAndSet through CustomFieldUtil.convertDateToTimestamp, so stored
   * values and compared values always have the same converted form.
   */
  private static final class CustomTimestampField extends CustomField<Date>
          implements ICustomTimestampField {

    private CustomTimestampField(String name, CustomFieldType type, IMetaProvider metaProvider) {
      super(name, type, metaProvider);
    }

    @Override
    public Date getOrDefault(Date defaultValue) {
      return super.getOrDefault(defaultValue);
    }

    @Override
    public void set(Date value) {
      super.set(CustomFieldUtil.convertDateToTimestamp(value));
    }

    @Override
    public boolean compareAndSet(Date expect, Date update) {
      // Both arguments go through the conversion that set applies. This way expect is matched
      // against the value in the form set stored it, and not against a raw Date.
      return super.compareAndSet(CustomFieldUtil.convertDateToTimestamp(expect),
              CustomFieldUtil.convertDateToTimestamp(update));
    }
  }

  private static final class CustomStringField extends CustomField<String>
          implements ICustomStringField {

    private CustomStringField(String name, CustomFieldType type, IMetaProvider metaProvider) {
      super(name, type, metaProvider);
    }
  }

  private static final class CustomNumberField extends CustomField<Number>
          implements ICustomNumberField {

    private CustomNumberField(String name, CustomFieldType type, IMetaProvider metaProvider) {
      super(name, type, metaProvider);
    }
  }

  /**
   * Factory signature that the CONSTRUCTORS lambdas implement, one per field type.
   */
  interface Constructor {

    CustomField<?> create(String propertyName, CustomFieldType type, IMetaProvider metaProvider);
  }

  /**
   * STRING and TEXT share CustomStringField but keep their own type value. For a type with no
   * entry, get returns null and create fails with a NullPointerException.
   */
  private static final Map<CustomFieldType, Constructor> CONSTRUCTORS =
          new EnumMap<>(CustomFieldType.class);

  static {
    CONSTRUCTORS.put(CustomFieldType.STRING, (n, t, m) -> new CustomStringField(n, t, m));
    CONSTRUCTORS.put(CustomFieldType.TEXT, (n, t, m) -> new CustomStringField(n, t, m));
    CONSTRUCTORS.put(CustomFieldType.NUMBER, (n, t, m) -> new CustomNumberField(n, t, m));
    CONSTRUCTORS.put(CustomFieldType.TIMESTAMP, (n, t, m) -> new CustomTimestampField(n, t, m));
  }

  private final String name;
  private final CustomFieldType type;
  private final IMetaProvider metaProvider;
  /**
   * Null means absent; isPresent, get and delete all depend on this.
   */
  private T value;

  CustomField(String name, CustomFieldType type, IMetaProvider metaProvider) {
    this.name = name;
    this.type = type;
    this.metaProvider = metaProvider;
  }

  /**
   * For example, create("x", TEXT, p) returns a CustomStringField whose type() is TEXT.
   */
  public static CustomField<?> create(String name, CustomFieldType type,
          IMetaProvider metaProvider) {
    return CONSTRUCTORS.get(type).create(name, type, metaProvider);
  }

  @Override
  public Optional<T> get() {
    return Optional.ofNullable(value);
  }

  @Override
  public T getOrNull() {
    return value;
  }

  @Override
  public T getOrDefault(T defaultValue) {
    return get().orElse(defaultValue);
  }

  @Override
  public boolean isPresent() {
    if (value != null) {
      return true;
    }
    return false;
  }

  @Override
  public void set(T value) {
    this.value = value;
  }

  /**
   * Compares with Objects.equals, so a null expect succeeds only when no value is set. For
   * example, with value 5, compareAndSet(5, 7) returns true and the value becomes 7, while
   * compareAndSet(6, 7) returns false and leaves the value unchanged.
   */
  @Override
  public boolean compareAndSet(T expect, T update) {
    if (Objects.equals(value, expect)) {
      value = update;
      return true;
    }
    return false;
  }

  @Override
  public void delete() {
    this.value = null;
  }

  @Override
  public String name() {
    return this.name;
  }

  @Override
  public CustomFieldType type() {
    return this.type;
  }

  /**
   * Looks up the configuration on every call; an empty Optional from the provider is passed on as
   * is to CustomFieldMeta.create.
   */
  @Override
  public ICustomFieldMeta meta() {
    Optional<ICustomFieldMeta> config = metaProvider.meta(name);
    return CustomFieldMeta.create(name, type, config);
  }
}
