/*
 * Background worker that deletes the contents of unpublished components, fetched in pages of a
 * hundred, pausing after each component. Both access services must be set through the setters
 * before the thread starts, because run uses them directly. end() sets the shared flag and
 * interrupts the sleep, so the loop stops after the current component.
 */
package cz.zenvovan.helpdesk.middle;

import cz.zenvovan.helpdesk.access.ComponentAccess;
import cz.zenvovan.helpdesk.access.ContentAccess;
import cz.zenvovan.helpdesk.metadata.Component;

import java.util.Collection;

import org.apache.log4j.Logger;

public class RemoveUnpublishedThread extends Thread {
    private static Logger log = Logger.getLogger(RemoveUnpublishedThread.class);

    private boolean end;

    // services
    ComponentAccess componentAccess;
    ContentAccess contentAccess;

    public RemoveUnpublishedThread() {
        super("Remove unpublished");
    }

    public void run() {
        log.info("Start unpublish components delete");
        //vymaz obsahy komponent ktere nejsou publishnute
        Collection components = null;

        int i = 0;

        do {
            // Passes i and 99+i, e.g. 0 and 99, then 100 and 199; the loop ends when a page comes
            // back empty.
            components = componentAccess.getUnpublishComponentCollection(i, 99 + i);
            for (Object o: components) {
                contentAccess.removeContents((Component) o);

                log.debug("Unpublish component delete");
                try {
                    // Pauses 100 seconds between components; an interrupt cuts the pause short,
                    // and the end flag is checked next.
                    sleep(100000); //pro chvili zastav vlakno
                } catch (InterruptedException e) {
                    log.debug("Remove unpublished component ending");
                }
                if (end) {
                    break;
                }
            }
            // This second check also leaves the outer loop, so no further page is fetched.
            if (end) {
                break;
            }
            i += 100;
        } while (components.size() != 0);

        log.info("End unpublish components delete");
    }

    public void end() {
        this.end = true;
        this.interrupt();
    }

    public ContentAccess getContentAccess() {
        return contentAccess;
    }

    public void setContentAccess(ContentAccess contentAccess) {
        this.contentAccess = contentAccess;
    }

    public ComponentAccess getComponentAccess() {
        return componentAccess;
    }

    public void setComponentAccess(ComponentAccess componentAccess) {
        this.componentAccess = componentAccess;
    }
}
