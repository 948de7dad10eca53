/*
 * Holds the shared setup for servlets that answer by proving queries: parseGrammar() rebuilds the
 * grammar from the roche.ds script in the web app on every call, registers the built-in predicates
 * and attaches the current request and session. newTransaction() and rollback() prove the
 * @synchronize and @rollback predicates against that grammar, so they are only usable after
 * parseGrammar(). The grammar is kept in one instance field, which is why subclasses handle one
 * request at a time.
 */
package cz.zenvovan.proform.servlets;

import de.belvotia.dscript.Builder;
import de.belvotia.dscript.Grammar;
import de.belvotia.dscript.Predicate;
import de.belvotia.dscript.embedded.AdaptDate;
import de.belvotia.dscript.embedded.BranchingScript;
import de.belvotia.dscript.embedded.CustomerIdPredicate;
import de.belvotia.dscript.embedded.DateWizard;
import de.belvotia.dscript.embedded.Feature;
import de.belvotia.dscript.embedded.GetSessionAttribute;
import de.belvotia.dscript.embedded.IsAdminPredicate;
import de.belvotia.dscript.embedded.LangIdPredicate;
import de.belvotia.dscript.embedded.LastDay;
import de.belvotia.dscript.embedded.LoggedUserIdPredicate;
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

abstract public class ProFormServlet extends HttpServlet {

    // the grammar of the request being processed: the subclasses process one request at a time
    protected Grammar grammar;

    /**
     * An instance field named after the base class, so subclasses log under the ProFormServlet
     * category.
     */
    Logger log = Logger.getLogger(ProFormServlet.class);

    protected void parseGrammar(HttpServletRequest request) throws MalformedURLException, IOException {

        // The script is read as UTF-8, and '@' is handed to the tokenizer as an extra character,
        // which lets names such as @synchronize and @list be written in the script.
        grammar = Builder.parse(
                new TextTokenizer(
                        new InputStreamReader(getServletContext().getResource("/WEB-INF/proform/dscript/roche.ds").openStream(), "UTF-8"),
                        new char[]{'@'})).buildGrammar();

        // Logging does not stop the method, so with a null grammar the first register call below
        // fails with a NullPointerException.
        if (grammar == null) {
            log.fatal("Parse grammar failed");
        }

        grammar.getLibrary().register(new StoragePredicate());
        grammar.getLibrary().register(new Storage2Predicate());
        grammar.getLibrary().register(new Storage3Predicate());
        grammar.getLibrary().register(new ProceduralScript());
        grammar.getLibrary().register(new BranchingScript());
        grammar.getLibrary().register(new SetSessionAttribute());
        grammar.getLibrary().register(new GetSessionAttribute());
        grammar.getLibrary().register(new IsAdminPredicate());
        grammar.getLibrary().register(new LangIdPredicate());
        grammar.getLibrary().register(new CustomerIdPredicate());
        grammar.getLibrary().register(new LoggedUserIdPredicate());
        grammar.getLibrary().register(new DateWizard());
        grammar.getLibrary().register(new StringToMillis());
        grammar.getLibrary().register(new WeekPlanning());
        grammar.getLibrary().register(new AdaptDate());
        grammar.getLibrary().register(new Feature());
        grammar.getLibrary().register(new MillisToString());
        grammar.getLibrary().register(new WeekPlanningValidation());
        grammar.getLibrary().register(new LastDay());
        grammar.getLibrary().register(new Translate());
        grammar.getLibrary().register(new TaskpoolPriority());

        // Stored under these names so that embedded predicates such as the session attribute ones
        // can reach the current request and session while proving.
        grammar.setAttribute("tomcatRequest", request);
        grammar.setAttribute("tomcatSession", request.getSession());
    }

    protected boolean newTransaction() {
        Predicate p = Builder.parse("@synchronize").buildPredicate(grammar);
        return p.proof() != null;
    }

    protected boolean rollback() {
        Predicate p = Builder.parse("@rollback").buildPredicate(grammar);
        return p.proof() != null;
    }
}
