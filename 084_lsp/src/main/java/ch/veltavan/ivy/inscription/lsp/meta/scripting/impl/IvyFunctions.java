/*
 * Builds, by reflection, a tree of PublicType descriptions rooted at a single ivy field. loadVar
 * registers the Ivy class and the ivy member variables, then runs a fixed number of load passes.
 * Each pass fills in the functions of every registered type still lacking them, and return types
 * found on the way are registered for the next pass. A CircuitBreaker then replaces any return
 * type that repeats along its own path with a childless copy. The finished tree is kept in a
 * static field guarded by the class lock.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting.impl;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.PublicType;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.PublicType.Function;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.PublicType.Parameter;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProviders;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class IvyFunctions {

  /**
   * use a depth is required as the {@link PublicType} does only load
   * eager to a certain level. this is required to avoid circuits.
   * <p>
   * e.g. {@code var parts = StringUtils.split(ivy.html.raw()).toArray(new String[]... }
   * <p>
   * must set "toArray" only as function to String[]
   */
  private static final int LOAD_CHILD_ITERATIONS = 4;

  /**
   * types that must not expand into its "parent"
   */
  private static final Set<String> BLACKLIST_TYPES = Set.of(
      "ch.veltavan.ivy.business.data.store.search.Query"
  );

  /**
   * types that are allowed even if they are not in the ch.ivy scope
   */
  private static final Set<String> WHITELIST_TYPES = Set.of(
      Logger.class.getName()
  );

  /**
   * Matched on name only, so every overload of these methods is dropped.
   */
  private static final Set<String> BLACKLIST_FUNCTS = Set.of(
      "hashCode", "equals", "toString", "clone", "deepClone", "compareTo"
  );


  /**
   * Each class reached through initialized, mapped to its one shared PublicType; this is per
   * instance, so each IvyFunctions builds its own tree.
   */
  private final Map<Class<?>, PublicType> resolved = new HashMap<>();

  private static Function CACHED_IVY_VAR;

  public Function cached() {
    synchronized (IvyFunctions.class) {
      if (CACHED_IVY_VAR == null) {
        CACHED_IVY_VAR = loadVar();
      }
      return CACHED_IVY_VAR;
    }
  }

  public Function loadVar() {
    PublicType ivyType = initialized(Ivy.class);
    ivyType.setFunctions(ivyRootMembers());
    Function funct = Function.field("ivy", ivyType);
    // In pass one the Ivy class and member types get their functions, in pass two the types they
    // return, and so on; types first reached in the fourth pass keep null functions.
    loadChildren(LOAD_CHILD_ITERATIONS);
    // Must follow loading, since the breaker walks getFunctions(), which the passes fill in.
    new CircuitBreaker().avoidCircuit(funct);
    return funct;
  }

  private List<Function> ivyRootMembers() {
    return IvyMemberVariableProviders.ivyMembers().stream()
        .map(member -> Function.field(member.name(), initialized(member.type())))
        .toList();
  }

  public Set<Class<?>> resolvedTypes() {
    return resolved.keySet();
  }

  private void loadChildren(int levels) {
    for (int i = 0; i < levels; i++) {
      this.load();
    }
  }

  private void load() {
    // Iterates a copy because functionsOf registers new types in resolved during the stream; those
    // wait for the next pass.
    var copy = new HashMap<Class<?>, PublicType>(resolved);
    copy.entrySet().stream()
      .filter(et -> et.getValue().getFunctions() == null)
      .forEach(et -> et.getValue().setFunctions(functionsOf(et.getKey())));
  }

  /**
   * Returns the registered PublicType or creates and registers one, so a class appears as the same
   * instance wherever it is returned.
   */
  private PublicType initialized(Class<?> clazz) {
    var type = resolved.get(clazz);
    if (type != null) {
      return type;
    }
    type = typeOf(clazz);
    resolved.put(clazz, type);
    return type;
  }

  private static PublicType typeOf(Class<?> clazz) {
    var type = new PublicType();
    type.setPackageName(clazz.getPackageName());
    type.setSimpleName(clazz.getSimpleName());
    return type;
  }

  public List<Function> functionsOf(Class<?> clazz) {
    if (clazz == null || Void.class.equals(clazz)) {
      return List.of();
    }
    if (clazz.getAnnotation(PublicAPI.class) == null) {
      return List.of();
    }
    // its a query fluent API - correctly build queries are not relevant here
    // even if the query would be later listable in the functions @see doc.html();
    if (Query.class.isAssignableFrom(clazz)) {
      return List.of();
    }
    if (BLACKLIST_TYPES.contains(clazz.getName())) {
      return List.of();
    }
    // Outside this package prefix, only whitelisted classes such as Logger are expanded.
    if (!clazz.getPackageName().startsWith("ch.veltavan.ivy.") && !WHITELIST_TYPES.contains(clazz.getName())) {
      return List.of();
    }
    return Stream.of(clazz.getMethods())
      .filter(m -> m.getDeclaredAnnotation(PublicAPI.class) != null)
      .filter(m -> m.getDeclaredAnnotation(Deprecated.class) == null)
      .map(this::ofMethod)
      // remove certain functions
      .filter(f -> !BLACKLIST_FUNCTS.contains(f.getName()))
      .sorted((f1, f2) -> String.CASE_INSENSITIVE_ORDER.compare(f1.getName(), f2.getName()))
      .toList();
  }

  private Function ofMethod(Method method) {
    return new Function(method.getName(), paramsOf(method), returnTypeOf(method));
  }

  /**
   * Methods with parameters, or returning their declaring class, get an unregistered type that is
   * never loaded, so only parameterless getters of other types expand further.
   */
  private PublicType returnTypeOf(Method method) {
    if (method.getDeclaringClass().equals(method.getReturnType())
        || method.getParameterCount() > 0) {
      /* Break circuit: avoid String#format(): String -> String so do not recurse infinite but show a part */
      return typeOf(method.getReturnType());
    }
    return initialized(method.getReturnType());
  }

  public List<Parameter> paramsOf(Method method) {
    return Stream.of(method.getParameters())
        .map(p -> new Parameter(
            p.getName(),
            nameOf(p.getType())))
        .toList();
  }

  /**
   * String[] becomes java.lang.String[]; for String[][] the component's binary name is used,
   * giving [Ljava.lang.String;[].
   */
  private static String nameOf(Class<?> type) {
    if (type.isArray()) {
      var member = type.getComponentType();
      return member.getName() + "[]";
    }
    return type.getName();
  }

  /**
   * Depth-first walk that keeps the return types on the current path in a stack.
   */
  private static class CircuitBreaker {

    private final Deque<PublicType> stack = new ArrayDeque<>();

    private void avoidCircuit(Function funct) {
      var returns = funct.getReturnType();
      if (isEmpty(returns)) {
        return;
      }
      // This return type is already on the path, so the function gets a copy with only package and
      // simple name, which cuts the cycle.
      if (stack.contains(returns)) {
        // void function(self type);
        var copy = new PublicType();
        copy.setPackageName(returns.getPackageName());
        copy.setSimpleName(returns.getSimpleName());
        funct.setReturnType(copy);
        return;
      }
      stack.push(returns);
      for (var child : returns.getFunctions()) {
        avoidCircuit(child);
      }
      stack.pop();
    }

    /**
     * A null, unloaded or empty function list ends the walk at this node.
     */
    private boolean isEmpty(PublicType ret) {
      if (ret == null || ret.getFunctions() == null || ret.getFunctions().isEmpty()) {
        return true;
      }
      return false;
    }
  }

}
