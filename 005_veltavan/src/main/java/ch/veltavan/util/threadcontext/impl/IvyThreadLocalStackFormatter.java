/*
 * Formats a list as a stack from the last element to the first, joining entries with '<' and
 * passing each entry to the wrapped formatter.
 */
package ch.veltavan.util.threadcontext.impl;

import ch.veltavan.util.threadcontext.IIvyThreadLocalFormatter;

import java.util.List;

public class IvyThreadLocalStackFormatter implements IIvyThreadLocalFormatter {

  private final IIvyThreadLocalFormatter entryFormatter;
  
  public IvyThreadLocalStackFormatter(IIvyThreadLocalFormatter entryFormatter) {
    super();
    this.entryFormatter = entryFormatter;
  }

  @Override
  public void format(Object value, StringBuilder builder) {
    @SuppressWarnings("unchecked")
    List<Object> stack = (List<Object>) value;
    boolean first = true;
    if(stack!=null){
      for(int i=stack.size()-1;i>=0;--i){
        if(!first){
          builder.append('<');
        }
        entryFormatter.format(stack.get(i), builder);
        first=false;
      }    
    }
    else{
      // A null stack is appended as the text null.
      builder.append(stack);
    }
  }
}
