/*
 * Runs the interpreter's main method on script resources with System.out and System.err captured,
 * and compares the captured text with the expected output. run leaves the captured text in the
 * fields out and err, so each test calls run first and then reads them. The last test skips main
 * and checks what ProgramBuilder parses from a class body.
 */
package de.belvotia.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The script interpreter de.belvotia.script.Test run on script files.
 */
public class ScriptInterpreterTest {

	/**
	 * Holds standard output with carriage returns removed, so the expected strings can use plain
	 * \n on any platform; err is kept as printed.
	 */
	private String out;
	private String err;

	private void run(String script, String arg) throws Exception {
		// The script is turned into a file path because main takes a path; File(URI) accepts only
		// file: URIs, so the resources must sit in a directory, not in a jar.
		String file = new File(getClass().getResource(script).toURI()).getPath();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ByteArrayOutputStream berr = new ByteArrayOutputStream();
		// Both streams auto-flush and use UTF-8, the same charset used to decode the bytes after
		// the run.
		System.setOut(new PrintStream(bout, true, "UTF-8"));
		System.setErr(new PrintStream(berr, true, "UTF-8"));
		try {
			// Fully qualified because the simple name Test already means the imported JUnit
			// annotation.
			de.belvotia.script.Test.main(new String[] {file, arg});
		} finally {
			// Restoring in finally keeps later tests and JUnit's own output on the console even
			// when main throws.
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		out = bout.toString("UTF-8").replace("\r", "");
		err = berr.toString("UTF-8");
	}

	@Test
	public void runsScriptAndPrintsResult() throws Exception {
		run("interpreter.sbs", "Jana");
		assertEquals("Program parsed\n" + "name=Jana\n" + "fact=120\n" + "sum=10\n" + "loop=012\n"
				+ "city=Brno rest=3 half=2\n" + "sub=world\n" + "today\n" + "days=60 16 87 366 365\n" + "czech order\n", out);
		assertEquals("", err);
	}

	/**
	 * The timeout makes a script that never ends fail the test instead of hanging the build.
	 */
	@Test(timeout = 10000)
	public void groupsOperatorsLeftEvaluatesAndKeepsVariablesAcrossCut() throws Exception {
		run("operators.sbs", "x");
		assertEquals("Program parsed\n" + "long sum=0\n" + "cut to k(3)\n" + "sub=5 div=2 ge=false le=true eval=10\n" + "after x=1\n" + "after x=2\n", out);
		assertEquals("", err);
	}

	@Test
	public void reportsSyntaxErrorWithLineAndRunsTheRest() throws Exception {
		run("syntax-error.sbs", "x");
		// A syntax error is reported with its line and the run goes on, so both the error text and
		// the normal output are checked.
		assertTrue(err, err.contains("Error on line 3: Symbol ')' expected") && err.contains("Cut outside a call: main"));
		assertEquals("Program parsed\nmain runs\n", out);
	}

	@Test
	public void parsesClassBodyBlock() {
		Program program = ProgramBuilder.newInstance().parse("class A {\n var a = 1;\n var b = 2;\n}\n");
		// The two var declarations in the class body give two commands in its block.
		assertEquals(2, program.getClass("A").getBlock().getCommands().size());
	}
}
