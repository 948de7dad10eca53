/*
 * Provides the pool-listing script function by creating a new FunctionGetPoolsImpl under the
 * requested name on every call.
 */
package de.belvotia.script.taskpool;

import cz.zenvovan.script.FunctionGetPoolsImpl;

import de.belvotia.script.ExternalFunction;
import de.belvotia.script.Function;

public class FunctionGetPools extends ExternalFunction {

	@Override
	public Function getFunction(String name) {
		return new FunctionGetPoolsImpl(name);
	}
	
} // class
