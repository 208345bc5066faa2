/*
 * Looks up the business case of whichever case is current each time one is injected, by asking the
 * injected case provider for that case.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/**
 * Internal provider to support injection of the business case
 */
@Singleton
public class BusinessCaseProvider implements Provider<IBusinessCase> {

  @Inject
  private jakarta.inject.Provider<ICase> caseProvider;

  @Override
  public IBusinessCase get() {
    // Any failure to find a current case is not caught here and passes straight to the caller.
    ICase currentCase = caseProvider.get();
    return currentCase.getBusinessCase();
  }

}
