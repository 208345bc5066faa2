package ch.veltavan.ivy.dialog.jsf.config.validation;

import java.util.Arrays;
import java.util.List;

/**
 * The XML namespaces of the view languages that JSF views use. The first URN of each is the
 * current one; the others are older URNs that JSF still accepts.
 */
public enum Namespaces implements Namespace {
  XHTML("http://www.w3.org/1999/xhtml"),
  FACES_HTML("http://xmlns.jcp.org/jsf/html", "http://java.sun.com/jsf/html"),
  FACES_CORE("http://xmlns.jcp.org/jsf/core", "http://java.sun.com/jsf/core"),
  FACES_FACELETS("http://xmlns.jcp.org/jsf/facelets", "http://java.sun.com/jsf/facelets"),
  FACES_COMPOSITE_COMPONENT("http://xmlns.jcp.org/jsf/composite", "http://java.sun.com/jsf/composite"),
  FACES_PASS_THROUGH_ATTRIBUTES("http://xmlns.jcp.org/jsf/passthrough", "http://java.sun.com/jsf/passthrough"),
  JAVA_STANDARD_TAG_LIBRARY_CORE("http://xmlns.jcp.org/jsp/jstl/core", "http://java.sun.com/jsp/jstl/core"),
  JAVA_STANDARD_TAG_LIBRARY_FUNCTIONS("http://xmlns.jcp.org/jsp/jstl/functions", "http://java.sun.com/jsp/jstl/functions"),
  PRIMEFACES("http://primefaces.org/ui");

  private final List<String> urns;

  Namespaces(String... urns) {
    this.urns = Arrays.asList(urns);
  }

  @Override
  public boolean isUrn(String urn) {
    return urns.contains(urn);
  }

  @Override
  public List<String> urns() {
    return urns;
  }

  @Override
  public String firstUrn() {
    return urns.get(0);
  }

  /**
   * Whether the URN is the current one of this namespace, not an older one.
   */
  public boolean isCurrent(String urn) {
    return firstUrn().equals(urn);
  }

  /**
   * The namespace that has the given URN, or null if none has.
   */
  public static Namespaces find(String urn) {
    return Arrays.stream(values()).filter(ns -> ns.isUrn(urn)).findFirst().orElse(null);
  }
}
