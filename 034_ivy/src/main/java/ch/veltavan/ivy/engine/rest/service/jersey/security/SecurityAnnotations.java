/*
 * Resolves the javax.annotation.security annotations of one resource method against its declaring
 * class, and the method-level annotation takes precedence.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;

class SecurityAnnotations {
  private final Class<?> serviceClass;
  private final Method restMethod;

  SecurityAnnotations(Method restMethod) {
    this.restMethod = restMethod;
    this.serviceClass = restMethod.getDeclaringClass();
  }

  /**
   * Example: a DenyAll class with a PermitAll method gives false; a PermitAll class with a DenyAll
   * method gives true.
   */
  public boolean isDenyAll() {
    if (restMethod.isAnnotationPresent(PermitAll.class)) {
      return false; // method level PermitAll overrides a class level DenyAll
    }
    if (restMethod.isAnnotationPresent(DenyAll.class)) {
      return true;
    }
    if (serviceClass.isAnnotationPresent(DenyAll.class)) {
      return true;
    }
    return false;
  }

  /**
   * A class-level PermitAll counts even when the method has RolesAllowed, which makes
   * checkLoggedIn pass, although the role check still applies.
   */
  public boolean isPermitAll() {
    if (restMethod.isAnnotationPresent(PermitAll.class)) {
      return true;
    }
    if (serviceClass.isAnnotationPresent(PermitAll.class)) {
      return true;
    }
    return false;
  }

  /**
   * A method RolesAllowed replaces the class one and is not merged. Example: class {"A","B"} with
   * method {"C"} gives ["C"].
   */
  public List<String> getRoleRestrictions() {
    if (restMethod.isAnnotationPresent(PermitAll.class)) {
      return Collections.emptyList();
    }
    if (restMethod.isAnnotationPresent(RolesAllowed.class)) {
      return Arrays.asList(restMethod.getAnnotation(RolesAllowed.class).value());
    }
    if (serviceClass.isAnnotationPresent(RolesAllowed.class)) {
      return Arrays.asList(serviceClass.getAnnotation(RolesAllowed.class).value());
    }
    return Collections.emptyList();
  }

}
