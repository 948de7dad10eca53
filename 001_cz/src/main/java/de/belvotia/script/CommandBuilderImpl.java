/*
 * Parses one script statement from the tokenizer by dispatching on its leading keyword (if, for,
 * while, alert, return, object, new, delete, set, var/let, call/fork/cut) and builds the matching
 * Command. Conditions, values and arguments go to ExpressionBuilder, and statement bodies go to
 * BlockBuilder. Every failure is reported through tokenizer.error and returns null, so callers
 * must check for null. After a simple statement a trailing ';' is consumed unless semicolon is
 * false. The if, for and while branches return earlier and never read a ';'.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.Token;

/**
 * Main Script grammar parser.
 */
public class CommandBuilderImpl extends CommandBuilder {
    /** {@inheritDoc} */
    public Command parse(AbstractTokenizer tokenizer, Token nextToken) {
        // The two-argument form always requires the terminating ';'.
        return parse(tokenizer, nextToken, true);
    }

    /** {@inheritDoc} */
    public Command parse(AbstractTokenizer tokenizer, Token nextToken, boolean semicolon) {
        // End of input is checked before each read, and the same check repeats before nearly every
        // later next() call.
        if (!tokenizer.hasNext()) {
            tokenizer.error("Unexpected end of file");
            return null;
        }
        // A caller that has already read the first token can pass it in here; null means the
        // keyword is read from the tokenizer.
        Token token = nextToken != null ? nextToken : tokenizer.next();
        // The keyword must be a word token: xar is -1 for it, and it is not a double-quoted
        // literal.
        if (token.xar != -1 || token.text.startsWith("\"")) {
            tokenizer.error("Identifier expected instead of " + token);
            return null;
        }
        Command command;
        if (token.text.equals("if")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // A symbol token carries its character in xar, so symbols are checked by comparing xar
            // with the expected character.
            if (token.xar != '(') {
                tokenizer.error("Symbol '(' expected");
                return null;
            }
            // The condition expression must leave the closing ')' unread, because the next token
            // is required to be ')'.
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != ')') {
                tokenizer.error("Symbol ')' expected");
                return null;
            }
            // A null from BlockBuilder means it has already reported the error, so this branch
            // only passes the null on.
            Block block = BlockBuilder.newInstance().parse(tokenizer);
            if (block == null) {
                return null;
            }
            command = new CommandIf(expression, block);
            // If input ends right after the body, the if statement is complete without an else and
            // is returned without an error.
            if (!tokenizer.hasNext()) {
                return command;
            }
            // One token is read ahead to see whether an else clause follows.
            token = tokenizer.next();
            if (token.xar == -1 && token.text.equals("else")) {
                Block elseBlock = BlockBuilder.newInstance().parse(tokenizer);
                if (elseBlock == null) {
                    return null;
                }
                ((CommandIf)command).setElseBlock(elseBlock);
            } else {
                // A token that is not 'else' is pushed back so that the next statement parse
                // starts with it.
                tokenizer.giveBack(token);
            }
            // An if statement returns here, so no ';' is expected after its block.
            return command;
        } else if (token.text.equals("for")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != '(') {
                tokenizer.error("Symbol '(' expected");
                return null;
            }
            // The initialiser block is parsed with BlockBuilder's default form, and the condition
            // expression follows it directly.
            Block firstBlock = BlockBuilder.newInstance().parse(tokenizer);
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != ';') {
                tokenizer.error("Symbol ';' expected");
                return null;
            }
            // The update block is parsed with false passed. The token after it must then be ')'
            // rather than ';'.
            Block lastBlock = BlockBuilder.newInstance().parse(tokenizer, false);
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != ')') {
                tokenizer.error("Symbol ')' expected");
                return null;
            }
            Block block = BlockBuilder.newInstance().parse(tokenizer);
            if (block == null) {
                return null;
            }
            // Like if, a for statement returns before the shared ';' check.
            command = new CommandFor(firstBlock, expression, lastBlock, block);
            return command;
        } else if (token.text.equals("while")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != '(') {
                tokenizer.error("Symbol '(' expected");
                return null;
            }
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != ')') {
                tokenizer.error("Symbol ')' expected");
                return null;
            }
            Block block = BlockBuilder.newInstance().parse(tokenizer);
            if (block == null) {
                return null;
            }
            // The while statement also returns without reading a ';'.
            command = new CommandWhile(expression, block);
            return command;
        } else if (token.text.equals("alert")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != '(') {
                tokenizer.error("Symbol '(' expected");
                return null;
            }
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            // After the message either ',' plus a level expression or ')' must follow. For
            // example, alert("x", 2) sets level to 2, and alert("x") leaves level null.
            token = tokenizer.next();
            Expression level = null;
            if (token.xar == ',') {
                level = ExpressionBuilder.newInstance().parse(tokenizer);
                if (level == null) {
                    return null;
                }
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
            }
            // The command is built before ')' is verified, but a mismatch still returns null.
            command = new CommandAlert(expression, level);
            if (token.xar != ')') {
                tokenizer.error("Symbol ')' expected");
                return null;
            }
        } else if (token.text.equals("return")) {
            // A return statement takes a bare expression with no parentheses, and the expression
            // is followed by the shared ';' check.
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            command = new CommandReturn(expression);
        } else if (token.text.equals("object")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // The name of the object to initialise must be an unquoted word.
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            command = new CommandObject(token.text);
        } else if (token.text.equals("new")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            String className = token.text;
            // A new statement takes two words, the class name and then the object name. For
            // example, "new Point p;" gives CommandNew("Point", "p").
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            command = new CommandNew(className, token.text);
        } else if (token.text.equals("delete")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            command = new CommandDelete(token.text);
        } else if (token.text.equals("set")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            String objName = token.text;
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // '.' introduces a named property and '[' introduces a computed index, and the bracket
            // flag records which form was used.
            if (token.xar != '.' && token.xar != '[') {
                tokenizer.error("Symbol '.' expected");
                return null;
            }
            boolean bracket = (token.xar == '[');
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // Only xar is checked here, so a double-quoted literal is also accepted as the
            // property token.
            if (token.xar != -1) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            String property = null;
            Expression exp = null;
            if (!bracket) {
                property = token.text;
                // A quoted property name loses its first and last characters. For example, set
                // o."x" = 1 stores the property as x.
                if (property.startsWith("\"")) {
                    property = property.substring(1, property.length() - 1);
                }
            } else {
                // In the bracket form the token already read becomes the first token of the index
                // expression.
                exp = ExpressionBuilder.newInstance().parse(tokenizer, token);
            }
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // The closing ']' is optional. For set o[i] = 5 the tokens o, [, i, ], = are read in
            // turn, and ']' is skipped before the '=' test.
            if (bracket && token.xar == ']') {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
            }
            if (token.xar != '=') {
                tokenizer.error("Symbol '=' expected instead of '" + token + "'");
                return null;
            }
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            // A non-null property selects the constructor for a fixed name. Otherwise the index
            // expression is stored and evaluated later.
            if (property != null) {
                command = new CommandSet(objName, property, expression);
            } else {
                command = new CommandSet(objName, exp, expression);
            }
        } else if (token.text.equals("var") || token.text.equals("let")) {
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            String varName = token.text;
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            // '=' and '@' are both accepted, and the choice is passed to CommandAssignment as the
            // append flag.
            if (token.xar != '=' && token.xar != '@') {
                tokenizer.error("Symbol '=' or '@' expected");
                return null;
            }
            boolean append = (token.xar == '@');
            Expression expression = ExpressionBuilder.newInstance().parse(tokenizer);
            if (expression == null) {
                return null;
            }
            command = new CommandAssignment(varName, expression, append);
        } else if (token.text.equals("call") || token.text.equals("fork") || token.text.equals("cut")) {
            // The three keywords share one syntax and differ only in the command class chosen.
            boolean fork = token.text.equals("fork");
            boolean cut = token.text.equals("cut");
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != -1 || token.text.startsWith("\"")) {
                tokenizer.error("Identifier expected instead of " + token);
                return null;
            }
            // All three classes extend AbstractCommand, which the cast on addParameter below
            // relies on.
            command = fork? new CommandFork(token.text) : cut? new CommandCut(token.text) : new CommandCall(token.text);
            if (!tokenizer.hasNext()) {
                tokenizer.error("Unexpected end of file");
                return null;
            }
            token = tokenizer.next();
            if (token.xar != '(') {
                tokenizer.error("Symbol '(' expected");
                return null;
            }
            // This loop collects the arguments until ')'. Before an argument a single ',' is
            // skipped if present, and the token after it starts the argument expression. For
            // example, f(a, b) reads a, then skips ',' and reads b, then stops at ')'.
            while (true) {
                if (!tokenizer.hasNext()) {
                    tokenizer.error("Unexpected end of file");
                    return null;
                }
                token = tokenizer.next();
                if (token.xar == ')') break;
                if (token.xar == ',') {
                    if (!tokenizer.hasNext()) {
                        tokenizer.error("Unexpected end of file");
                        return null;
                    }
                    token = tokenizer.next();
                }
                Expression exp = ExpressionBuilder.newInstance().parse(tokenizer, token);
                if (exp == null) {
                    return null;
                }
                // Each argument is linked to the command and then appended, so the list keeps
                // source order for positional binding.
                exp.setCommand(command);
                ((AbstractCommand)command).addParameter(exp);
            }
        } else {
            tokenizer.error("Unknown command " + token);
            return null;
        }
        // With semicolon false the statement ends here and any ';' stays in the tokenizer.
        if (!semicolon) {
            return command;
        }
        if (!tokenizer.hasNext()) {
            tokenizer.error("Unexpected end of file");
            return null;
        }
        token = tokenizer.next();
        if (token.xar != ';') {
            // The unexpected token's xar is shown as a character in the message.
            tokenizer.error("Symbol ';' expected instead of '" + (char)token.xar + "'");
            return null;
        }
        return command;
    }
}
