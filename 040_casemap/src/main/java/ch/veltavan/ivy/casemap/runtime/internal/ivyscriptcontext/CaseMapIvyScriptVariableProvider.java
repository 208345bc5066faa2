/*
 * Declares one script member variable, named by CASEMAP_VAR and typed as ICaseMapService, so
 * scripts can refer to it. Its value is supplied separately for each request by
 * CaseMapRequestVariableProvider.
 */
package ch.veltavan.ivy.casemap.runtime.internal.ivyscriptcontext;

import ch.veltavan.ivy.casemap.runtime.ICaseMapService;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

/**
 * This class provides the ivy-Script-Variables for CaseMaps.
 */
public class CaseMapIvyScriptVariableProvider implements IvyMemberVariableProvider {

  /**
   * Shared name under which the variable is both declared here and given a value in the request
   * provider.
   */
  public static final String CASEMAP_VAR = "casemap";

  @Override
  public Stream<ScriptVar> ivyMembers() {
    return Stream.of(
           ScriptVar.create(CASEMAP_VAR, ICaseMapService.class)
        );
  }

}
