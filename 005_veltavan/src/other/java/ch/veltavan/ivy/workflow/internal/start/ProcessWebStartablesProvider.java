/*
 * Turns the start elements of a project's process model version into sorted web startables tagged
 * "process-start", with three filter strengths: visible and accessible to the user token,
 * accessible only, or unfiltered. Each path streams the start elements, applies its filters, then
 * hands the stream to a shared builder that localizes categories under /Categories and maps every
 * element to a ProcessWebStartable. A business case can also be mapped back to the startable of
 * its process start. That mapping gives empty when the case has no process model version or when
 * its start is not an IStartElement.
 */
package ch.veltavan.ivy.workflow.internal.start;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.category.impl.CategoryFactory;
import ch.veltavan.ivy.workflow.restricted.start.IWebStartablesProvider;
import ch.veltavan.ivy.workflow.restricted.start.ProcessWebStartable;
import ch.veltavan.ivy.workflow.restricted.start.WebStartableValue;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.util.StringUtil;

import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ProcessWebStartablesProvider implements IWebStartablesProvider
{
  /**
   * Type tag written into every startable built here.
   */
  public static final String WEBSTARTABLE_TYPE_PROCESS_START = "process-start";

  @Override
  public Stream<IWebStartable> get(Project project, IUserToken userToken)
  {
    // Visibility is tested before access, and both filters are lazy, so they run only as the
    // sorted stream is consumed.
    var filteredStartElements = getAllStartElements(project)
            .filter(IStartElement::isVisible)
            .filter(start -> start.canAccess(userToken));
    return createStartables(project, filteredStartElements);
  }

  @Override
  public Stream<IWebStartable> all(Project project, IUserToken userToken)
  {
    var filteredStartElements = getAllStartElements(project)
            .filter(start -> start.canAccess(userToken));
    return createStartables(project, filteredStartElements);
  }

  @Override
  public Stream<IWebStartable> all(Project project)
  {
    return createStartables(project, getAllStartElements(project));
  }

  private Stream<IStartElement> getAllStartElements(Project project)
  {
    return IWorkflowProcessModelVersion.of(project).getStartElements().stream();
  }

  private static Stream<IWebStartable> createStartables(Project project, Stream<IStartElement> startElements)
  {
    // One resolver per call is shared by all elements of the stream, so every category name is
    // localized from the same project's /Categories content.
    var resolver = LocalizedTextResolver.createFor("/Categories", project);
    return startElements
            .map(startElement -> createStartable(startElement, resolver))
            .sorted();
  }

  private static IWebStartable createStartable(IStartElement startElement,
          LocalizedTextResolver resolver)
  {
    // When the element's name is blank, the name falls back to the text after the last "/" of the
    // user-friendly request path, while the display name falls back to that whole path.
    var name = StringUtils.getIfBlank(startElement.getName(),
            () -> StringUtil.substringAfterLast(startElement.getUserFriendlyRequestPath(), "/"));
    var displayName = StringUtils.getIfBlank(startElement.getName(), startElement::getUserFriendlyRequestPath);
    // The id joins the application name and the full user-friendly request path with a slash, so
    // equal paths in different applications still give different ids.
    var id = startElement.getProcessModelVersion().getApplication().name()
            + "/" + startElement.getFullUserFriendlyRequestPath();
    var category = CategoryFactory.createFor(startElement.getCategoryPath(), resolver);

    var webStartable = new ProcessWebStartable(WebStartableValue.of(id, name, displayName, startElement.getDescription(),
            category, startElement.getLink(), startElement.roles(), WEBSTARTABLE_TYPE_PROCESS_START,
            startElement.customFields(), startElement.getProcessModelVersion().project(),
            startElement.startParameters()),
            startElement.pid());
    return webStartable;
  }

  @Override
  public Optional<IWebStartable> get(IBusinessCase bCase)
  {
    IWorkflowProcessModelVersion pmv = bCase.getProcessModelVersion();
    if (pmv == null)
    {
      return Optional.empty();
    }
    // The resolver is built from the case's own project rather than from a caller-supplied one.
    var resolver = LocalizedTextResolver.createFor("/Categories", pmv.project());
    var startElement = bCase.getProcessStart();
    if (!(startElement instanceof IStartElement))
    {
      return Optional.empty();
    }
    // The cast is guarded by the instanceof check above, and the start element supplies all values
    // of the startable.
    return Optional.ofNullable(createStartable((IStartElement)startElement, resolver));
  }

  @Override
  public int priority()
  {
    return 0;
  }
}
