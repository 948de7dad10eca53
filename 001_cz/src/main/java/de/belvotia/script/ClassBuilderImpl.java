/*
 * Parses a script class declaration by reading a name token and handing the body to a new
 * BlockBuilder, returning a ScriptClass holding that block, or null after any failure.
 */
package de.belvotia.script;

import de.belvotia.util.AbstractTokenizer;

public class ClassBuilderImpl extends ClassBuilder{

    @Override
    public ScriptClass parse(AbstractTokenizer tk) {
        AbstractTokenizer.Token token = null;
        if (!tk.hasNext()) {
            tk.error("Unexpected end of file");
            return null;
        }
        token = tk.next();
        // Only a token whose xar is -1 and which does not begin with a double quote is accepted as
        // the class name.
        if (token.xar == -1 && !token.text.startsWith("\"")) {
            ScriptClass cl = new ScriptClass(token.text);
            if (!tk.hasNext()) {
                tk.error("Unexpected end of file");
                return null;
            }
            BlockBuilder blockBuilder = BlockBuilder.newInstance();
            Block block = blockBuilder.parse(tk);
            // A failed body parse returns null without reporting another error here.
            if (block == null)
                return null;
            cl.setBlock(block);
            return cl;
        }
        tk.error("Identifier expected instead of " + token);
        return null;
    }

}
