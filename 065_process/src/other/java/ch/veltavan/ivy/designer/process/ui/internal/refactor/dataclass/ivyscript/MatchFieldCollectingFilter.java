/*
 * Collects, for a process and a regex, the process elements whose inscription aspects match, each
 * paired with the names of those aspects. findMatchingElementAspects builds the process model and
 * runs a deep search with this filter. While the search runs, the overridden matches method
 * records each element that has a non-empty aspect set.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessElementFactory;
import ch.veltavan.ivy.process.model.search.By;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class MatchFieldCollectingFilter extends By.ConfiguredInscriptionFilter
{
  private List<ProcessElementRegexMatches> matches = new ArrayList<>();
  
  static List<ProcessElementRegexMatches> findMatchingElementAspects(IProcess process, Pattern pattern)
  {
    ch.veltavan.ivy.process.model.Process processModel = ProcessElementFactory.create(process);
    MatchFieldCollectingFilter filter = new MatchFieldCollectingFilter(pattern);
    filter.matches(processModel);
    // The search result is discarded, and the answer is read from the list that the filter filled
    // as it was called.
    processModel.search().and(filter).findDeep();
    return filter.getMatches();
  }  
  
  private MatchFieldCollectingFilter(Pattern pattern)
  {
    super(pattern);
  }

  @Override
  protected boolean matches(BaseElement element, Set<String> aspects)
  {
    if( !aspects.isEmpty() )
    {
      matches.add(new ProcessElementRegexMatches(element, aspects));
    }
    return super.matches(element, aspects);
  }
  
  List<ProcessElementRegexMatches> getMatches()
  {
    // Returns a copy so that callers cannot alter the collected list.
    return new ArrayList<>(matches);
  }
  
  static class ProcessElementRegexMatches
  {
    private BaseElement element;
    private Set<String> matchingAspects;

    private ProcessElementRegexMatches(BaseElement processElement, Set<String> matchingAspectNames)
    {
      this.element = processElement;
      this.matchingAspects = matchingAspectNames;
    }
    
    BaseElement getProcessElement()
    {
      return element;
    }

    Set<String> getAspects()
    {
      return this.matchingAspects;
    }
  }
}
