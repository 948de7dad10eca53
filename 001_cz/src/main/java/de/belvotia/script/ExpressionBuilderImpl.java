/*
 * Turns a token stream into an Expression tree by recursive descent, with one method per
 * precedence level. Each level receives the first token of its operand already read, parses its
 * tighter operand, then reads one lookahead token and either consumes its operator or gives the
 * token back for an outer level. The tokenizer is the only shared state, so each level leaves it
 * positioned just after what it consumed. Errors are reported through tokenizer.error and
 * signalled by returning null, which a level passes upward when its first operand fails.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.TextTokenizer;
import de.belvotia.util.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * This class parses expressions (Expression) from a tokenizer.
 *
 */
public class ExpressionBuilderImpl extends ExpressionBuilder {

    public ExpressionBuilderImpl() {
    }

    /**
     * Parses an expression from a string.
     */
    public Expression parse(String text) {
        TextTokenizer tokenizer = new TextTokenizer(text, false, false);
        return parse(tokenizer);
    }

    /**
     * Parses an expression from a tokenizer.
     */
    public Expression parse(AbstractTokenizer tokenizer) {
        // Tokenizers other than TextTokenizer fail later, because parseAtom casts to
        // TextTokenizer.
        return parse(tokenizer, null);
    }

    /**
     * Parses an expression, starting with the given token if it is not null.
     */
    public Expression parse(AbstractTokenizer tokenizer, Token nextToken) {
        // The end check runs before nextToken is looked at, so a supplied token is not parsed when
        // the tokenizer holds nothing more, and null is returned after the error.
        if (!tokenizer.hasNext()) {
            tokenizer.error("Unexpected end of file");
            return null;
        }
        // nextToken lets a caller that already read a lookahead token start the parse with it
        // instead of giving it back first.
        Token token = nextToken != null ? nextToken : tokenizer.next();
        return parseExpression(tokenizer, token);
    }

    protected Expression parseExpression(AbstractTokenizer tokenizer,
            Token token) {
        // Parsing starts at the conditional and descends through or, and, not, comparison,
        // additive, multiplicative, '#' calls and atoms, each binding tighter than the one before.
        return parseIf(tokenizer, token);
    }

    /**
     * Comma-separated expressions nest to the right, so "a, b, c" becomes Chain(a, Chain(b, c)),
     * which evaluates them in order and yields the last value.
     */
    protected Expression parseChain(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseIf(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        // Running out of tokens right after an operand is not an error at this or the other binary
        // levels; the operand alone is the result.
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        token = tokenizer.next();
        if (token.xar == ',') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parseChain(tokenizer, token);
            return new ExpressionChain(operand1, operand2);
        } else {
            // A token that is not this level's operator belongs to an outer level, so it goes back
            // to the tokenizer.
            tokenizer.giveBack(token);
            return operand1;
        }
    }

    /**
     * The condition is an or-level expression and both branches recurse into parseIf, so "x ? y :
     * z ? u : v" nests the second conditional in the else branch.
     */
    protected Expression parseIf(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseOr(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        token = tokenizer.next();
        if (token.xar == '?') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parseIf(tokenizer, token);
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // Once '?' has been consumed, ':' is mandatory, and its absence is reported and yields
            // null.
            if (token.xar != ':') {
                tokenizer.error("Symbol ':' expected instead of " + token);
                return null;
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand3 = parseIf(tokenizer, token);
            return new ExpressionIf(operand1, operand2, operand3);
        } else {
            tokenizer.giveBack(token);
            return operand1;
        }
    }

    /**
     * '|' recurses on its right side, so "a | b | c" yields Or(a, Or(b, c)); both operands come
     * from the and-level, so '&' binds tighter.
     */
    protected Expression parseOr(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseAnd(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        token = tokenizer.next();
        if (token.xar == '|') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parseOr(tokenizer, token);
            return new ExpressionOr(operand1, operand2);
        } else {
            tokenizer.giveBack(token);
            return operand1;
        }
    }

    /**
     * Same right-recursive shape as parseOr, one level tighter, so "a & b | c" parses as Or(And(a,
     * b), c).
     */
    protected Expression parseAnd(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseNot(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        token = tokenizer.next();
        if (token.xar == '&') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parseAnd(tokenizer, token);
            return new ExpressionAnd(operand1, operand2);
        } else {
            tokenizer.giveBack(token);
            return operand1;
        }
    }

    /**
     * A leading '!' negates only the comparison that follows, so "!a & b" is And(Not(a), b); a
     * second '!' is handed to parseComparison rather than read as another negation.
     */
    protected Expression parseNot(AbstractTokenizer tokenizer, Token token) {
        if (token.xar == '!') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand = parseComparison(tokenizer, token);
            return new ExpressionNot(operand);
        } else {
            return parseComparison(tokenizer, token);
        }
    }

