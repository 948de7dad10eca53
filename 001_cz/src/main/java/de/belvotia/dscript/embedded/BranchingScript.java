package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Program;
import de.belvotia.script.ProgramBuilder;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executes the argument term as a script and returns the results. This version returns an adt tree, if present in script result.
 * 
 */
public class BranchingScript extends AbstractEmbeddedPredicate {

	/**
	 * Parsed once in the constructor. Each proof works on a peer of it.
	 */
	protected Program program;

	public BranchingScript() {
		// obtain empty Program
		program = ProgramBuilder.newInstance().parse("function test_dummy() { return false; }");
	}

	@Override
	public String getName() {
		return "@@bscript";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		// Term 0 is script source that becomes the body of tmp_eval. It is parsed into a peer of
		// the base program, not into the base program itself.
		init(args, map);
		Predicate code = getTerm(0);
		Argument output = getArgument(1);

		// work on a peer of the Program
		Program peer = this.program.getPeer();
		// add our code as a function 'tmp_eval()'
		peer.parseFunctions("function tmp_eval() { " + code.getName() + "; }");
		// fetch that function
		Function f = peer.getFunction("tmp_eval");
		// execute and obtain the result
		f.execute();
		Object result = f.getResult();
		
		// For an object result, each property value is converged onto argument 1 in turn and the
		// property names are dropped. Nested objects become predicate trees; other values are
		// bound as their string form.
		if (result instanceof ObjectImpl) {
			ObjectImpl obj = (ObjectImpl) result;
			for (Iterator iter = obj.getPropertyNames().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				Object value = obj.getProperty(key);
				if (value instanceof ObjectImpl) {
					Predicate predicate = Predicate.create(((ObjectImpl) value).getMap(), getGrammar());
					converge(output.toString(), predicate);
				} else {
					converge(output.toString(), value.toString());
				}
			}
		} else {
			// The script must return a value, because toString is called on it.
			converge(output.toString(), result.toString());
		}
		return getResult();
	}

}
