/*
 * Declares one script member, repo, typed as BusinessDataRepository and carrying help text, and
 * returns it as a single-element stream.
 */
package ch.veltavan.ivy.business.data.store.internal.variable;

import ch.veltavan.ivy.business.data.store.BusinessDataRepository;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class RepoVariableProvider implements IvyMemberVariableProvider {

  /**
   * The request-side provider binds its value under this same name, as a separate literal.
   */
  static final String REPO = "repo";

  @Override
  public Stream<ScriptVar> ivyMembers() {
RepoVariableProvider.ScriptVar repo = ScriptVar.create(REPO, BusinessDataRepository.class)
            .helpText("Provides access to the Business Data Repository.");

    return Stream.of(repo);
  }

}
