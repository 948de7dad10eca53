package cz.zenvovan.jobpool.logic.mailing;

import cz.zenvovan.jobpool.beans.HistoryState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Condition {

    /**
     * StateId z historie
     */
    private Integer stateIdHS;
    
    /**
     * CondId z historie
     */
    private Integer condIdHS;
    
    /**
     * Jestli se pracuje s not nawzorku
     */
    private Boolean negative;
    
    /**
     * Vymluvna podminka
     */
    private Boolean rightPriority;
    
    /**
     * Vymluvna podminka
     */
    private String operator;
    
    /**
     * Vymluvna podminka
     */
    private Boolean isUrgent;
    
    /**
     * PubId z historie
     */
    private Integer pubId;
    
    /**
     * Podminky, ktere (a/nebo) musi byt splneny
     */
    private List<Condition> conditions;
    
    /**
     * Promenna obsahuje aktualni historii emailu
     */
    private HistoryState hs;
    
    /**
     * urgent flag z kontextu
     */
    private boolean urgentEnter;
    
    /**
     * prioritni flag z kontextu
     */
    private boolean rightPriorEnter;

    /**
     * Klic je ID stavu, vraci true, pokud se jedna o nadrazeny stav. (Klice a hodnoty existuji pouze pro prime podrazene stavy a svuj stav)
     */
    private Map<Integer, Boolean> mapStatesId;
    
    /**
     * Konstruktor: Zapamatuje si nastaveni a rekurzivne si vyhleda podminky v definici
     * @param node Nastaveni
     */
    public Condition(Element node) {
        // Defaults are no history, no state map, urgent false and rightPriority true. setParameter
        // must supply real values before isAccept is used.
        this(node, null, null, false, true);
    }
    
    /**
     * Konstruktor: Zapamatuje si nastaveni a rekurzivne si vyhleda podminky v definici
     * @param node Nastaveni
     * @param hs Udaje z historie emailu
     * @param urgent urgent flag z vstupniho contextu
     * @param rightPriority prioritni flag z vstupniho contextu
     */
    public Condition(Element node, HistoryState hs, Map<Integer, Boolean> mapStatesId, boolean urgent, boolean rightPriority) {
        this.hs = hs;
        this.urgentEnter = urgent;
        this.rightPriorEnter = rightPriority;
        this.mapStatesId = mapStatesId;

        String value = node.getAttribute("StateIdHS");
        // Each attribute is optional; an empty or missing one leaves the field null and skips that
        // check in isAccept. Numeric attributes must parse as int, or the constructor throws
        // NumberFormatException.
        this.stateIdHS = (value != null && value.length() != 0) ? Integer.parseInt(value) : null;
        value = node.getAttribute("Negative");
        // Any value other than exactly "true" gives false, not null.
        this.negative = (value != null && value.length() != 0) ? value.equals("true") : null;
        value = node.getAttribute("CondIdHS");
        this.condIdHS = (value != null && value.length() != 0) ? Integer.parseInt(value) : null;
        value = node.getAttribute("RightPriority");
        this.rightPriority = (value != null && value.length() != 0) ? value.equals("true") : null;
        value = node.getAttribute("IsUrgent");
        this.isUrgent = (value != null && value.length() != 0) ? value.equals("true") : null;
        value = node.getAttribute("PubId");
        this.pubId = (value != null && value.length() != 0) ? Integer.parseInt(value) : null;
        value = node.getAttribute("Operator");
        // Children are read only when Operator is present; without it, nested elements are
        // ignored.
        if (value != null && value.length() != 0) { //Existuji podrazene podminky
            this.operator = value;
            Node element = node.getFirstChild();
            while (element != null) {
                // Text and comment nodes are skipped. Every child element becomes a Condition,
                // whatever its tag name.
                if (element instanceof Element) {
                    Element e = (Element)element;
                    if (this.conditions == null) {
                        this.conditions = new ArrayList<Condition>();
                    }
                    // Children start with the same context; setParameter later pushes a new
                    // context through the whole tree.
                    this.conditions.add(new Condition(e, hs, mapStatesId, urgent, rightPriority));
                }
                element = element.getNextSibling();
            }
        }
    }

    /**
     * Metoda vraci, jestli je pravdivy vztah z flagu a nastaveni
     * @return true, Pokud je pravdivy vztah z flagu a nastaveni 
     */
    public boolean isAccept() {
        // Negative="true" rejects as soon as any given attribute matches the context. For example,
        // with IsUrgent="true" it accepts only when the urgent flag is false.
        if (negative != null && negative) {
            return isAcceptNegative();
        } else {
            return isAcceptNotNegative();
        }
    }

    /**
     * Metoda, ktera vraci, jestli je pravda, ze nejaka podminka neni splnena
     * @return true, Pokud je pravda, ze nejaka podminka neni splnena
     */
    private boolean isAcceptNegative() {
        // The negation covers only this node's own attributes. Child conditions below are still
        // combined by Operator without inversion. For the state check, only the key's presence in
        // mapStatesId counts.
        if (stateIdHS != null && mapStatesId.get(stateIdHS) != null) return false;
        if (condIdHS != null && condIdHS == hs.getCondId()) return false;
        if (isUrgent != null && isUrgent == urgentEnter) return false;
        if (rightPriority != null && rightPriority == rightPriorEnter) return false;
        if (pubId != null && pubId == hs.getPubId()) return false;
        if (conditions != null) {
            // Any Operator other than exactly "AND" (case-sensitive) is treated as OR.
            return operator.equals("AND") ? isAcceptAnd() : isAcceptOr();
        }
        return true;
    }
    
    /**
     * Metoda, ktera vraci, jestli jsou splneny podminky
     * @return true, Pokud jsou splneny podminky
     */
    private boolean isAcceptNotNegative() {
        // Every given attribute must match the context; an absent one imposes nothing. The state
        // check needs only the key in mapStatesId, whatever its Boolean value, so the map must be
        // set when StateIdHS is used.
        if (stateIdHS != null && mapStatesId.get(stateIdHS) == null) return false;
        // hs must be set whenever CondIdHS or PubId is given.
        if (condIdHS != null && condIdHS != hs.getCondId()) return false;
        if (isUrgent != null && isUrgent != urgentEnter) return false;
        if (rightPriority != null && rightPriority != rightPriorEnter) return false;
        if (pubId != null && pubId != hs.getPubId()) return false;
        if (conditions != null) {
            return operator.equals("AND") ? isAcceptAnd() : isAcceptOr();
        }
        return true;
    }
    
    /**
     * Metoda, ktera vraci, jestli jsou splneny vsechny podminky
     * @return true, Pokud jsou splneny vsechny podminky
     */
    private boolean isAcceptAnd() {
        // The list is never empty here, since it is created only when a child is added. The loop
        // stops at the first rejecting child.
        for (Condition condition:conditions) {
            if (!condition.isAccept()) return false;
        }
        return true;
    }
    
    /**
     * Metoda, ktera vraci, jestli je splnena aspon jedna podminka
     * @return true, Pokud je splnena aspon jedna podminka
     */
    private boolean isAcceptOr() {
        // Stops at the first accepting child; returns false only if every child rejects.
        for (Condition condition:conditions) {
            if (condition.isAccept()) return true;
        }
        return false;
    }
    
    /**
     * Metoda nastavi parametry, pomoci kterych se ps sestavi mail, napr. Zadavatel, Job, ...
     */
    public void setParameter(HistoryState hs, Map<Integer, Boolean> mapStatesId, boolean urgent, boolean rightPriority) {
        this.hs = hs;
        this.urgentEnter = urgent;
        this.rightPriorEnter = rightPriority;
        this.mapStatesId = mapStatesId;
        // Recurses so that every nested condition sees the same context as this one.
        if (conditions != null) {
            for (Condition condition:conditions) {
                condition.setParameter(hs, mapStatesId, urgent, rightPriority);
            }
        }
    }

}
