/*
 * Supplies the fixed set of EL functions that every page can call, for building an EL validation
 * context. There are eleven PrimeFaces functions and sixteen JSTL functions, each with a return
 * type, named parameters and a short description. get joins the two catalogs. Each catalog asks
 * the TypeRepository for the basic types it needs and builds its entries through a
 * namespace-specific helper. Both helpers lead into one ElFunction factory, so namespace and
 * documentation wrapping are set in one place.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.context.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElFunction;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;

import java.util.ArrayList;
import java.util.List;

public class GlobalFunctionsSupplier implements ElContextBuilder.FunctionsSupplier {

  /**
   * Source of every ElType used in the signatures; it is queried again on each get call, so the
   * functions built carry whatever types the repository returns at that moment.
   */
  private final TypeRepository types;

  public GlobalFunctionsSupplier(TypeRepository types) {
    this.types = types;
  }

  @Override
  public List<ElFunction> get() {
    var functions = new ArrayList<>(primefaces());
    functions.addAll(jstl());
    return functions;
  }

  /**
   * Builds the JSTL signatures. Each type is fetched once into a local, so all entries share the
   * same ElType references. The array type for split and join is derived from the string type, so
   * the result type of split matches the first parameter type of join.
   */
  private List<ElFunction> jstl() {
    var string = types.string();
    var _int = types._int();
    var _boolean = types._boolean();
    var stringArray = string.array();
    return List.of(
            jstlFunction("length", _int, List.of(param("input", types.object())),
                    "Returns the number of items in a collection, or the number of characters in a string."),
            jstlFunction("toLowerCase", string, List.of(param("string", string)),
                    "Converts all of the characters of a string to lower case."),
            jstlFunction("toUpperCase", string, List.of(param("string", string)),
                    "Converts all of the characters of a string to upper case."),
            jstlFunction("substring", string, List.of(param("string", string), param("beginIndex", _int), param("endIndex", _int)),
                    "Returns a subset of a string."),
            jstlFunction("substringAfter", string, List.of(param("string", string), param("substring", string)),
                    "Returns a subset of a string following a specific substring."),
            jstlFunction("substringBefore", string, List.of(param("string", string), param("substring", string)),
                    "Returns a subset of a string before a specific substring."),
            jstlFunction("trim", string, List.of(param("string", string)),
                    "Removes white space from both ends of a string."),
            jstlFunction("replace", string,
                    List.of(param("inputString", string), param("beforeSubstring", string), param("afterSubstring", string)),
                    "Returns a string resulting from replacing in an input string all occurrences of a \"before\" substring into an \"after\" substring."),
            jstlFunction("indexOf", _int, List.of(param("name", string), param("searchString", string)),
                    "Returns the index within a string of the first occurrence of a specified substring."),
            jstlFunction("startsWith", _boolean, List.of(param("string", string), param("prefix", string)),
                    "Tests if a string starts with the specified prefix."),
            jstlFunction("endsWith", _boolean, List.of(param("string", string), param("prefix", string)),
                    "Tests if a string ends with the specified suffix."),
            jstlFunction("contains", _boolean, List.of(param("string", string), param("substring", string)),
                    "Tests if a string contains the specified substring."),
            jstlFunction("containsIgnoreCase", _boolean, List.of(param("string", string), param("substring", string)),
                    "Tests if a string contains the specified substring in a case insensitive way."),
            jstlFunction("split", stringArray, List.of(param("string", string), param("delimiters", string)),
                    "Splits a string into an array of substrings."),
            jstlFunction("join", string, List.of(param("array", stringArray), param("separator", string)),
                    "Joins all elements of an array into a string."),
            jstlFunction("escapeXml", string, List.of(param("string", string)),
                    "Escapes characters that could be interpreted as XML markup."));

  }

  /**
   * Binds a signature to the JSTL functions namespace; every other value passes through unchanged
   * to function.
   */
  private ElFunction jstlFunction(String name, ElType returnType, List<ElType.ElParam> params, String doc) {
    return function(Namespaces.JAVA_STANDARD_TAG_LIBRARY_FUNCTIONS, name, returnType, params, doc);
  }

  /**
   * Builds the PrimeFaces signatures, with component parameters and results typed as the
   * repository's UIComponent type. dynamicColumnValue returns the generic object type, while its
   * AsString variant returns string. language gets an empty parameter list, so it is declared as a
   * zero-argument function.
   */
  private List<ElFunction> primefaces() {
    var string = types.string();
    var _boolean = types._boolean();
    var uiComponent = types.uiComponent();
    var object = types.object();
    return List.of(
            pfFunction("resolveClientId", string,
                    List.of(param("expression", string), param("source", uiComponent)),
                    "Returns the clientId of the resolved component for the given expression."),
            pfFunction("resolveClientIds", string,
                    List.of(param("expression", string), param("source", uiComponent)),
                    "Returns the clientIds of the resolved components for the given expression."),
            pfFunction("resolveWidgetVar", string,
                    List.of(param("expression", string), param("source", uiComponent)),
                    "Returns the widgetVar of the resolved component for the given expression."),
            pfFunction("closestWidgetVar", string, List.of(param("source", uiComponent)),
                    "Returns the widgetVar of the closest parent widget of the given component."),
            pfFunction("resolveComponent", uiComponent, List.of(param("expression", string), param("source", uiComponent)),
                    "Returns the resolved UIComponent for the given expression."),
            pfFunction("resolveFirstComponentWithId", uiComponent,
                    List.of(param("id", string), param("source", uiComponent)),
                    "Returns the first UIComponent with the same id (not clientId!) as the requested id. This method ignores any algorithm or NamingContainers."),
            pfFunction("escapeJavaScriptVarName", string, List.of(param("str", string)),
                    "Escapes a string for a JS var name (e.g. ':' in a clientId). This is useful if you need to use a clientId in the name of a p:remoteCommand."),
            pfFunction("language", string, List.of(),
                    "Gets the current ISO 639-1 Language Code from current Locale so 'pt_BR' becomes 'pt'."),
            pfFunction("dynamicColumnValue", object, List.of(param("component", uiComponent)),
                    "Gets the value of the current column. This is only required when p:columns and field is used with a nested expression like user.name."),
            pfFunction("dynamicColumnValueAsString", string, List.of(param("component", uiComponent)),
                    "Gets the value of the current column converted to string. This is only required when p:columns and field is used with a nested expression like user.name."),
            pfFunction("shouldRenderFacet", _boolean, List.of(param("component", uiComponent)),
                    "Returns true when facet and one of the first level children is rendered."));
  }

  /**
   * Same as jstlFunction, but binds the signature to the PrimeFaces namespace.
   */
  private ElFunction pfFunction(String name, ElType returnType, List<ElType.ElParam> params, String doc) {
    return function(Namespaces.PRIMEFACES, name, returnType, params, doc);
  }

  /**
   * Single construction point for every function in this supplier. The plain description text is
   * wrapped in Markdown. For all entries alike, the constructor's second argument is null and its
   * boolean flag is false.
   */
  private ElFunction function(Namespaces namespace, String name, ElType returnType, List<ElType.ElParam> params, String doc) {
    return new ElFunction(namespace, null, name, returnType, params, false, new Markdown(doc));
  }

  /**
   * Static because it needs no repository access. Callers pass parameters through List.of, which
   * keeps them in the order written.
   */
  private static ElType.ElParam param(String name, ElType type) {
    return new ElType.ElParam(name, type);
  }

}
