/*
 * Declares lookups from a security member id to a user name or a member name; instance() fetches
 * the Guice-bound implementation from the global injector.
 */
package ch.veltavan.ivy.workflow.index.user.impl;

import ch.veltavan.di.restricted.DiCore;

import com.google.inject.ImplementedBy;

@ImplementedBy(SecurityMemberIdToNameConverterImpl.class)
public interface SecurityMemberIdToNameConverter {

  String convertIdToUserName(String id);

  String convertIdToSecurityMemberName(String id);

  public static SecurityMemberIdToNameConverter instance() {
    return DiCore.getGlobalInjector().getInstance(SecurityMemberIdToNameConverter.class);
  }
}
