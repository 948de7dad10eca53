/*
 * Parses a script file named by the bound term into a Program and stores it in the grammar
 * attribute 'ProcScriptLib', where the procedural script predicate picks it up as its function
 * library.
 */
package de.belvotia.dscript.embedded;

import de.belvotia.dscript.AbstractEmbeddedPredicate;
import de.belvotia.dscript.Predicate;
import de.belvotia.script.Program;
import de.belvotia.script.ProgramBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LoadLibrary extends AbstractEmbeddedPredicate {
	protected Program program;

	public LoadLibrary() {
		// obtain empty Program
		program = ProgramBuilder.newInstance()
				.parse("function test_dummy() { return false; }");
	}

	@Override
	public String getName() {
		return "@@loadLibrary";
	}

	@Override
	public int getArity() {
		return 1;
	}

	@Override
	public Collection proof(List args, Map map) {
		init(args, map);
		Predicate pathTerm = getTerm(0);		
		File file = new File(pathTerm.getName());

		try {
			Program program = ProgramBuilder.newInstance().parse(file);
			this.getGrammar().setAttribute("ProcScriptLib", program);
			converge();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return getResult();
	}

}
