/*
 * Looks up the Javadoc of a type, or of one of its methods, in a project's Java model and returns
 * it as HTML. resolve maps the item's project to its Java project and uses JdtElementFinder to
 * find the type and then the method. It renders whichever of the two elements was found.
 */
package ch.veltavan.ivy.designer.java.doc;

import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocService;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.text.javadoc.JavadocContentAccess2;

public class JdtApiDocService implements ApiDocService
{
  static final Logger LOGGER = Logger.getLogger(JdtApiDocService.class);

  @Override
  public String resolve(ProjectDocItem item)
  {
    // A null item or a blank type name yields null without touching the workspace.
    if (item == null || StringUtils.isBlank(item.type()))
    {
      return null;
    }

    try
    {
      var project = EclipseProjectMapper.from(item.project());
      IJavaProject jProject = JavaCore.create(project);
      var jdtElements = new JdtElementFinder(jProject);

      Optional<IType> type = jdtElements.findType(item.type());
      if (type.isEmpty())
      {
        LOGGER.error("Failed to resolve API doc due to missing typinfo for " + item);
        return null;
      }

      Optional<IMethod> method = jdtElements.findMethod(type.get(), item.function());

      // When no matching method is found, including when no function was given, the type's own
      // Javadoc is returned instead.
      var element = method
              .map(IJavaElement.class::cast)
              .orElse(type.get());
      return getJdtJavadoc(element);
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("Failed to resolve API doc for type " + item);
      return null;
    }
  }

  private static String getJdtJavadoc(IJavaElement element)
  {
    try
    {
      return JavadocContentAccess2.getHTMLContent(element, true);
    }
    catch(CoreException ex)
    {
      LOGGER.error("Failed to read javadoc for " + element, ex);
      // A failure to read the Javadoc gives an empty string, while a lookup failure in resolve
      // gives null.
      return "";
    }
  }

}
