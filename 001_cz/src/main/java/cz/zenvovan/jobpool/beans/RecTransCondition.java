package cz.zenvovan.jobpool.beans;

import cz.zenvovan.helpdesk.factory.HelpdeskFactory;
import cz.zenvovan.helpdesk.middle.HelpdeskDynamicField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recursive descent implementation of parsing and 
 * converting condition from short form to SQL form.
 * Only 2 public methods exists: getInstance - create instance, translate - catch translated condition.
 * @see ListTasksBean
 */

class RecTransCondition {
    
    // condition as list
    private List<String> chars;
    // original condition (without modification)
    private String origCondition;
    // position pointer of reading condition
    private int position = 0;
    // resulting condition
    private StringBuffer condition = new StringBuffer();
    // currently readed value
    private String value = "";
    // position of the currently readed symbol, white chars before it included
    private int start = 0;
    // instance of ListTasksBean - for list of dynamic fields
    private ListTasksBean listTasksBean;
    
    // symbols
    private enum Symbols { 
        PARENTHESIS_L, PARENTHESIS_R, OR, AND, STOP, QUOTE, NOT_EQUAL, LESS,
        GREAT, EQUAL, END, SPACE, OTHER, NUMBER, STRING, WHITE_CHAR 
    };
    
    private Symbols symbol;

   /**
    * Constructor for condition parsing and transation (private).
    * @param condition short form of condition
    */
    private RecTransCondition(String condition, ListTasksBean ltb) {
        origCondition = condition;
        listTasksBean = ltb;
        // some modifications in condition for better condition behavior
        condition = condition.replaceAll("contains[ ]*\\([ ]*pool.category[ ]*,", "(pool.category like")
                .replaceAll("1[ ]*=[ ]*1", "task.id!0");
        chars = new ArrayList<>(Arrays.asList(condition.split("")));
    }
    
   /**
    * Create instance of RecTransCondition class and prepare condition for parsing.
    * @param condition original condition (short form)
    * @param ltb ListTasksBean instance - for list of dynamic fields
    * @return prepared RecTransCondition instance for parsing and translation
    */
    public static RecTransCondition getInstance(String condition, ListTasksBean ltb) {
        return new RecTransCondition(condition, ltb);
    }
    
    /**
     * Parse and translate condition from short form to SQL form.
     * @return translated condition in SQL form
     * @throws Exception when condition is bad-formed or mistake in translation 
     */
    public String translate() throws Exception {
        zacatek();
        if (symbol != Symbols.END) {
            throw new Exception("Parse condition failed - end");
        }
        return condition.toString();
    }

    /**
     * Method get symbol from input condition.
     * On input is condition, position pointer of position in input condition,
     * For result of this method is important variables symbol and value.
     */    
    void readSymbol() {
        value = "";
        start = position;
        symbol = Symbols.END;
        String c;
        char cc;

        loop:
        while (position < chars.size()) {
            c = chars.get(position);
            cc = c.charAt(0);
            position++;
            if (Utils.isEmpty(value)) {
                if (c.equals("(")) {
                    symbol = Symbols.PARENTHESIS_L;
                } else if (c.equals(")")) {
                    symbol = Symbols.PARENTHESIS_R;
                } else if (c.equals("|")) {
                    symbol = Symbols.OR;
                } else if (c.equals("&")) {
                    symbol = Symbols.AND;
                } else if (c.equals(".")) {
                    symbol = Symbols.STOP;
                } else if (c.equals("'") || c.equals("\"")) {
                    symbol = Symbols.QUOTE;
                } else if (c.equals("!")) {
                    symbol = Symbols.NOT_EQUAL;
                } else if (c.equals("<")) {
                    symbol = Symbols.LESS;
                } else if (c.equals(">")) {
                    symbol = Symbols.GREAT;
                } else if (c.equals(" ")) {
                    value = " ";
                    symbol = Symbols.SPACE;
                } else if (c.equals("=")) {
                    symbol = Symbols.EQUAL;
                } else if ((cc >= '0' && cc <= '9') || cc == '-') {
                    value = c;
                    symbol = Symbols.NUMBER;
                    continue loop;
                } else if ((cc >= 'a' && cc <= 'z') || (cc >= 'A' && cc <= 'Z')) {
                    value = c;
                    symbol = Symbols.STRING;
                    continue loop;
                } else if (cc == '\n' || cc == '\t' || cc == '\r') {
                    symbol = Symbols.WHITE_CHAR;
                    continue loop;
                } else {
                    value = c;
                    symbol = Symbols.OTHER;
                }
                break loop;
            } else {
                if (((cc >= '0' && cc <= '9') && (symbol == Symbols.NUMBER || symbol == Symbols.STRING))
                        || (cc == '.' && symbol == Symbols.NUMBER)
                        || ((cc >= 'a' && cc <= 'z') || (cc >= 'A' && cc <= 'Z')) && symbol == Symbols.STRING) {
                    value += cc;
                } else {
                    if (value.equals("-") && symbol == Symbols.NUMBER) {
                        symbol = Symbols.STRING;
                    }
                    position--;
                    break loop;
                }
            }
        }
    }
    
    
    /**
    * Method compares input symbol with symbol of position pointer.
    * If symbols match, reads next symbol (readSymbol), otherwise throws exception.
    * @param symbol compare symbol 
    * @throws Exception when symbols do not match
    */    
    void compare(Symbols symbol) throws Exception {
        if (this.symbol.compareTo(symbol) == 0) {
            readSymbol();
        } else {
            throw new Exception("Parse condition failed - compare");
        }
    }
    
