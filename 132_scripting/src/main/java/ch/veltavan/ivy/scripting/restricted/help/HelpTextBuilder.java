/*
 * Builds an HTML help string from a main text plus optional extra paragraphs and definition-list
 * sections for parameters, return values, examples and exceptions. Each add method appends to its
 * own buffer, creating it on first use, and returns the builder so calls can be chained.
 * getHelpText joins the main text with one <dl> that holds only the sections that received
 * entries. The output always lists Parameters, Returns, Examples, Throws in that order, whatever
 * order the add methods were called in.
 */
package ch.veltavan.ivy.scripting.restricted.help;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper to create a help text by copying the structure
 * of standard Java documentation comments.
 */
public class HelpTextBuilder
{
  /**
   * Holds the main text and any added paragraphs; it is the only buffer created up front.
   */
  private StringBuffer fHelpText;
  /**
   * The section buffers stay null until their first entry, and getHelpText treats null as "section
   * absent".
   */
  private StringBuffer fParams;
  private StringBuffer fReturns;
  private StringBuffer fThrows;
  private StringBuffer fExamples;
  
  public HelpTextBuilder(String mainHelpText)
  {
    fHelpText = new StringBuffer(mainHelpText);
  }

  public HelpTextBuilder addText(String moreHelpText)
  {
    // Blank or null text adds nothing, so no empty <p></p> pairs appear.
    if(StringUtils.isNotBlank(moreHelpText))
    {
      fHelpText.append("<p>").append(moreHelpText).append("</p>");
    }
    return this;
  }

  public HelpTextBuilder addParameter(String parameterName, String parameterHelpText)
  {
    if(fParams == null)
    {
      fParams = new StringBuffer();
    }
    fParams.append("<dd>");
    fParams.append("<b>").append(parameterName).append("</b> ");
    fParams.append(parameterHelpText);
    fParams.append("</dd>");
    
    return this;
  }
  
  public HelpTextBuilder addReturns(String returnHelpText)
  {
    // Guards against a second return entry; this also throws after a named return was added, while
    // a named return may still follow an anonymous one.
    if(fReturns != null)
    {
      throw new IllegalStateException("Can only have one anonymous return value!");
    }
    fReturns = new StringBuffer();
    fReturns.append("<dd>").append(returnHelpText).append("</dd>");
    
    return this;
  }

  public HelpTextBuilder addReturns(String returnParameterName, String returnHelpText)
  {
    if(fReturns == null)
    {
      fReturns = new StringBuffer();
    }
    fReturns.append("<dd>");
    fReturns.append("<b>").append(returnParameterName).append("</b> ");
    fReturns.append(returnHelpText);
    fReturns.append("</dd>");
    
    return this;
  }
  
  public HelpTextBuilder addExample(String exampleHelpText)
  {
    if(fExamples == null)
    {
      fExamples = new StringBuffer();
    }
    fExamples.append("<dd>").append(exampleHelpText).append("</dd>");
    
    return this;
  }
  
  public HelpTextBuilder addThrows(String exceptionType, String exceptionHelpText)
  {
    if(fThrows == null)
    {
      fThrows = new StringBuffer();
    }
    fThrows.append("<dd>");
    fThrows.append("<b>").append(exceptionType).append("</b> ");
    fThrows.append(exceptionHelpText);
    fThrows.append("</dd>");
    
    return this;
  }
  
  public String getHelpText()
  {
    // Works on a copy, so repeated calls return the same text and leave the builder's state
    // unchanged.
    StringBuffer helpText = new StringBuffer(fHelpText);
    // With no section entries the result is the main text alone, with no empty <dl>.
    if(fParams != null || fReturns != null || fThrows != null || fExamples != null)
    {
      helpText.append("<dl>");
      if(fParams != null)
      {
        helpText.append("<dt>Parameters:</dt>");
        helpText.append(fParams);
      }
      if(fReturns != null)
      {
        helpText.append("<dt>Returns:</dt>");
        helpText.append(fReturns);
      }
      if(fExamples != null)
      {
        helpText.append("<dt>Examples:</dt>");
        helpText.append(fExamples);
      }
      if(fThrows != null)
      {
        helpText.append("<dt>Throws:</dt>");
        helpText.append(fThrows);
      }
      helpText.append("</dl>");
    }
    
    return helpText.toString();
  }


}
