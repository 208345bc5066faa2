/*
 * Turns declared variable types into legacy type names. Each type's raw name is resolved to an ivy
 * class through the script class repository, and that class's data-class field type name is
 * returned. List types are rebuilt with their element class so that the name reflects the member
 * type.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.impl.JavaListClass;
import ch.veltavan.ivy.scripting.types.impl.ListClass;

import java.util.List;
import java.util.stream.Collectors;

public final class LegacyTypeResolver
{
  private final IIvyScriptClassRepository repo;
  
  public LegacyTypeResolver(IIvyScriptClassRepository repo)
  {
    API.checkParameterNotNull(repo, "repo");
    this.repo = repo;
  }

  public String getLegacyType(VariableDesc var)
  {
    API.checkParameterNotNull(var, "var");
    QualifiedType type = var.getType();
    return toLegacyName(type);
  }
  
  /**
   * Returns null when the repository knows no class for the raw type.
   */
  public String toLegacyName(QualifiedType type)
  {
    IIvyClass<?> clazz = toIvyClass(type);
    if (clazz == null)
    {
      return null;
    }
    return clazz.getDataClassFieldTypeName();
  }
  
  private IIvyClass<?> toIvyClass(QualifiedType type)
  {
    String fqType = type.getRawType();
    IIvyClass<?> clazz = repo.getIvyClassForName(fqType);
    // Java list classes are replaced by a list class that carries the resolved member type; other
    // classes are returned as found.
    if (clazz instanceof IJavaListClass)
    {
      return toListWithMember(type, clazz);
    }
    return clazz;
  }

  private IIvyClass<?> toListWithMember(QualifiedType type, IIvyClass<?> clazz)
  {
    // Only the first type parameter is used, and it is resolved recursively so nested lists keep
    // their inner types. A list type must carry at least one parameter.
    IIvyClass<?> memberClass = toIvyClass(type.getParameters().get(0));
    if (clazz instanceof IListClass)
    {
      return new ListClass<>(memberClass, repo);
    }
    return new JavaListClass(clazz.getJavaClass(), memberClass, repo);
  }
  
  public List<String> getLegacyTypes(List<VariableDesc> vars)
  {
    // Keeps input order; unresolved types appear as null entries.
    return vars.stream().map(this::getLegacyType).collect(Collectors.toList());
  }
}
