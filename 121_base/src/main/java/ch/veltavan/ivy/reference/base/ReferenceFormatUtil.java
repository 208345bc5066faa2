/*
 * Builds display strings for a reference: an id formatted by its kind, the owning project's name
 * and the kind's label.
 */
package ch.veltavan.ivy.reference.base;

import org.apache.commons.lang3.StringUtils;

public class ReferenceFormatUtil {
  
  /**
   * Process-like kinds join namespace and name with "/" and class-like kinds with ".", so
   * namespace a.b with name Foo gives a.b/Foo or a.b.Foo. An empty namespace leaves just the name,
   * except for USER_DIALOG_LOGIC, which always joins. Project and dialog kinds use the id, and a
   * kind without a case gives "".
   */
  public static String getHumanReadableReferenceId(IReference reference) {
    StringBuilder builder = new StringBuilder(512);
    switch (reference.getKind()) {
    case PROJECT:
      builder.append(reference.getId());
      break;
    case PROCESS:
    case CALLABLE:
    case WEB_SERVICE_PROCESS:
    case COMPOSITE:
      if (StringUtils.isNotEmpty(reference.getNamespace())) {
        builder.append(reference.getNamespace())
          .append("/");
      }
      builder.append(reference.getName());
      break;
    case DATA_CLASS:
    case ENTITY_CLASS:
    case USER_DIALOG_DATA:
      if (StringUtils.isNotEmpty(reference.getNamespace())) {
        builder.append(reference.getNamespace())
          .append(".");
      }
      builder.append(reference.getName());
      break;
    case HTML_DIALOG_VIEW:
    case USER_DIALOG:
      builder.append(reference.getId());
      break;
    case USER_DIALOG_LOGIC:
      builder.append(reference.getNamespace())
        .append(".")
        .append(reference.getName());
      break;
    default: break;
    }
    return builder.toString();
  }
  
  /**
   * A project reference names itself; any other reference uses its project reference, or "" when
   * that is null.
   */
  public static String getProjectName(IReference reference) {
    if (reference.getKind() == ReferenceKind.PROJECT) {
      return reference.getName();
    }
    IReference projectReference = reference.getProjectReference();
    if (projectReference != null) {
      return projectReference.getName();
    }
    return "";
  }

  public static String getHumanReadableReferenceKind(IReference reference) {
    return reference.getKind().getKindName();
  }

}
