package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.Token;

public class BlockBuilderImpl extends BlockBuilder {

    @Override
    public Block parse(AbstractTokenizer tk) {
        return parse(tk, true);
    }

    /**
     * Reads either one command or a brace-enclosed list of commands. It returns null at end of
     * input or when a command fails to parse.
     */
    @Override
    public Block parse(AbstractTokenizer tk, boolean needSemicolon) {
        Block block = new Block();
        Token token = null;
        if (!tk.hasNext()) {
            // Unlike the later checks, this path writes to stderr instead of calling tk.error.
            System.err.println("Unexpected end of file");
            return null;
        }
        token = tk.next();
        Token next = null;
        
        CommandBuilder commandBuilder = CommandBuilder.newInstance();
        
        // Without '{' the token already read starts a single command, which is parsed with the
        // caller's semicolon rule.
        if (token.xar != '{') {
            Command command = commandBuilder.parse(tk, token, needSemicolon);
            if (command == null)
                return null;
            block.addCommand(command);
        }
        else {
            do {
                // next is null in the first pass, so the first command in braces is parsed without
                // a pre-read token. Later passes hand over the token read after the previous
                // command. For "{ a; b; }", a is parsed, "b" is read and passed on, and the '}'
                // read after b ends the loop.
                Command command = commandBuilder.parse(tk, next);
                if (command == null)
                    return null;
                block.addCommand(command);
                if (!tk.hasNext()) {
                    tk.error("Unexpected end of file");
                    return null;
                }
                next = token = tk.next();
            } while (token.xar != '}');
        }
        return block;
    }
}
