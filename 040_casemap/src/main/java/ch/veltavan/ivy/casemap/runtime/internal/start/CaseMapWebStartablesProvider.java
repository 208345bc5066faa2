/*
 * Turns the case maps of a process model version into web-startable entries, one for each case map
 * whose first stage process has a start element. Both listing paths load the maps from the
 * repository, build a startable for each map and drop the null results. The token overload also
 * drops maps whose first process the user may not start. The business-case lookup finds its case
 * map through the injected service and builds the startable without any permission check.
 */
package ch.veltavan.ivy.casemap.runtime.internal.start;

import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.casemap.runtime.CaseMapWebLinkFactory;
import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.casemap.runtime.model.IStageProcess;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepository;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.restricted.start.CaseMapWebStartable;
import ch.veltavan.ivy.workflow.restricted.start.IWebStartablesProvider;
import ch.veltavan.ivy.workflow.restricted.start.WebStartableValue;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.ivy.workflow.start.StartParameter;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class CaseMapWebStartablesProvider implements IWebStartablesProvider
{
  /**
   * Type tag passed into every WebStartableValue built here.
   */
  public static final String WEBSTARTABLE_TYPE_CASEMAP = "casemap";

  /**
   * Only the business-case lookup uses this; all the static helpers work without it.
   */
  @Inject
  private ICaseMapService service;

  @Override
  public Stream<IWebStartable> get(IWorkflowProcessModelVersion wfPmv, IUserToken userToken)
  {
    // Delegates to the token overload, so the permission check on the first process applies.
    return all(wfPmv, userToken);
  }

  public Stream<IWebStartable> all(IWorkflowProcessModelVersion wfPmv, IUserToken userToken)
  {
    ICaseMapRepository caseMapRepo = ICaseMapRepository.getInstance();
    List<ICaseMap> caseMaps = caseMapRepo.allOf(wfPmv);
    return convertCaseMapsToWebStartables(caseMaps, userToken);
  }

  /**
   * Goes through createStartable(ICaseMap), which takes no token, so no permission check is made
   * on this path.
   */
  public Stream<IWebStartable> all(IWorkflowProcessModelVersion wfPmv)
  {
    ICaseMapRepository caseMapRepo = ICaseMapRepository.getInstance();
    List<ICaseMap> caseMaps = caseMapRepo.allOf(wfPmv);
    return convertCaseMapsToWebStartables(caseMaps);
  }

  private static Stream<IWebStartable> convertCaseMapsToWebStartables(List<ICaseMap> caseMaps, IUserToken userToken)
  {
    // createStartable returns null when there is no first process, no start element, or no start
    // permission, and the filter removes those maps.
    return caseMaps.stream()
            .map(caseMap -> createStartable(caseMap, userToken))
            .filter(Objects::nonNull);
  }

  private static Stream<IWebStartable> convertCaseMapsToWebStartables(List<ICaseMap> caseMaps)
  {
    return caseMaps.stream()
            .map(CaseMapWebStartablesProvider::createStartable)
            .filter(Objects::nonNull);
  }  

  private static IWebStartable createStartable(ICaseMap caseMap, IUserToken userToken)
  {
    IStartElement startElement = getInitialStartElement(caseMap, userToken);
    return createStartable(caseMap, startElement);
  }

  private static IWebStartable createStartable(ICaseMap caseMap, IStartElement startElement)
  {
    // Callers rely on this null, filtering it out of streams or turning it into an empty Optional.
    if (startElement == null)
    {
      return null;
    }

    String name = caseMap.getName();
    // A blank name, such as "  ", falls back to the simple name of the case map file.
    if (StringUtils.isBlank(name))
    {
      name = caseMap.getFilename().getSimpleName();
    }
    // The display name is always the same as the name here.
    String displayName = name;
    String description = caseMap.getDescription();
    IWorkflowProcessModelVersion pmv = caseMap.getProcessModelVersion();
    WebLink link = CaseMapWebLinkFactory.createCaseMapStartLink(caseMap);
    // The id joins application name, process model name and the file's fully qualified name with
    // extension, e.g. A, P and f give "A/P/f".
    var id = (pmv.getApplication().getName() + "/" // NOSONAR
            + pmv.getProcessModel().getName() + "/" // NOSONAR
            + caseMap.getFilename().getFullyQualifiedNameWithExtension());
    ILocalizedTextResolver resolver = ILocalizedTextResolver.createFor("/Categories", pmv);
    // Every case map startable is placed in the root category, with texts resolved under
    // "/Categories" of this process model version.
    Category category = Category.createFor(CategoryPath.ROOT, resolver);
    List<StartParameter> parameters = startElement.startParameters();

    // Roles and start parameters come from the start element, and custom fields are always empty.
    WebStartableValue value = WebStartableValue.of(id, name, displayName, description, category, link,
            startElement.roles(), WEBSTARTABLE_TYPE_CASEMAP, IStartCustomFields.EMPTY, pmv, parameters);

    return new CaseMapWebStartable(value, caseMap.getUuid());
  }  

  /**
   * Get the initial start element of the {@link ICaseMap}
   * 
   * @param caseMap
   * @param userToken used for authorization check. If authorization check shall be omitted, userToken needs to be null
   * @return the initial start element - or null if not found or user does not have permission to start the process
   */
  private static IStartElement getInitialStartElement(ICaseMap caseMap, IUserToken userToken)
  {
    IStageProcess firstProcess = caseMap.findFirstProcess();
    if (firstProcess == null)
    {
      return null;
    }

    // A null token skips the check entirely, as the method comment states.
    if (userToken != null &&
        !firstProcess.hasUserPermissionToStart(null, userToken))
    {
      return null;
    }

    return firstProcess.findStartElement();
  }

  @Override
  public Optional<IWebStartable> get(IBusinessCase bCase)
  {
    // A null from createStartable becomes an empty Optional through map, just as a missing case
    // map does.
    return Optional.ofNullable(service.find().byBusinessCase(bCase))
            .map(CaseMapWebStartablesProvider::createStartable);
  }

  /**
   * Same steps as the token variant, but with no permission check.
   */
  private static IWebStartable createStartable(ICaseMap caseMap)
  {
    IStageProcess firstProcess = caseMap.findFirstProcess();
    if (firstProcess == null)
    {
      return null;
    }

    IStartElement startElement = firstProcess.findStartElement();
    return createStartable(caseMap, startElement);
  }

  @Override
  public int priority()
  {
    // Fixed priority reported for this provider.
    return 1;
  }
}
