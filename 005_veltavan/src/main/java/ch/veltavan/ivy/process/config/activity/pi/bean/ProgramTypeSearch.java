/*
 * Lists the class names that can serve as a bean for a given program interface, merging classes
 * found in project scopes with the bundled core beans. Core results live in a static map keyed by
 * interface name. Project results live in one ProjectCache per class loader, which removes that
 * loader's entry from the weakly keyed map when the event bus announces the loader deprecated, so
 * the next search queries the index again. Results pass through a blacklist of excluded names and
 * are returned as distinct package and simple name pairs.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.config.index.lookup.JavaIndexLookup;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.engio.mbassy.listener.Handler;

public class ProgramTypeSearch
{
  public static record JavaType(String pkg, String simple)
  {
    private static final char DOT = '.';

    public static JavaType of(String typeName)
    {
      // Splits at the last dot: "a.b.C" gives pkg "a.b" and simple "C", while "C" without a dot
      // gives an empty package.
      var separator = typeName.lastIndexOf(DOT);
      if (separator == -1)
        return new JavaType("",typeName);
      return new JavaType(typeName.substring(0, separator), typeName.substring(separator+1));
    }

    public String qualified()
    {
      var fqn = new StringBuilder(pkg);
      // Skips the dot for an empty package, so qualified() reverses of: a.b.C round-trips and C
      // stays C.
      if (fqn.length() > 0)
      {
        fqn.append(DOT);
      }
      fqn.append(simple);
      return fqn.toString();
    }
  }
  private static final Map<String, List<String>> GLOBAL = new ConcurrentHashMap<>();
  private static final Map<ClassLoader, ProjectCache> LOCAL = new WeakHashMap<>();

  private static final Set<String> BLACKLIST = Set.of(
      "ch.veltavan.ivy.rule.process.element.RuleCallActivity",
      "com.axonivy.ivy.process.element.blockchain.EthereumActivity",
      "ch.veltavan.ivy.process.extension.impl.AbstractUserProcessExtension",
      "ch.veltavan.ivy.process.eventstart.AbstractProcessStartEventBean",
      "ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanHolder",
      "ch.veltavan.ivy.process.intermediateevent.AbstractProcessIntermediateEventBean",
      "ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanHolder",
      ProgramExecutor.class.getName(),
      "ch.veltavan.ivy.bpm.exec.internal.activity.program.classic.NullProcessExtension"
  );

  static
  {
    // Pre-seeds the activity interface, whose name equals JavaBeanConfigurator.PI.ACTIVITY, with
    // the same list ivyCoreTypes would return for it.
    GLOBAL.put(ProgramExecutor.class.getName(), List.of("ch.veltavan.ivy.process.extension.beans.Wait"));
  }

  private final ProjectModel project;

  /**
   * This possibly expensive lookup will walk through a dependency graph if
   * necessary.
   *
   * @param interfaceType to search in projects
   * @return list of Java programs that could be implemented in a 'program start' element
   */
  public List<JavaType> findImplementationsDeep(String interfaceType)
  {
    var globals = findGlobal(interfaceType);
    var inProjects = currentAndRequired(project).flatMap(scope -> findInProject(scope, interfaceType).stream());
    return toJavaType(Stream.concat(inProjects, globals.stream()));
  }

  private static Stream<ProjectModel> currentAndRequired(ProjectModel project)
  {
    // The current project comes first, followed by every project it requires, so its own classes
    // lead the result.
    var deps = Project.of(project).allRequiredProjects().map(Project::model);
    return Stream.concat(Stream.of(project), deps);
  }

  /**
   * This fast lookup stays inside the current project scope
   *
   * @param interfaceType to search in the current project
   * @return list of Java programs that could be implemented in a 'program start' element
   */
  public List<JavaType> findImplementations(String interfaceType)
  {
    var globals = findGlobal(interfaceType);
    var locals = findInProject(project, interfaceType);
    return toJavaType(Stream.concat(locals.stream(), globals.stream()));
  }

  private static List<JavaType> toJavaType(Stream<String> type)
  {
    return type
        .filter(Predicate.not(BLACKLIST::contains))
        .map(JavaType::of)
        .distinct()
        .toList();
  }

  private List<String> findGlobal(String interfaceType)
  {
    return GLOBAL.computeIfAbsent(interfaceType, IvyCoreProgramBeans::ivyCoreTypes);
  }

  private List<String> findInProject(ProjectModel scope, String interfaceType)
  {
    var loader = JavaRuntime.of(scope).getClassLoader();
    // Caches are keyed by the scope's class loader, so a project with a new loader gets a fresh
    // cache, and the weak keys let an unused loader be collected.
    var projectCache = LOCAL.computeIfAbsent(loader, classLoader -> new ProjectCache());
    return projectCache.computeIfAbsent(interfaceType, type -> JavaIndexLookup.create()
      .projectModel(scope)
      .implementingType(interfaceType)
      .build()
      .get());
  }

  public ProgramTypeSearch(ProjectModel project)
  {
    this.project = project;
  }

  private static class ProjectCache
  {
    private final Map<String, List<String>> cache = new HashMap<>();

    public ProjectCache()
    {
      EventBus.instance().subscribe(this);
    }

    public List<String> computeIfAbsent(String interfaceType, Function<String, List<String>> create)
    {
      return cache.computeIfAbsent(interfaceType, create);
    }

    @Handler
    public void loaderGone(ClassLoaderDeprecationEvent evt)
    {
      LOCAL.remove(evt.deprecatedClassLoader());
    }
  }
}
