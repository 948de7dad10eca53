/*
 * Runs script code from the first term as the body of a temporary function and binds its result to
 * the second argument. The Program is resolved once per instance. It is the library stored in
 * 'ProcScriptLib' if that exists at the first call, or otherwise a minimal one-function program.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Argument;
import de.belvotia.dscript.Predicate;
import de.belvotia.script.Function;
import de.belvotia.script.ObjectImpl;
import de.belvotia.script.Program;
import de.belvotia.script.ProgramBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProceduralScript extends AbstractEmbeddedPredicate {

	protected Program program;

	public ProceduralScript() {
		program = null;
	}

	@Override
	public String getName() {
		return "@@pscript";
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate code = getTerm(0);
		Argument output = getArgument(1);

		// The lookup happens only while the field is null, so a library loaded after this
		// instance's first call is not picked up.
		if (this.program == null) {
			this.program = (Program) getGrammar().getAttribute("ProcScriptLib");
			if(this.program == null)
				this.program = ProgramBuilder.newInstance().parse("function test_dummy() { return false; }"); 
		}

		Program peer = this.program;

		// add our code as a function 'tmp_eval()'
		peer.parseFunctions("function tmp_eval() { " + code.getName() + "; }");
		// fetch that function
		Function f = peer.getFunction("tmp_eval");
		// execute and obtain the result
		f.execute();
		Object result = f.getResult();

		// A script object becomes a structured predicate built from its map; any other result is
		// bound as its string form.
		if (result instanceof ObjectImpl) {
			ObjectImpl obj = (ObjectImpl) result;
			Predicate predicate = Predicate.create(obj.getMap(), getGrammar());
			converge(output.toString(), predicate);
		} else {
			converge(output.toString(), result.toString());
		}
		return getResult();
	}
}
