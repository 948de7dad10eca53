package de.belvotia.dscript;

import java.util.Collection;

/**
 * Result of a goal: the bindings (maps variable name -> Argument) of its solutions,
 * null if the goal fails.
 */
public class Result
{
	protected Collection bindings;

	public Result(Collection bindings)
	{
		// The collection is kept as given, not copied; null stays null.
		this.bindings = bindings;
	}
}
