/*
 * Prepares the application when the servlet starts. init points MailForming at WEB-INF, parses the
 * mail forms and cleans the index. It then starts a low-priority thread and marks startup as OK
 * right away, without waiting for that thread. The thread parses wf.xml into a workflow Graph
 * stored in the servlet context, then, unless a status update is running, builds one AbcAgent per
 * ABC component into a static AgentPool, also stored in the context. destroy stops that pool.
 */
package cz.zenvovan.jobpool.servlets;

import cz.zenvovan.helpdesk.access.TaskpoolStatus;
import cz.zenvovan.helpdesk.agents.AbcAgent;
import cz.zenvovan.helpdesk.agents.AbcScriptAction;
import cz.zenvovan.helpdesk.agents.AbcScriptCondition;
import cz.zenvovan.helpdesk.agents.AgentPool;
import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.AbcComponent;
import cz.zenvovan.helpdesk.middle.ComponentBuilder;
import cz.zenvovan.helpdesk.workflow.Graph;
import cz.zenvovan.helpdesk.workflow.GraphBuilder;
import cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraphBuilder;
import cz.zenvovan.jobpool.logic.mailing.MailForming;
import cz.zenvovan.jobpool.logic.utils.TpIndexer;

import de.belvotia.script.taskpool.ScriptFragment;

import java.io.File;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@SuppressWarnings("serial")
public class WorkerServlet extends HttpServlet {
    
    /**
     * Shared between the startup thread, which assigns it, and destroy, which reads it. It stays
     * null until the thread reaches agent creation, so a destroy before then does nothing.
     */
    static AgentPool agentPool;

    private Logger log = Logger.getLogger(WorkerServlet.class);
    
    /**
     * Context attribute key under which the parsed workflow graph is stored.
     */
    public static final String GRAPH_CONTEXT_ADDRESS=
        "cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraph";
    /**
     * Class name passed to GraphBuilder.newInstance; its result is cast to TaskpoolGraphBuilder.
     */
    public static final String GRAPH_BUILDER_CLASS=
        "cz.zenvovan.helpdesk.workflow.tp.TaskpoolGraphBuilder";

    public synchronized void init() {

        // The path is set before init and ends with a file separator.
        MailForming.setPath(
            getServletContext().getRealPath("/WEB-INF")
                + File.separator);
        try {
            MailForming.init();
            log.info("Mail form parsed");
        } catch (Exception e) {
            // A failure to parse the mail forms is logged as fatal, but startup continues.
            log.fatal("Mail form not parsed\n", e);
        }
        
        TpIndexer.clean(); 

        // workflow graph and ABC agents are set up in the background
        Thread thread = new Thread(new Runnable() {
        
            public void run () {
            
                try {
                    // The workflow definition is read from /WEB-INF/xml/wf.xml through the
                    // context's real path.
                    String fileName = getServletContext().getRealPath(
                        "/WEB-INF/xml/wf.xml");
                    File file = new File(fileName);
                    DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder =
                        factory.newDocumentBuilder();
                    Document document = docBuilder.parse(file);
                    TaskpoolGraphBuilder builder=
                        (TaskpoolGraphBuilder)GraphBuilder.newInstance(
                            GRAPH_BUILDER_CLASS,
                            document.getDocumentElement());

                    Graph graph = builder.getGraph();
                    // A null graph is raised as an exception so it is caught below and logged as
                    // fatal. No graph attribute is then set, but agent setup still runs.
                    if (graph==null) {
                        throw new Exception(
                            "GraphBuilder didn't return any graph. "+
                            "There must be some mistake.\n"+
                            "Please repair wf.xml and restart the "+
                            "application.\n===========================");
                    }
                    
                    getServletContext().setAttribute(GRAPH_CONTEXT_ADDRESS, graph);
                    log.info("Taskpool graph parsed...");
                    log.debug("Parsed graph:\n"+graph.toString());
            
                } catch (Exception e) {
                    log.fatal("Workflow error", e);
                }

                // vytvori agenty pro ABC, ale jen pokud nejde o update TaskpoolStatus
                if (!TaskpoolStatus.isStatusUpdate()) {
                	String scriptPath = getServletContext().getRealPath("/WEB-INF/sbs");
                    File file = new File(scriptPath + File.separator + "abclib.sbs");
                    // The script library abclib.sbs is optional. When the file is absent, every
                    // condition and action gets null.
                    ScriptFragment sf = (file.isFile() ? new ScriptFragment(file) : null);
                    
                	ComponentBuilder builder = HelpdeskFactory.newInstance().getComponentBuilder();
                    Iterator iter = builder.getAbcCollection().iterator();
                    int n = 0;
                    agentPool = new AgentPool();
                    while (iter.hasNext()) {
                    	try {
                            // The collection holds Integer component ids, and each id is resolved
                            // to its component. Agents are numbered AbcAgent1, AbcAgent2 and so
                            // on.
                            AbcComponent c = builder.getAbcComponent(((Integer)iter.next()).intValue());
                            AbcAgent agent = new AbcAgent("AbcAgent" + ++n, "AbcAgent", c);
                            agent.add(new AbcScriptCondition(c.getCondition(), sf));
                            agent.add(new AbcScriptAction(c.getAction(), sf));
                            agentPool.add(agent, c.getComponentId(), 3600000);
                            c.close();
                        } catch (NullPointerException e) {
                            log.error("Null for component");
                        }
                    }
                    getServletContext().setAttribute("AgentPool", agentPool);
                }

                log.info("Taskpool initialized complete");                
            }
        });
        // setStartOk runs right after start, so startup is reported as OK before the graph and
        // agents exist.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        TaskpoolStatus.setStartOk();
    }

    /**
     * Stops the agents only if the background thread has already created the pool.
     */
    public synchronized void destroy() {
        if (agentPool != null) {
            agentPool.stop();
        }
    }
}
