/*
 * Turns the start elements of a process model version into web startables. The three stream
 * methods differ only in how they filter. get keeps visible elements that the user token can
 * access. all with a token keeps every accessible element, hidden ones included. all without a
 * token keeps every element. Each of them goes through createStartables, which builds one category
 * text resolver per call and sorts the result by the startables' natural order. The business-case
 * lookup uses the same per-element conversion on the case's process start.
 */
package ch.veltavan.ivy.workflow.internal.start;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.category.Category;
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
  public static final String WEBSTARTABLE_TYPE_PROCESS_START = "process-start";

  @Override
  public Stream<IWebStartable> get(IWorkflowProcessModelVersion pmv, IUserToken userToken)
  {
    // Visibility is tested first, so hidden starts are dropped before any access check runs for
    // them.
    var filteredStartElements = getAllStartElements(pmv)
            .filter(IStartElement::isVisible)
            .filter(start -> start.canAccess(userToken));

    return createStartables(pmv, filteredStartElements);
  }

  @Override
  public Stream<IWebStartable> all(IWorkflowProcessModelVersion pmv, IUserToken userToken)
  {
    var filteredStartElements = getAllStartElements(pmv)
            .filter(start -> start.canAccess(userToken));

    return createStartables(pmv, filteredStartElements);
  }

  @Override
  public Stream<IWebStartable> all(IWorkflowProcessModelVersion pmv)
  {
    return createStartables(pmv, getAllStartElements(pmv));
  }

  private Stream<IStartElement> getAllStartElements(IWorkflowProcessModelVersion pmv)
  {
    return pmv.getStartElements().stream();
  }

  /**
   * One resolver for the '/Categories' texts is created per call and shared by every element of
   * the stream.
   */
  private static Stream<IWebStartable> createStartables(IWorkflowProcessModelVersion pmv,
          Stream<IStartElement> startElements)
  {
    var resolver = ILocalizedTextResolver.createFor("/Categories", pmv);
    return startElements
            .map(startElement -> createStartable(startElement, resolver))
            .sorted();
  }

  private static IWebStartable createStartable(IStartElement startElement, ILocalizedTextResolver resolver)
  {
    // With a blank name, name falls back to the part of the request path after the last '/', while
    // displayName keeps the whole path; for example, path 'Main/start.ivp' gives name 'start.ivp'
    // and display name 'Main/start.ivp'.
    var name = StringUtils.getIfBlank(startElement.getName(), () -> StringUtil.substringAfterLast(startElement.getUserFriendlyRequestPath(), "/"));
    var displayName = StringUtils.getIfBlank(startElement.getName(), startElement::getUserFriendlyRequestPath);
    // The id joins the application name and the full request path; for example, 'app' and
    // 'Main/start.ivp' give 'app/Main/start.ivp'.
    var id = startElement.getProcessModelVersion().getApplication().getName() + "/" + startElement.getFullUserFriendlyRequestPath();
    var category = Category.createFor(startElement.getCategoryPath(), resolver);

    return new ProcessWebStartable(
            WebStartableValue.of(
                    id, name, displayName, 
                    startElement.getDescription(),
                    category,
                    startElement.getLink(),
                    startElement.roles(),
                    WEBSTARTABLE_TYPE_PROCESS_START,
                    startElement.customFields(),
                    startElement.getProcessModelVersion(),
                    startElement.startParameters()),
            startElement.pid());
  }

  @Override
  public Optional<IWebStartable> get(IBusinessCase bCase)
  {
    var pmv = bCase.getProcessModelVersion();
    // A case without a process model version has nothing to resolve categories against, so it
    // yields no startable.
    if (pmv == null)
    {
      return Optional.empty();
    }
    var resolver = ILocalizedTextResolver.createFor("/Categories", pmv);

    IProcessStart startElement = bCase.getProcessStart();

    // Only process starts that are also IStartElement can be converted; any other kind gives an
    // empty result.
    if (startElement instanceof IStartElement)
    {
      return Optional.ofNullable(createStartable((IStartElement) startElement, resolver));
    }
    return Optional.empty();
  }

  @Override
  public int priority()
  {
    // A fixed priority of 0 is reported to whatever orders the providers.
    return 0;
  }

}
