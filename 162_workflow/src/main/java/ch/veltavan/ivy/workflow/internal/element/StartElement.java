/*
 * Callable start that adds category, visibility, persist-on-start, trigger signature, custom
 * fields and start parameters to the base start element. All of these come from the
 * NewStartElement at construction, except custom fields, which are passed in separately; roles and
 * the anonymous flag come from it too. Its natural order compares names without regard to case. An
 * unnamed start is compared by a constant prefix followed by its user-friendly request path.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.internal.ProcessStartInternal;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A callable start in a process
 *
 */
public class StartElement extends AbstractStartElement implements IStartElement, Comparable<IStartElement> {

  // sorts start elements without a name after the named ones
  private static final String COMPARE_PREFIX_FOR_MISSING_NAME = "\u00ff\u00ff";
  private final boolean isVisible;
  private final boolean persistOnStart;
  private final String triggerSignature;
  private final CategoryPath categoryPath;
  private final IStartCustomFields customFields;
  private final List<StartParameter> startParameters;

  public StartElement(WorkflowProcessModelVersion wfPmv,
          ProcessStartInternal processStart,
          StartElementDefinition startElement,
          NewStartElement newStartElement, IStartCustomFields customFields) {
    // Roles and the anonymous flag come from newStartElement, while pid, name and paths come from
    // the separate StartElementDefinition.
    super(wfPmv, processStart, startElement, newStartElement.roles(), newStartElement.anonymous());
    this.categoryPath = newStartElement.categoryPath();
    this.isVisible = newStartElement.isVisible();
    this.persistOnStart = newStartElement.persistOnStart();
    this.triggerSignature = newStartElement.triggerSignature();
    this.customFields = customFields;
    this.startParameters = newStartElement.startParams();
  }

  @Override
  public CategoryPath getCategoryPath() {
    return categoryPath;
  }

  @Override
  public boolean isVisible() {
    return isVisible;
  }

  @Override
  public boolean isPersistOnStart() {
    return persistOnStart;
  }

  @Override
  public int compareTo(IStartElement another) {

    // getName() runs macro expansion, so each comparison expands both names again.
    String compA = this.getName();
    // Both null and empty names fall back to the prefixed path. For example, two unnamed starts
    // with paths "b.ivp" and "A.ivp" sort "A.ivp" first, since the prefixes match and case is
    // ignored.
    if (StringUtils.isEmpty(compA)) {
      compA = COMPARE_PREFIX_FOR_MISSING_NAME + this.getUserFriendlyRequestPath();
    }
    String compB = another.getName();
    if (StringUtils.isEmpty(compB)) {
      compB = COMPARE_PREFIX_FOR_MISSING_NAME + another.getUserFriendlyRequestPath();
    }

    return compA.compareToIgnoreCase(compB);
  }

  @Override
  public String getTriggerSignature() {
    return triggerSignature;
  }

  @Override
  public IStartCustomFields customFields() {
    return customFields;
  }

  @Override
  public List<StartParameter> startParameters() {
    return startParameters;
  }
}
