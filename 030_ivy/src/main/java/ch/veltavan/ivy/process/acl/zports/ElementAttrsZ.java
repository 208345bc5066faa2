/*
 * Adapts a ZField to the ElementAttrs key-value interface. Reads go through a ZTextPortReader on
 * the field, and writes go through a ZTextPortWriter that gets a fresh facade from the supplier on
 * each write.
 */
package ch.veltavan.ivy.process.acl.zports;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.store.ElementAttrs;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Reads/writes attributes of an {@link ZField} 
 */
public class ElementAttrsZ implements ElementAttrs
{

  private final ZField field;
  private final Supplier<ZFacade> facade;

  /**
   * Creates new ElementAttrsZ
   * @param field the field to read/write from
   * @param facade the facade to be used for writing actions. Will be ignored for reading
   */
  public ElementAttrsZ(ZField field, Supplier<ZFacade> facade)
  {
    this.field = field;
    this.facade = facade;
  }

  @Override
  public void put(String name, Object value)
  {
    // A null value passes this check and is handed to the writer as null.
    if(!(value instanceof String) && value != null) {
      throw new IllegalArgumentException("ZFields can only hold String values, but got "+value);
    }
    new ZTextPortWriter(facade.get(), field).setAspect(name, (String)value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void putAll(Map<String, Object> entries)
  {
    // Non-String values, nulls included, are dropped silently here instead of raising the
    // exception that put throws.
    var texts = entries.entrySet().stream()
            .filter(e -> e.getValue() instanceof String)
            .map(e -> Map.entry(e.getKey(), (String)e.getValue()))
            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
    
    new ZTextPortWriter(facade.get(), field).setPortInscriptions(texts);
  }

  @Override
  public Optional<String> get(String name)
  {
    // Blank text, such as an unset port, reads as empty, so get never returns a blank string.
    return Optional.ofNullable(new ZTextPortReader(field).findAspect(name)).filter(val -> !val.isBlank());
  }

  @Override
  public <T> Optional<T> getObj(String name, Class<T> type)
  {
    // Stored values are strings, so only a type that a String is an instance of, such as String or
    // Object, can yield a value.
    return get(name).filter(type::isInstance).map(type::cast);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> asMap()
  {
    return (Map)new ZTextPortReader(field).getInscribedTextPorts();
  }

}
