/*
 * Turns regex-prefiltered candidates into type-checked matches. For each process element and each
 * of its aspects, it fetches the ivyScript context, picks the first applicable
 * ScriptAspectMatchStrategy and collects the ScriptMatch objects that strategy reports. The engine
 * and the set of fields to extract come from the combine parameters at construction and are shared
 * by every search.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.datawrapper.scripting.ScriptEngineService;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript.MatchFieldCollectingFilter.ProcessElementRegexMatches;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ScriptEngineFilter {

  private static final Logger LOGGER = Logger.getPackageLogger(ScriptEngineFilter.class);
  
  private IIvyScriptEngine engine;
  private Set<IIvyField> runtimeFieldsToExtract;
  
  /**
   * The engine is taken from the parameters' project once here and reused for every aspect
   * searched.
   */
  ScriptEngineFilter(DataClassCombineParameters parameters) {
    engine = parameters.getProject().getIvyScriptEngine();
    runtimeFieldsToExtract = parameters.getScriptFieldsToExtract();
  }

  /**
   * Results keep the order of the input list and, within one element, the order of its aspects.
   */
  public List<ScriptMatch> filterWithTypeSafety(List<ProcessElementRegexMatches> regexMatches) {
    List<ScriptMatch> matches = new ArrayList<>();
    
    for (ProcessElementRegexMatches regexMatch : regexMatches) {
      matches.addAll(filterWithTypeSafety(regexMatch));
    }
    
    return matches;
  }

  private List<ScriptMatch> filterWithTypeSafety(ProcessElementRegexMatches regexMatch) {
    List<ScriptMatch> matches = new ArrayList<>();

    BaseElement processElement = regexMatch.getProcessElement();
    for (String aspect : regexMatch.getAspects()) {
      IIvyScriptContext scriptContext = ScriptEngineService.getContext(processElement, aspect);
      
      // An aspect without a resolvable context is logged and skipped, and the element's other
      // aspects are still processed.
      if (scriptContext == null) {
        LOGGER.warn("Failed to evaluate the refactoring context for '"+ processElement.getPid() + "' and aspect '" +aspect +"'");
        continue;
      }
      
      ScriptAspectMatchStrategy matchStrategy = ScriptAspectMatchStrategy.findStrategyForAspect(processElement, aspect);
      if (matchStrategy != null) {
        // Each aspect gets a fresh environment that carries that aspect's own context.
        ScriptAspectMatchStrategy.ScriptEnvironment scriptEnvironment = 
                new ScriptAspectMatchStrategy.ScriptEnvironment(engine, scriptContext, runtimeFieldsToExtract);
        matches.addAll(matchStrategy.getMatches(processElement, aspect, scriptEnvironment));
      }
    }

    return matches;
  }

  /**
   * Result for one element and aspect: the offsets into the raw aspect value that were reported
   * for matched accessors.
   */
  static class ScriptMatch {
    
    BaseElement processElement;
    
    String scriptAspect;
    
    List<Integer> matchOffsetInScript;

    ScriptMatch(BaseElement processElement, String scriptAspect, List<Integer> matchOffsetInScript) {
      this.processElement = processElement;
      this.scriptAspect = scriptAspect;
      // The list is wrapped, not copied, so the caller must not change it afterwards; the
      // strategies pass in newly built lists.
      this.matchOffsetInScript = Collections.unmodifiableList(matchOffsetInScript);
    }
  }
}