    /**
     * At most one comparison operator is consumed, so in "a < b < c" the second '<' is left for
     * the outer levels.
     */
    protected Expression parseComparison(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parsePlus(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        boolean soft;
        token = tokenizer.next();
        // After an operand, '!' means not-equal and a single '=' means equal; the token after the
        // operator starts the right operand.
        if (token.xar == '!') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parsePlus(tokenizer, token);
            return new ExpressionNonEqual(operand1, operand2);
        } else if (token.xar == '=') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            Expression operand2 = parsePlus(tokenizer, token);
            return new ExpressionEqual(operand1, operand2);
        } else if (token.xar == '<') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // A '=' right after '<' or '>' makes the comparison inclusive and is consumed, e.g.
            // tokens '<', '=', 3 give LessEqual(a, 3), while '<', 3 gives Less(a, 3).
            soft = (token.xar == '=');
            if (soft) {
                token = tokenizer.next();
            }
            Expression operand2 = parsePlus(tokenizer, token);
            if (soft) {
                return new ExpressionLessEqual(operand1, operand2);
            } else {
                return new ExpressionLess(operand1, operand2);
            }
        } else if (token.xar == '>') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            soft = (token.xar == '=');
            if (soft) {
                token = tokenizer.next();
            }
            Expression operand2 = parsePlus(tokenizer, token);
            if (soft) {
                return new ExpressionGreaterEqual(operand1, operand2);
            } else {
                return new ExpressionGreater(operand1, operand2);
            }
        } else {
            tokenizer.giveBack(token);
            return operand1;
        }
    }

    /**
     * Loops instead of recursing, so additive operators group to the left: "10 - 4 - 3" gives
     * Minus(Minus(10, 4), 3), which is 3 under ordinary subtraction rather than the 9 of right
     * grouping.
     */
    protected Expression parsePlus(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseMulti(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        while (tokenizer.hasNext()) {
            token = tokenizer.next();
            if (token.xar == '+') {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                Expression operand2 = parseMulti(tokenizer, token);
                operand1 = new ExpressionPlus(operand1, operand2);
            } else if (token.xar == -1 && token.text.equals("-")) {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                Expression operand2 = parseMulti(tokenizer, token);
                operand1 = new ExpressionMinus(operand1, operand2);
            } else {
                tokenizer.giveBack(token);
                return operand1;
            }
        }
        return operand1;
    }

    /**
     * Same left-grouping loop for '*', '/' and '%' with '#' calls as operands, so "8 / 2 * 2"
     * groups as Multi(Div(8, 2), 2).
     */
    protected Expression parseMulti(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseObjectCall(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        while (tokenizer.hasNext()) {
            token = tokenizer.next();
            if (token.xar == '*') {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                Expression operand2 = parseObjectCall(tokenizer, token);
                operand1 = new ExpressionMulti(operand1, operand2);
            } else if (token.xar == '/') {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                Expression operand2 = parseObjectCall(tokenizer, token);
                operand1 = new ExpressionDiv(operand1, operand2);
            } else if (token.xar == '%') {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                Expression operand2 = parseObjectCall(tokenizer, token);
                operand1 = new ExpressionMod(operand1, operand2);
            } else {
                tokenizer.giveBack(token);
                return operand1;
            }
        }
        return operand1;
    }

    /**
     * An atom followed by one or more '#'-prefixed atoms becomes one ExpressionObjectCall that
     * holds the calls in source order, e.g. "obj#f()#g()" gives target obj and calls [f(), g()].
     */
    protected Expression parseObjectCall(AbstractTokenizer tokenizer, Token token) {
        Expression operand1 = parseAtom(tokenizer, token);
        if (operand1 == null) {
            return null;
        }
        if (!tokenizer.hasNext()) {
            return operand1;
        }
        token = tokenizer.next();
        if (token.xar != '#') {
            tokenizer.giveBack(token);
            return operand1;
        }
        List calls = new ArrayList();
        while (token.xar == '#') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // The atom after '#' must be a function call; any other atom type makes this cast
            // throw ClassCastException.
            ExpressionCall operand2 = (ExpressionCall) parseAtom(tokenizer, token);
            calls.add(operand2);
            if (!tokenizer.hasNext()) {
                return new ExpressionObjectCall(operand1, calls, tokenizer.getLineNumber());
            }
            token = tokenizer.next();
        }
        // The token that ended the loop is not '#' and belongs to an outer level.
        tokenizer.giveBack(token);
        return new ExpressionObjectCall(operand1, calls, tokenizer.getLineNumber());
    }

    /**
     * Atoms are told apart by the first token: tokens with xar -1 carry their content in text, and
     * any other xar is a single symbol character.
     */
    protected Expression parseAtom(AbstractTokenizer abstractTokenizer, Token token) {
        // The cast requires a TextTokenizer, and any other AbstractTokenizer throws
        // ClassCastException here.
        TextTokenizer tokenizer = (TextTokenizer) abstractTokenizer;
        Expression expr;
        // A word token starting with a double or single quote becomes a string literal, and the
        // raw token text is passed on with its quotes.
        if (token.xar == -1 &&
                (token.text.startsWith("\"") || token.text.startsWith("'"))) {
            expr = new ExpressionString(token.text, tokenizer.getLineNumber());
            return expr;
        } else if (token.xar == '(') {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            expr = parseExpression(tokenizer, token);
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != ')') {
                tokenizer.error("Symbol ')' expected instead of " + token);
                return null;
            }
            return expr;
        } else if (token.xar == -1 &&
                !token.text.startsWith("\"")) {
            String name = token.text;
            int number = 0;
            boolean isNumber = false;
            // Integer.parseInt decides between number and name; text that is not a valid int, such
            // as "12a" or "99999999999", is treated as a name.
            try {
                number = Integer.parseInt(name);
                isNumber = true;
            } catch (NumberFormatException e) {
                // not a number, treated as an identifier
            }
            if (tokenizer.hasNext()) {
                token = tokenizer.next();
                // A number is an integer literal unless '.' follows; then the next token's text is
                // the fraction, e.g. tokens 3, '.', 14 give 3.14, and a non-numeric fraction
                // reports "Number expected".
                if (isNumber) {
                    if (token.xar != '.') {
                        tokenizer.giveBack(token);
                        return new ExpressionInteger(number, tokenizer.getLineNumber());
                    }
                    if (!tokenizer.hasNext()) {
                        tokenizer.error("Unexpected end of file");
                        return null;
                    }
                    token = tokenizer.next();
                    try {
                        // Building the value from the parsed int drops leading zeros of the
                        // integer part, e.g. tokens "007", '.', "5" give 7.5.
                        double value = Double.parseDouble(number + "." + token.text);
                        return new ExpressionFloat(value, tokenizer.getLineNumber());
                    } catch (NumberFormatException e) {
                        // reported below
                    }
                    tokenizer.error("Number expected");
                    return null;
                }
                // After a name, '.' starts a dotted property path and '[' an indexed access, and
                // both produce an ExpressionObjectProperty on the named object.
                if (token.xar == '.' || token.xar == '[') {
                    if (!tokenizer.hasNext()) {
                        tokenizer.error("Unexpected end of file");
                        return null;
                    }
                    boolean bracket = (token.xar == '[');
                    token = tokenizer.next();

                    // The token after '.' or '[' must be a word token, so a bracket index cannot
                    // start with a symbol such as '('.
                    if (token.xar != -1) {
                        tokenizer.error("Identifier expected instead of " + token);
                        return null;
                    }

                    String property = null;
                    Expression exp = null;

                    // Path parts are joined with '|', and a part starting with a double quote
                    // loses its first and last character, e.g. obj.a."b".c gives property "a|b|c".
                    if (!bracket) {
                        // dotted property path, parts joined with '|'
                        boolean cont = false;
                        do {
                            if (cont) {
                                token = tokenizer.next();
                            }
                            String part = token.text;
                            if (part.startsWith("\"")) {
                                part = part.substring(1, part.length() - 1);
                            }
                            property = (property == null ? "" : property + "|") + part;
                            if (!tokenizer.hasNext()) {
                                // Input ending right after a part ends the path without any
                                // further read.
                                return new ExpressionObjectProperty(name, property, tokenizer.getLineNumber());
                            }
                            token = tokenizer.next();
                            cont = (token.xar == '.');
                        }
                        while (cont);
                        tokenizer.giveBack(token);
                    } else {
                        // The index is a full expression, parsed by a new builder from
                        // newInstance() and starting with the token already read.
                        exp = newInstance().parse(tokenizer, token);
                    }

                    // A ']' is consumed only in the bracket form; any other token, and any token
                    // after a dotted path, goes back, and parsing continues without an error.
                    if (tokenizer.hasNext()) {
                        token = tokenizer.next();
                        if (token.xar != ']' || !bracket) {
                            tokenizer.giveBack(token);
                        }
                    }
                    if (!bracket) {
                        return new ExpressionObjectProperty(name, property, tokenizer.getLineNumber());
                    } else {
                        return new ExpressionObjectProperty(name, exp, tokenizer.getLineNumber());
                    }
                } else if (token.xar == '(') {
                    // A name followed by '(' is a function call; arguments are read until ')' and
                    // each one becomes one parameter, in order.
                    expr = new ExpressionCall(name);
                    while (true) {
                        if (!tokenizer.hasNext()) {
                            tokenizer.error("Unexpected end of file");
                            return null;
                        }
                        token = tokenizer.next();
                        if (token.xar == ')') {
                            break;
                        }
                        // A ',' before an argument is skipped, so commas separate arguments but
                        // are not required between them.
                        if (token.xar == ',') {
                            if (!tokenizer.hasNext()) {
                                tokenizer.error("Unexpected end of file");
                                return null;
                            }
                            token = tokenizer.next();
                        }
                        // Each argument is a full expression parsed by a fresh builder, and a
                        // failed argument makes the whole call return null.
                        Expression param = newInstance().parse(tokenizer, token);
                        if (param == null) {
                            return null;
                        }
                        // The argument gets the same command as the call;
                        // ExpressionCall.setCommand later passes any new command to every
                        // argument.
                        param.setCommand(((ExpressionCall) expr).getCommand());
                        ((ExpressionCall) expr).addParameter(param);
                    }
                    return expr;
                } else {
                    tokenizer.giveBack(token);
                }
            }
            // The words true, false, null and nil become literals only when no '.', '[' or '('
            // followed, because those branches return earlier.
            if (name.equals("true")) {
                return new ExpressionBoolean(true, tokenizer.getLineNumber());
            } else if (name.equals("false")) {
                return new ExpressionBoolean(false, tokenizer.getLineNumber());
            } else if (name.equals("null")) {
                return new ExpressionNull(tokenizer.getLineNumber());
            } else if (name.equals("nil")) {
                return new ExpressionNil(tokenizer.getLineNumber());
            }
            // Any other name, including one at the very end of the input, is a variable reference.
            expr = new ExpressionVariable(name, tokenizer.getLineNumber());
            return expr;
        } else {
            // Symbol tokens that cannot start an atom, such as ')' or ',', end up here.
            tokenizer.error("Identifier or string or number expected instead of " + token);
            return null;
        }
    }
}
