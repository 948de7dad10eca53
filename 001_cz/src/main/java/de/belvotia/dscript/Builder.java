/*
 * Recursive-descent parser that turns a token stream into a Grammar of Rules. A rule is a head
 * predicate, optional body predicates, optionally '|' followed by else predicates, and a closing
 * '.'. An argument is a variable when its first character is upper case, a list in brackets, or a
 * name with an optional parenthesised, comma-separated argument list. Any parse error makes the
 * method return null.
 */
package de.belvotia.dscript;

import de.belvotia.util.AbstractTokenizer;
import de.belvotia.util.TextTokenizer;
import de.belvotia.util.Token;

import java.io.File;
import java.io.IOException;

public class Builder {
	protected AbstractTokenizer tokenizer;

	protected Builder(String s) {
		this(new TextTokenizer(s,new char[]{'@'}));
	}

	protected Builder(AbstractTokenizer t) {
		tokenizer=t;
	}

	protected Builder(File file) throws IOException {
		this(new TextTokenizer(file));
	}

	public static Builder parse(String s) {
		return new Builder(s);
	}

	public static Builder parse(File file) throws IOException {
		return parse(new TextTokenizer(file,new char[]{'@'}));
	}
	
	public static Builder parse(AbstractTokenizer t) {
		return new Builder(t);
	}

	/**
	 * Prints the message to standard error and returns null, so callers can return its result as a
	 * failure.
	 */
	protected Object error(String msg) {
		System.err.println(msg);
		return null;
	}

	public Grammar buildGrammar() {
		Grammar grammar=new Grammar();
		Rule rule;

		while(true) {
			rule=buildRule(grammar);
			// One unparsable rule discards the whole grammar.
			if(rule==null) return null;
			grammar.add(rule);
			if(tokenizer.hasNext()==false) break;
			tokenizer.giveBack(tokenizer.getToken());
			// A rule with a body stops on its '.' without advancing, so that dot is skipped here
			// before the next rule.
			if(tokenizer.getToken().xar=='.') tokenizer.next();
			if(tokenizer.hasNext()==false) break;
		}

		return grammar;
	}

	public Rule buildRule(Grammar grammar) {
		Predicate head;
		Predicate p;
		Rule rule;
		Token token;

		// Like every argument parse, this leaves the tokenizer's current token on whatever follows
		// the head.
		head=(Predicate) buildArgument(grammar);
		if(head==null) return (Rule) error("Head of the rule could not be parsed");
		rule=new Rule(head);
		token=tokenizer.getToken();
		if(token.xar=='.') {
			if(tokenizer.hasNext()) tokenizer.next();
			return rule;
		}
		while(true) {
			// The token after the previous predicate is pushed back so that buildArgument reads it
			// again as the start of the next predicate.
			tokenizer.giveBack(token);
			p=(Predicate) buildArgument(grammar);
			if(p==null) return null;
			rule.add(p);
			token=tokenizer.getToken();
			if(token.xar=='.') break;
			if(token.xar=='|') break;
		}
		if(token.xar=='|') {
			if(tokenizer.hasNext()==false) return null;
			token=tokenizer.next();
			while(true) {
				tokenizer.giveBack(token);
				p=(Predicate) buildArgument(grammar);
				if(p==null) return null;
				rule.addElse(p);
				token=tokenizer.getToken();
				if(token.xar=='.') break;
				if(token.xar=='|') break;
			}
		}
		return rule;
	}

	public Predicate buildPredicate(Grammar grammar) {
		return (Predicate) buildArgument(grammar);
	}

	public Argument buildArgument(Grammar grammar) {
		Token token;
		Predicate p;
		Argument var;
		String name;

		if(tokenizer.hasNext()==false) return null;
		token=tokenizer.next();


		if(token.xar=='[') {
			return buildList(grammar);
		}

		// A token whose xar is not -1 is punctuation other than '[', and no argument can start
		// with it.
		if(token.xar!=-1) return null;
		if(Character.isUpperCase(token.text.charAt(0))) {
			if(tokenizer.hasNext()) tokenizer.next();
			var=new Variable(token.text);
			return var;
		}
		else {
			name=token.text;
			// A quoted name loses its first and last character, so 'a b' becomes a b.
			if(name.charAt(0)=='\'') name=name.substring(1,name.length()-1);
			p=new Predicate(name,grammar);
			if(tokenizer.hasNext()==false) return p;
			token=tokenizer.next();
			// A name not followed by '(' is a predicate without arguments, and the token just read
			// stays current for the caller.
			if(token.xar!='(') return p;
			while(true) {
				if(tokenizer.hasNext()==false) return null;
				var=buildArgument(grammar);
				if(var==null) return null;
				p.add(var);
				token=tokenizer.getToken();
				if(token.xar==',') continue;
				break;
			}
			// Anything other than ')' after the last argument is a parse error.
			if(token.xar!=')') return null;
			if(tokenizer.hasNext()) tokenizer.next();
		}
		return p;
	}
	
	protected Predicate buildList(Grammar grammar) {
		Predicate list;
		Token token;
		Argument var;
		int xar;
		
		if(tokenizer.hasNext()==false) return null;
		token=tokenizer.next();
		if(token.xar==']') {
			if(tokenizer.hasNext()) tokenizer.next();
			return new Predicate("@eol",grammar);
		}
		tokenizer.giveBack(token);
		var=buildArgument(grammar);
		if(var==null) return null;
		
		token=tokenizer.getToken();
		xar=token.xar;
		// Pushing ']' back lets the recursive call below see it and end the chain with "@eol".
		if(token.xar==']') tokenizer.giveBack(token);
		
		if(xar=='|') {
			// [var|var]
			Argument tail=buildArgument(grammar);
			if(tail==null) return null;
			list=new Predicate("@list",grammar);
			list.add(var);
			list.add(tail);
			// Skips the ']' that closes a [head|tail] list.
			if(tokenizer.hasNext()) tokenizer.next();
		}
		else {
			// [var...]
			list=buildList(grammar);
			if(list==null) return null;
			Predicate p=new Predicate("@list",grammar);
			p.add(var);
			p.add(list);
			list=p;
		}
		
		return list;
	}
}
