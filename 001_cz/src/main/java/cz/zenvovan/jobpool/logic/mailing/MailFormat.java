package cz.zenvovan.jobpool.logic.mailing;

import cz.zenvovan.jobpool.beans.HistoryState;

import java.util.Map;

public class MailFormat {

    /**
     * Obsahuje predmet ps, napr. "DEMO: Podílení úloh"
     */
    private TagBody subject;

    /**
     * Obsahuje tolo ps
     */
    private TagBody body;
    
    /**
     * aktualni historie emailu (object pro psani do automatickeho psani do historie)
     */
    private HistoryState hs;
    
    /**
     * urgent nastaveny vstupnim contextem
     */
    private boolean urgent;
    
    /**
     * prirative nastaven vstupnim contextem
     */
    private boolean rightPriority;

    /**
     * Klic je ID stavu, vraci true, pokud se jedna o nadrazeny stav. (Klice a hodnoty existuji pouze pro prime podrazene stavy a svuj stav)
     */
    private Map<Integer, Boolean> mapStatesId;
    
    /**
     * konstruktor - nastaveni object s predmetem a telem ps
     * @param subject
     * @param body
     */
    public MailFormat(TagBody subject, TagBody body) {
        // subject and body must be non-null; they are used straight away.
        this.subject = subject;
        this.body = body;
        // At this point the context fields still hold defaults (null history and map, both flags
        // false). setParameter must be called before the formats are evaluated.
        this.subject.setParameter(hs, mapStatesId, urgent, rightPriority);
        this.body.setParameter(hs, mapStatesId, urgent, rightPriority);
    }
    
    /**
     * Metoda nastavi parametry, pomoci kterych se ps sestavi mail, napr. Zadavatel, Job, ...
     */
    public void setParameter(
            HistoryState hs, Map<Integer, Boolean> mapStatesId, boolean urgent, boolean rightPriority) {
        this.hs = hs;
        this.urgent = urgent;
        this.rightPriority = rightPriority;
        this.mapStatesId = mapStatesId;
        // Passes the same context on to both subject and body so that they stay consistent with
        // each other.
        this.subject.setParameter(hs, mapStatesId, urgent, rightPriority);
        this.body.setParameter(hs, mapStatesId, urgent, rightPriority);
    }

    public TagBody getSubject() {
        return subject;
    }
    
    public TagBody getBody() {
        return body;
    }
    
}
