/*
 * Builds help text for scripting fields, methods and constructors from Javadoc in the Eclipse Java
 * project mapped from an ivy Project. Reflective Methods and Constructors are mapped to JDT
 * IMethods, and JavadocContentAccess2 renders their Javadoc as HTML. A non-empty
 * "elementDescription" in the HelpTextConfiguration always wins over Javadoc. When neither source
 * yields text, NO_DESCRIPTION_FOUND or an error message is returned instead of an exception.
 * Subclasses combine the protected lookups with the name helpers at the end.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.eclipse.util.jdt.EclipseJavaElementUtil;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.ui.text.javadoc.JavadocContentAccess2;

public abstract class AbstractJavadocHelpTextProvider implements IConfigurableHelpTextProvider
{
  protected static final Logger LOGGER = Logger.getClassLogger(AbstractJavadocHelpTextProvider.class);

  /**
   * This fallback is returned whenever neither the configuration nor Javadoc gives text.
   */
  protected static final String NO_DESCRIPTION_FOUND = "No description found.";

  /**
   * The Java project is resolved once at construction, and every type and method lookup goes
   * through it.
   */
  private final IJavaProject fJavaProject;

  protected AbstractJavadocHelpTextProvider(Project project)
  {
    this.fJavaProject = JavaCore.create(EclipseProjectMapper.from(project));
  }

  /**
   * Uses the field's Javadoc when the field exists; otherwise it tries the no-argument getter, for
   * example "name" becomes "getName". If the type is not found, only the configured description is
   * used.
   */
  protected String getFieldDescription(HelpTextConfiguration configuration, String fieldName, IIvyClass<?> memberType) throws JavaModelException
  {
    String description;
    IType type = getJavaType(memberType);
    if (type != null)
    {
      IField field = type.getField(fieldName);
      if (field.exists())
      {
        description = getDescription(configuration, field);
      }
      else
      {
        String getterMethodName = "get" + StringUtils.capitalize(fieldName);
        IMethod method = type.getMethod(getterMethodName, new String[0]);
        // If the getter does not exist either, getDescription falls back to the configured text or
        // NO_DESCRIPTION_FOUND.
        description = getDescription(configuration, method);
      }
    }
    else
    {
      description = getDescription(configuration);
    }
    return description;
  }

  private IType getJavaType(IIvyClass<?> memberType) throws JavaModelException
  {
    if (memberType == null)
    {
      return null;
    }
    // findType returns null when the class cannot be found in the project, which sends callers to
    // the configured description.
    return fJavaProject.findType(getFullqualifiedTypeName(memberType));
  }

  protected String getDescription(HelpTextConfiguration configuration, IInvokable invokable)
  {
    if (invokable instanceof IIvyJavaMethod)
    {
      IIvyJavaMethod ivyMethod = (IIvyJavaMethod) invokable;
      Method method = ivyMethod.getJavaMethod();
      IMethod jdtMethod = EclipseJavaElementUtil.getJdtMethod(fJavaProject, method);
      if (jdtMethod != null)
      {
        return getDescription(configuration, jdtMethod);
      }
    }
    else if (invokable instanceof IIvyJavaConstructor)
    {
      IIvyJavaConstructor ivyConstructor = (IIvyJavaConstructor) invokable;
      Constructor<?> constructor = ivyConstructor.getJavaConstructor();
      IMethod jdtMethod = EclipseJavaElementUtil.getJdtMethod(fJavaProject, constructor);
      if (jdtMethod != null)
      {
        return getDescription(configuration, jdtMethod);
      }
    }
    // Reached for other invokable kinds, or when no JDT method matches the reflective one.
    return getDescription(configuration);
  }

  protected String getSignature(IInvokable invokable)
  {
    IMethod jdtMethod = null;
    if (invokable instanceof IIvyJavaMethod)
    {
      IIvyJavaMethod ivyMethod = (IIvyJavaMethod) invokable;
      Method method = ivyMethod.getJavaMethod();
      jdtMethod = EclipseJavaElementUtil.getJdtMethod(fJavaProject, method);
    }
    else if (invokable instanceof IIvyJavaConstructor)
    {
      IIvyJavaConstructor ivyMethod = (IIvyJavaConstructor) invokable;
      Constructor<?> constructor = ivyMethod.getJavaConstructor();
      jdtMethod = EclipseJavaElementUtil.getJdtMethod(fJavaProject, constructor);
    }
    if (jdtMethod != null)
    {
      try
      {
        // The first false keeps type names unqualified and the second omits the return type,
        // giving a form like "foo(String name)".
        String signature = Signature.toString(jdtMethod.getSignature(), jdtMethod.getElementName(), jdtMethod.getParameterNames(), false, false);
        return Signature.getSimpleName(signature);
      }
      catch (JavaModelException ex)
      {
        LOGGER.error("Can't evaluate signature for invokable object: " + jdtMethod.getElementName(), ex);
      }
    }
    // Falls back to the scripting model's own name and argument text when no JDT method exists or
    // the signature cannot be read.
    return invokable.getName() + invokable.getSimpleArgumentDescription();
  }

  /**
   * Lookup failures become readable help text instead of propagating to the caller.
   */
  protected String getMemberHelpTextContent(String typeName)
  {
    try
    {
      IType type = fJavaProject.findType(typeName);
      return getMemberHelpTextContent(type);
    }
    catch (Exception ex)
    {
      LOGGER.error(ex);
      return "No help available: " + ex.getMessage() + " (check error log).";
    }
  }

  private static String getMemberHelpTextContent(IMember member)
  {
    try
    {
      if (member == null)
      {
        return NO_DESCRIPTION_FOUND;
      }
      String content = JavadocContentAccess2.getHTMLContent(member, true);
      // The leading heading is cut case-insensitively after the first "</H3>", whose length is 5;
      // for example, "<H3>Foo</H3>Does x" becomes "Does x".
      if (Strings.CI.startsWith(content, "<H3>"))
      { // remove heading
        int index = Strings.CI.indexOf(content, "</H3>");
        return content.substring(index + 5);
      }
      // Null or empty rendered Javadoc falls through to NO_DESCRIPTION_FOUND.
      if (StringUtils.isNotEmpty(content))
      {
        return content;
      }
      return NO_DESCRIPTION_FOUND;
    }
    catch (CoreException ex)
    {
      LOGGER.error(ex);
      return "No help available: " + ex.getMessage() + " (check error log).";
    }
  }

  private static boolean hasDescription(HelpTextConfiguration config)
  {
    String variableDescription = (String) config.get("elementDescription");
    return StringUtils.isNotEmpty(variableDescription);
  }

  protected String getDescription(HelpTextConfiguration config)
  {
    String variableDescription = (String) config.get("elementDescription");
    if (StringUtils.isEmpty(variableDescription))
    {
      return NO_DESCRIPTION_FOUND;
    }
    return variableDescription;
  }

  /**
   * A configured description takes precedence. Javadoc is used only when none is configured and
   * the member exists; otherwise the result is NO_DESCRIPTION_FOUND.
   */
  private String getDescription(HelpTextConfiguration config, IMember member)
  {
    if (!hasDescription(config))
    {
      if (member.exists())
      {
        return getMemberHelpTextContent(member);
      }
    }
    return getDescription(config);
  }

  protected String getFullqualifiedTypeName(IIvyClass<?> type)
  {
    return type.getJavaClass().getName();
  }

  protected String getTypeName(IIvyClass<?> type)
  {
    // The placeholder is HTML-escaped so its angle brackets show as text, e.g. "&lt;...&gt;".
    if (type.getJavaClass() == Tuple.class)
    {
      return StringEscapeUtils.escapeHtml4("<...>");
    }
    return type.getName();
  }

  /**
   * This is the shorter counterpart of getTypeName: Tuple becomes the escaped "<.>" in simple
   * names.
   */
  protected String getSimpleTypeName(IIvyClass<?> type)
  {
    if (type.getJavaClass() == Tuple.class)
    {
      return StringEscapeUtils.escapeHtml4("<.>");
    }
    return type.getSimpleName();
  }
}