    /**
     * Implementation of BEGIN (Z) grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    void zacatek() throws Exception {
        readSymbol();
        switch (symbol) {
            case PARENTHESIS_L:
            case STRING:
            case NOT_EQUAL:
            case SPACE:
            case WHITE_CHAR:
                procA();
                break;
            default: throw new Exception("Parse condition failed - begin");
        }        
    }
    
    /**
     * Implementation of A grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private void procA() throws Exception {
        switch (symbol) {
            case SPACE:
            case WHITE_CHAR:
                procSpace();
            case PARENTHESIS_L:
            case STRING:
            case NOT_EQUAL:
                procB();
            default:
        }        
    }

    /**
     * Implementation of B grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private void procB() throws Exception {
    Boolean negation = false;
    
        switch (symbol) {
            case PARENTHESIS_L:
                condition.append("(");
                readSymbol();
                procA();
                procSpace();
                condition.append(")");
                compare(Symbols.PARENTHESIS_R);
                procSpace();
                procC();
                break;
            case NOT_EQUAL:
                readSymbol();
                negation = true;
                procSpace();
                if (symbol != Symbols.STRING) {
                    throw new Exception("Parse condition failed - 'task' or 'pool' not found");
                }
            case STRING:
                if (value.equalsIgnoreCase("task") || value.equalsIgnoreCase("pool")) {
                    String obj = ListTasksBean.replaceStringObject.get(value.toLowerCase());
                    String dynFieldProp = null;
                    readSymbol();
                    compare(Symbols.STOP);
                    if (value.equalsIgnoreCase("dynamicfields") || value.equalsIgnoreCase("dynamicfieldsobj")) {
                        dynFieldProp = value;
                    } else {
                        String t = ListTasksBean.replaceStringCondition.get(value.toLowerCase());
                        if (t == null) {
                            condition.append(obj);
                            t = ListTasksBean.replaceString.get(value.toLowerCase());
                        } else {
                            t = t.replace("#logged.id#", String.valueOf(listTasksBean.getLogged().getId()));
                        }
                        if (t == null) {
                            throw new Exception("Parse condition failed - property not found");
                        }
                        condition.append(t);
                    }
                    compare(Symbols.STRING);
                    procExt(dynFieldProp);
                    procSpace();
                    Boolean like = procO(negation);
                    procSpace();
                    procV((dynFieldProp != null), like);
                    procSpace();
                    procC();
                } else {
                    throw new Exception("Parse condition failed - 'task' or 'pool' not found");
                }                
                break;
            default:  throw new Exception("Parse condition failed - property"); 
        }
    }

    /**
     * Implementation of O grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private Boolean procO(Boolean negation) throws Exception {
    Boolean like = false;
    
        switch (symbol) {
            case STRING:
                if (value.equalsIgnoreCase("like")) {
                    condition.append(!negation ? " LIKE " : " NOT LIKE ");
                    like = true;
                    readSymbol();
                    break; 
                } else {
                    throw new Exception("Parse condition failed - operator");   
                } 
            case NOT_EQUAL:
                condition.append(!negation ? " <> " : " = ");
                readSymbol();
                break;
            case LESS:
                condition.append(!negation ? " <" : " >");
                readSymbol();
                procE(negation);
                break;
            case GREAT:
                condition.append(!negation ? " >" : " <");
                readSymbol();
                procE(negation);
                break;
            case EQUAL:
                condition.append(!negation ? " = " : " <> ");
                readSymbol();
                break;
            default:  throw new Exception("Parse condition failed - operator");            
        }
        
        return like;       
    }
    
    /**
     * Implementation of E grammar.
     */    
    private void procE(Boolean negation) {            
        switch (symbol) {
            case EQUAL:
                condition.append(!negation ? "= " : " ");
                readSymbol();
                break;
            default:
                condition.append(!negation ? " " : "= ");
                break;            
        }        
    }
    
