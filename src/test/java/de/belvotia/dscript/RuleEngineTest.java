/*
 * Parses a small rule set into a Grammar for each test instance and proves goals against it,
 * reducing each goal's solutions to the sorted printed values of one variable. The tests cover
 * rule chaining, collecting solutions into a list with @goal, the @less, @concat and @charAt
 * built-ins, failing goals and comparison of Czech words.
 */
package de.belvotia.dscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The dscript rule engine: a grammar parsed by Builder, goals proved against it.
 */
public class RuleEngineTest {

	/**
	 * Facts and rules end with a period; a rule's head is followed directly by its body goals, and
	 * goals starting with @ call built-ins.
	 */
	private static final String RULES =
		"-- family\n"
		+ "parent(tom, bob). parent(bob, ann). parent(bob, pat).\n"
		+ "grand(X, Z) parent(X, Y) parent(Y, Z).\n"
		+ "kids(X, L) @goal(parent(X, C), C, L).\n"
		+ "age(ann, 12). age(pat, 9).\n"
		+ "younger(A, B, A) age(A, X) age(B, Y) @less(X, Y).\n"
		+ "younger(A, B, B) age(A, X) age(B, Y) @less(Y, X).\n"
		+ "greeting(P, G) @concat('Ahoj ', P, G).\n"
		+ "before(A, B) @less(A, B).\n";

	private final Grammar grammar = Builder.parse(RULES).buildGrammar();

	/** @return the values of the variable in all solutions of the goal, null if it fails */
	private TreeSet<String> values(String goal, String var) {
		// proof() gives null when the goal fails, otherwise a collection of maps from variable
		// name to bound value.
		Collection solutions = Builder.parse(goal).buildPredicate(grammar).proof();
		if (solutions == null)
			return null;
		TreeSet<String> values = new TreeSet<String>();
		for (Iterator it = solutions.iterator(); it.hasNext();) {
			// The TreeSet sorts the values and keeps each one once, so equal solutions count once.
			values.add(String.valueOf(((Map) it.next()).get(var)));
		}
		return values;
	}

	@Test
	public void provesGoalsWithRulesListsAndBuiltins() {
		assertNotNull(grammar);
		// tom's child bob has the children ann and pat, so Z takes both.
		assertEquals("['ann', 'pat']", values("grand(tom, Z)", "Z").toString());
		// @goal gathers every C of parent(bob, C) into one list L, so there is a single solution.
		assertEquals("[['ann','pat']]", values("kids(bob, L)", "L").toString());
		// ann is 12 and pat is 9, so only the second younger rule holds and Y is pat.
		assertEquals("['pat']", values("younger(ann, pat, Y)", "Y").toString());
		assertEquals("['Ahoj ann']", values("greeting(ann, G)", "G").toString());
	}

	@Test
	public void charAtAndTopLevelGoal() {
		assertEquals("['b']", values("@charAt('abc', 1, X)", "X").toString());
		assertEquals("[['ann','pat']]", String.valueOf(values("@goal(parent(bob, C), C, L)", "L")));
	}

	@Test
	public void failingGoalGivesNoBindings() {
		// ann has no children and tom has no age fact, so both goals fail.
		assertNull(values("grand(ann, Z)", "Z"));
		assertNull(values("younger(ann, tom, Y)", "Y"));
	}

	@Test
	public void lessComparesWordsInCzechOrder() {
		assertNotNull(values("before('čaj', 'dům')", "X"));
		// In Czech order ch sorts after h, so hrad comes before chata; š sorts after s, so šál is
		// not before sůl.
		assertNotNull(values("before('hrad', 'chata')", "X"));
		assertNull(values("before('šál', 'sůl')", "X"));
	}
}
