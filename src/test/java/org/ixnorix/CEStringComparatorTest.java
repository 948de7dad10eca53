/*
 * Sorts lists of strings with CEStringComparator, both in its default mode and in the numbered
 * modes, and checks the order that results. It also checks case folding and the static conversions
 * to upper case, lower case and ASCII. mode wraps a new default comparator in one built with the
 * given sorting mode.
 */
package org.ixnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Sorting with CEStringComparator in its modes.
 */
public class CEStringComparatorTest {

	/**
	 * Copies the values into an ArrayList, because the list from Arrays.asList is fixed-size, and
	 * returns the list's "[a, b]" form for comparison.
	 */
	private static String sort(CEStringComparator comp, String... values) {
		List list = new ArrayList(Arrays.asList(values));
		Collections.sort(list, comp);
		return list.toString();
	}

	private static CEStringComparator mode(int sorting) {
		return new CEStringComparator(new CEStringComparator(), sorting);
	}

	@Test
	public void sortsCzechWordsNamesDatesAndNumbers() {
		// The expected order puts č after c, ř after r, š after s and ž after z, and chata after
		// hrad; capitals do not decide the order, so Adam comes first and Žába last.
		assertEquals("[Adam, cibule, čaj, hrad, chata, Ivan, ruka, řeka, sýr, šašek, zebra, Žába]",
				sort(new CEStringComparator(), "šašek", "sýr", "čaj", "cibule", "chata", "hrad", "Žába", "zebra", "řeka", "ruka", "Ivan", "Adam"));
		// ö sorts before ü.
		assertEquals("[Möller, Müller]", sort(new CEStringComparator(), "Müller", "Möller"));
		// NAMES orders by the last word: Adam, Čapek, Chalupová, Novák.
		assertEquals("[Petr Adam, Karel Čapek, Eva Chalupová, Jan Novák]",
				sort(mode(CEStringComparator.NAMES), "Jan Novák", "Petr Adam", "Karel Čapek", "Eva Chalupová"));
		// DATE compares day.month.year values as dates; as plain text, "31.12.2019" would sort
		// after "1.2.2020".
		assertEquals("[31.12.2019, 15.1.2020, 1.2.2020]",
				sort(mode(CEStringComparator.DATE), "1.2.2020", "31.12.2019", "15.1.2020"));
		assertEquals("[1.2.2020 9:00:00, 1.2.2020 10:00:00, 2.2.2020 8:00:00]",
				sort(mode(CEStringComparator.DATETIME), "2.2.2020 8:00:00", "1.2.2020 10:00:00", "1.2.2020 9:00:00"));
		// INTEGER compares numeric values; as plain text, "10" would sort before "9".
		assertEquals("[-1, 9, 10, 100]", sort(mode(CEStringComparator.INTEGER), "10", "9", "100", "-1"));
		assertEquals("[-3.5, 2.25, 10]", sort(mode(CEStringComparator.DOUBLE), "2.25", "10", "-3.5"));
	}

	@Test
	public void autoModeDetectsNumbersDatesAndText() {
		// AUTO compares integers and a decimal numerically in one list and falls back to letter
		// order for words.
		assertEquals("[2, 9, 10.5, 100]", sort(mode(CEStringComparator.AUTO), "100", "9", "10.5", "2"));
		assertEquals("[1.2.2020 9:00:00, 1.2.2020 10:00:00]", sort(mode(CEStringComparator.AUTO), "1.2.2020 10:00:00", "1.2.2020 9:00:00"));
		assertEquals("[31.12.2019, 1.2.2020]", sort(mode(CEStringComparator.AUTO), "1.2.2020", "31.12.2019"));
		assertEquals("[cibule, čaj, dům]", sort(mode(CEStringComparator.AUTO), "dům", "čaj", "cibule"));
	}

	@Test
	public void foldsNationalCharactersAndCase() {
		CEStringComparator comp = new CEStringComparator();
		// The default mode ignores case; once case matters, capital Č sorts before č.
		assertEquals(0, comp.compare("Čaj", "čaj"));
		comp.setCaseSensitive(true);
		assertTrue(comp.compare("Čaj", "čaj") < 0);
		assertEquals("ŽLUŤOUČKÝ KŮŇ", CEStringComparator.toUpperCase("žluťoučký kůň"));
		assertEquals("příliš", CEStringComparator.toLowerCase("PŘÍLIŠ"));
		// toAscii drops the diacritics and keeps the case of each letter.
		assertEquals("Prilis zlutoucky kun upel dabelske ody", CEStringComparator.toAscii("Příliš žluťoučký kůň úpěl ďábelské ódy"));
	}
}
