/*
 * Background thread that parses a rule grammar from a UTF-8 file once, at construction, and
 * registers a fixed set of built-in predicates in its library. Every four hours it then builds the
 * goal "autotaskCheck" against that grammar and proves it. end() sets a stop flag and interrupts
 * the thread, so a sleeping loop wakes and exits instead of waiting out the period.
 */
package cz.zenvovan.proform;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Grammar;
import de.belvotia.dscript.Predicate;
import de.belvotia.dscript.embedded.AdaptDate;
import de.belvotia.dscript.embedded.BranchingScript;
import de.belvotia.dscript.embedded.DateWizard;
import de.belvotia.dscript.embedded.Feature;
import de.belvotia.dscript.embedded.GetSessionAttribute;
import de.belvotia.dscript.embedded.LastDay;
import de.belvotia.dscript.embedded.MillisToString;
import de.belvotia.dscript.embedded.ProceduralScript;
import de.belvotia.dscript.embedded.SetSessionAttribute;
import de.belvotia.dscript.embedded.Storage2Predicate;
import de.belvotia.dscript.embedded.Storage3Predicate;
import de.belvotia.dscript.embedded.StoragePredicate;
import de.belvotia.dscript.embedded.StringToMillis;
import de.belvotia.dscript.embedded.TaskpoolPriority;
import de.belvotia.dscript.embedded.Translate;
import de.belvotia.dscript.embedded.WeekPlanning;
import de.belvotia.dscript.embedded.WeekPlanningValidation;
import de.belvotia.util.TextTokenizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

public class AutotaskThread extends Thread {
    private static Logger log = Logger.getLogger(AutotaskThread.class);
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms (four hours), well within int range.
     */
    public final static int AUTOTASK_PERIOD = 4 * 60 * 60 * 1000;
    private Grammar grammar;
    /**
     * Set by end(); the loop tests it before each cycle.
     */
    private boolean end;

    public AutotaskThread(Resource grammar) {
        super("Autotask");
        this.grammar = parseGrammar(grammar);
    }

    public void run() {
        log.info("Autotask start");
        // Only InterruptedException is caught. Any other exception from parsing or proving leaves
        // run() and ends the thread. If an interrupt arrives while end is still false, the next
        // check runs at once instead of after the full period.
        while (!end) {
            try {
                Predicate pred = Builder.parse("autotaskCheck").buildPredicate(grammar);
                pred.proof();
                AutotaskThread.sleep(AUTOTASK_PERIOD);
            } catch (InterruptedException e) {
                log.debug("Autotask ending");
            }
        }
        log.info("Autotask end");
    }

    public void end() {
        end = true;
        // Without the interrupt, end() would wait up to one full period before the loop noticed
        // the flag.
        interrupt();
    }

    private Grammar parseGrammar(Resource f) {
        Grammar grammar = null;
        try {
            // Spring's getFile throws an IOException when the resource cannot be resolved to a
            // file on disk, which lands in the catch below.
            grammar = Builder.parse(new TextTokenizer(new InputStreamReader(new FileInputStream(f.getFile()), "UTF-8"), new char[]{'@'})).buildGrammar();
            // The predicates are registered after parsing and before run() first builds a goal
            // from this grammar.
            grammar.getLibrary().register(new StoragePredicate());
            grammar.getLibrary().register(new Storage2Predicate());
            grammar.getLibrary().register(new Storage3Predicate());
            grammar.getLibrary().register(new ProceduralScript());
            grammar.getLibrary().register(new BranchingScript());
            grammar.getLibrary().register(new SetSessionAttribute());
            grammar.getLibrary().register(new GetSessionAttribute());
            grammar.getLibrary().register(new DateWizard());
            grammar.getLibrary().register(new StringToMillis());
            grammar.getLibrary().register(new AdaptDate());
            grammar.getLibrary().register(new WeekPlanning());
            grammar.getLibrary().register(new Feature());
            grammar.getLibrary().register(new MillisToString());
            grammar.getLibrary().register(new WeekPlanningValidation());
            grammar.getLibrary().register(new LastDay());
            grammar.getLibrary().register(new Translate());
            grammar.getLibrary().register(new TaskpoolPriority());
        } catch (IOException e) {
            log.fatal("File gramar not found");
        }
        // After an IOException the grammar stays null, both fatal messages are logged, and the
        // constructor still completes with a null grammar.
        if (grammar == null) {
            log.fatal("Parse grammar failed");
        }
        return grammar;
    }


}
