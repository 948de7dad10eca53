/*
 * Abstract parser for function definitions. newInstance always returns the FunctionBuilderImpl
 * implementation.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;

/**
 * Factory
 */
public abstract class FunctionBuilder {
   
   public static FunctionBuilder newInstance() {
      return new FunctionBuilderImpl();
   }

   public abstract Function parse(AbstractTokenizer input);
}