    /**
     * Implementation of V grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private void procV(Boolean dynFieldProp, Boolean like) throws Exception {
        switch (symbol) {
            case STRING:
                if (value.equalsIgnoreCase("curruser")) {
                    readSymbol();
                    compare(Symbols.STOP);
                    if (value.equalsIgnoreCase("id")) {
                        compare(Symbols.STRING);
                        condition.append(listTasksBean.getLogged().getId());
                    } else {
                        throw new Exception("Parse condition failed - value");
                    }
                } else {
                    throw new Exception("Parse condition failed - value");
                }
                break;
            case QUOTE:
                condition.append("'").append(!like ? "" : "%");
                readSymbol();
                procS(like, dynFieldProp);
                break;
            case NUMBER:
                condition.append(!like ? "" : "'%").append(value).append(!like ? "" : "%'");
                readSymbol();
                break;
            default: throw new Exception("Parse condition failed - value"); 
        }
    }
   
    /**
     * Implementation of S grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private void procS(Boolean like, Boolean dynFieldProp) throws Exception {
        switch (symbol) {
            case STRING:
            case SPACE:
            case NUMBER:
            case OTHER:
            case PARENTHESIS_L:
            case PARENTHESIS_R:
            case OR:
            case AND:
            case STOP:
            case NOT_EQUAL:
            case LESS:
            case GREAT:
            case EQUAL:
                // the text as written: symbols and white chars too
                condition.append(escapeLiteral(String.join("", chars.subList(start, position))));
                readSymbol();
                procS(like, dynFieldProp);
                break;
            case QUOTE:
                condition.append(escapeLiteral(String.join("", chars.subList(start, position - 1))));
                String quote = "'";
                if (dynFieldProp && !like) {
                    int indexLastQuote = condition.lastIndexOf("'");
                    try {
                        Double.parseDouble(condition.substring(indexLastQuote + 1, condition.length()));
                        condition = condition.replace(indexLastQuote, indexLastQuote+1, "");
                        quote = "";
                    } catch (Exception e) {
                        quote = "'";
                    }
                }
                condition.append(!like ? "" : "%").append(quote);
                readSymbol();
                break;
            default: throw new Exception("Parse condition failed - text"); 
        }
    }
    
    /**
     * Escapes characters with special meaning inside a quoted SQL string literal.
     */
    private static String escapeLiteral(String text) {
        return text.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Implementation of C grammar.
     * @throws Exception when condition is bad-formed or mistake in translation  
     */
    private void procC() throws Exception {
        switch (symbol) {
            case OR: 
                condition.append(" OR ");
                readSymbol();
                procA();
                break;
            case AND: 
                condition.append(" AND ");
                readSymbol();
                procA();
                break;
            default:
        }
    }    

    /**
     * Implementation of SPACE grammar.
     */
    private void procSpace() {
        switch (symbol) {
            case SPACE:
            case WHITE_CHAR:
                readSymbol();
                procSpace();
                break;
            default:
        }
    }

    /**
     * Extension of a property: user name parts or a dynamic field looked up by name.
     * @throws Exception when condition is bad-formed or mistake in translation
     */
    private void procExt(String dynFieldProp) throws Exception {
        switch (symbol) {
            case STOP:
                readSymbol();
                if (value.equalsIgnoreCase("firstname") || value.equalsIgnoreCase("lastname")
                        || value.equalsIgnoreCase("fullname") || value.equalsIgnoreCase("username")) {
                    condition.append(value);
                    compare(Symbols.STRING);
                } else if (dynFieldProp.equalsIgnoreCase("dynamicfields") || dynFieldProp.equalsIgnoreCase("dynamicfieldsobj")) {
                    String dfType;
                    Integer dfId;
                    HelpdeskDynamicField hdf =HelpdeskFactory.newInstance().getComponentBuilder()
                                .getHelpdeskDynamicFieldByName(value, listTasksBean.getLogged().getCustomerId());
                    compare(Symbols.STRING);
                    dfId = hdf.getComponentId();
                    listTasksBean.addDynamicFieldId(dfId);
                    switch (hdf.getType()) {
                        case 1: 
                        case 2:            
                            dfType = "dfv"+dfId+".valueRadioSelect";
                            break;
                        case 10: 
                        case 12: 
                            dfType = "dfv"+dfId+".valueNumber";
                            break;
                        case 9: 
                        case 11:
                            dfType = procDfDateProp(dfId);                    
                            break;
                        default:
                            dfType = "dfv"+dfId+".valueString";
                    }
                    condition.append(dfType);
                } else {
                    throw new Exception("Parse condition failed - extension property");
                }
                break;
            default:
        }        
    }
    
    /**
     * Column of a date dynamic field, optionally compared to the current time in days, hours or minutes.
     * @throws Exception when the date property is unknown
     */
    private String procDfDateProp(Integer dfId) throws Exception {
        String ret = "dfv"+dfId+".valueDate";
        switch (symbol) {
            case STOP:
                readSymbol();
                if (value.equalsIgnoreCase("todatedays")) {
                    ret = "sp_dateCompare(dfv" + dfId + ".valueDate," + System.currentTimeMillis() + ",'D')";
                } else if (value.equalsIgnoreCase("todatehours")) {
                    ret = "sp_dateCompare(dfv" + dfId + ".valueDate," + System.currentTimeMillis() + ",'H')";
                } else if (value.equalsIgnoreCase("todateminutes")) {
                    ret = "sp_dateCompare(dfv" + dfId + ".valueDate," + System.currentTimeMillis() + ",'M')";
                } else {
                    throw new Exception("Parse condition failed - property of dynamic field");
                }             
                readSymbol();
                break;
            default:
        }
        return ret;
    }    

}
