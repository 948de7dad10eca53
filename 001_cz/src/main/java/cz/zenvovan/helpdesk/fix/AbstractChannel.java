package cz.zenvovan.helpdesk.fix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Filters a model: apply walks model.getCollection() in iteration order and copies each element
 * that the subclass's matches accepts into a new ArrayList. Every element must be an Artefact, or
 * the cast throws.
 */
public abstract class AbstractChannel implements Channel {
    public Collection apply(DataModel model) {
        Collection coll = new ArrayList();

        Iterator iter = model.getCollection().iterator();
        while (iter.hasNext()) {
            Artefact artefact = (Artefact)iter.next();
            if (matches(artefact)) {
                coll.add(artefact);
            }
        }

        return coll;
    }

    public abstract boolean matches(Artefact artefact);
}
