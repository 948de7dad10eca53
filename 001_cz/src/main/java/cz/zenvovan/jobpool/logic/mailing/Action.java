package cz.zenvovan.jobpool.logic.mailing;

import cz.zenvovan.jobpool.beans.HistoryState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class Action {

    public Action(Element node) {
        name = node.getAttribute("Name");
        String parameters = node.getAttribute("Parameters");
        if (parameters != null && parameters.length() > 0) {
            // Comma-separated list with each entry trimmed, e.g. "A, B" gives [A, B]; "A,,B" keeps
            // an empty middle entry.
            String[] pars = parameters.split(",");
            this.parameters = new ArrayList<String>();
            for (String s:pars) {
                this.parameters.add(s.trim());
            }
        }
        else {
            // An empty or absent attribute leaves parameters null, not an empty list.
            this.parameters = null;
        }
        // getElementsByTagName searches the whole subtree, and only its first Condition is used.
        // That condition gets the current fields, which still hold defaults here (no history, no
        // map, both flags false). setParameter replaces them later.
        if (node.getElementsByTagName("Condition").item(0) != null) {
            condition = new Condition((Element)node.getElementsByTagName("Condition").item(0), hs, mapStatesId, urgent, rightPriority);
        }
    }

    /**
     * Promenna obsahuje konkretni podminku, pomoci ktere se urci, zda akci povolit ci zamezit
     */
    private Condition condition;
    
    /**
     * Jmeno akce, ktera optackose karkterizuje, napr. Cc
     */
    private String name;
    
    /**
     * Seznam parametru akce, napr. adresa, na kterou se ma poslat kopie
     */
    private List<String> parameters;

    /**
     * Promenna obsahuje aktualni historii emailu
     */
    private HistoryState hs;
    
    /**
     * Klic je ID stavu, vraci true, pokud se jedna o nadrazeny stav. (Klice a hodnoty existuji pouze pro prime podrazene stavy a svuj stav)
     */
    private Map<Integer, Boolean> mapStatesId;
    
    /**
     * urgent flag z kontextu
     */
    private boolean urgent;
    
    /**
     * prioritni flag z kontextu
     */
    private boolean rightPriority;
    
    /**
     * Metoda nastavi parametry, pomoci kterych se ps sestavi mail, napr. Zadavatel, Job, ...
     */
    public void setParameter(HistoryState hs, Map<Integer, Boolean> mapStatesId, boolean urgent, boolean rightPriority) {
        this.hs = hs;
        this.urgent = urgent;
        this.rightPriority = rightPriority;
        this.mapStatesId = mapStatesId;
        if (condition != null) {
            condition.setParameter(hs, mapStatesId, urgent, rightPriority);
        }
    }
    
    public boolean isAccept() {
        // With no condition the action is always accepted.
        return condition == null || condition.isAccept();
    }
    
    public List<String> getParameters() {
        return parameters;
    }
    
    public String getName() {
        return name;
    }

}
