/*
 * Lists the JSF converters a project can reference: a fixed set of built-in entries followed by
 * those declared in the project's configuration, read through the JavaIndex. Each call to all
 * rebuilds the project part, so later changes in the index show up without caching.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation;

import ch.veltavan.ivy.dialog.jsf.config.internal.JsfProjectConfiguration;
import ch.veltavan.ivy.java.config.index.JavaIndex;

import jakarta.faces.convert.BigDecimalConverter;
import jakarta.faces.convert.BigIntegerConverter;
import jakarta.faces.convert.BooleanConverter;
import jakarta.faces.convert.ByteConverter;
import jakarta.faces.convert.CharacterConverter;
import jakarta.faces.convert.DateTimeConverter;
import jakarta.faces.convert.DoubleConverter;
import jakarta.faces.convert.EnumConverter;
import jakarta.faces.convert.FloatConverter;
import jakarta.faces.convert.IntegerConverter;
import jakarta.faces.convert.LongConverter;
import jakarta.faces.convert.NumberConverter;
import jakarta.faces.convert.ShortConverter;

import java.util.ArrayList;
import java.util.List;

public class JsfConverterRepository implements Repository<JsfConverter> {

  /**
   * Built-in converters, each made with the two-argument constructor, so all are
   * ApplicationScoped, managed and therefore CDI ready; names are the converter ids matched by
   * findByName, types are class names.
   */
  private static final List<JsfConverter> STANDARD_CONVERTERS =
          List.of(new JsfConverter("jakarta.faces.BigDecimal", BigDecimalConverter.class.getName()),
                  new JsfConverter("jakarta.faces.BigInteger", BigIntegerConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Boolean", BooleanConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Byte", ByteConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Character", CharacterConverter.class.getName()),
                  new JsfConverter("jakarta.faces.DateTime", DateTimeConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Double", DoubleConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Enum", EnumConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Float", FloatConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Integer", IntegerConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Long", LongConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Number", NumberConverter.class.getName()),
                  new JsfConverter("jakarta.faces.Short", ShortConverter.class.getName()),
                  new JsfConverter("ivy.ListItem", "ch.veltavan.ivy.jsf.primefaces.converter.IvyListItemConverter"),
                  new JsfConverter("org.primefaces.extensions.converter.JsonConverter",
                         "org.primefaces.extensions.converter.JsonConverter"),
                  new JsfConverter("org.ocpsoft.PrettyTimeConverter",
                          "ch.veltavan.ivy.jsf.primefaces.converter.PrettyTimeConverter"),
                  new JsfConverter("primefaces.SanitizingConverter",
                          "org.primefaces.extensions.converter.SanitizingConverter")
          );
  /**
   * Source for the project configuration, handed to a new JsfProjectConfiguration on every call to
   * all.
   */
  private final JavaIndex javaIndex;

  public JsfConverterRepository(JavaIndex javaIndex) {
    this.javaIndex = javaIndex;
  }

  /**
   * Equivalent to the constructor; creates a repository for one index.
   */
  public static JsfConverterRepository forIndex(JavaIndex javaIndex) {
    return new JsfConverterRepository(javaIndex);
  }

  @Override
  public List<JsfConverter> all() {
    // Standard entries come first, project ones after; an id declared both ways appears twice, as
    // nothing removes duplicates.
    var converters = new ArrayList<JsfConverter>(STANDARD_CONVERTERS);
    converters.addAll(getProjectConverters());
    // Returns an unmodifiable copy, so callers cannot change the list they get.
    return List.copyOf(converters);
  }

  private List<JsfConverter> getProjectConverters() {
    // A new configuration object is built per call; each declared converter is mapped to its id,
    // class, scope and managed flag, which decide isCdiReady.
    var config = new JsfProjectConfiguration(javaIndex);
    return config.declaredFacesConverters()
            .map(c -> new JsfConverter(c.getConverterId(), c.getConverterClass(), c.getScope(), c.isManaged()))
            .toList();
  }
}
