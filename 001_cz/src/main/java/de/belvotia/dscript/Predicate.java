/*
 * Represents a logic term, a name with an ordered list of arguments that are variables or nested
 * predicates, and proves such terms as goals against a Grammar. Java lists and maps are turned
 * into chains of "@list" cells ending in "@eol", and getAvm and getList turn such chains back into
 * Java maps and lists. proof(Map) first asks the grammar's library for an embedded predicate by
 * name and arity, then handles built-ins whose names start with '@', then tries each rule the
 * grammar returns for the name. Bindings live in a Map keyed by variable name strings, and every
 * solution is one such map. A proof returns a Collection of solution maps, or null when nothing is
 * proven. Rule variables are kept apart from the caller's by prefixing names with raise and
 * raiseMap, and prevMap strips the prefix again afterwards.
 */
package de.belvotia.dscript;

import de.belvotia.script.Expression;
import de.belvotia.script.ObjectImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixnorix.CEStringComparator;
import cz.zenvovan.util.DatumTime;

/**
 * Extends Argument, so a predicate can sit in another predicate's argument list next to Variable
 * objects, and add gives each argument a parent link back to its container.
 */
public class Predicate extends Argument
{
    protected static CEStringComparator comp = new CEStringComparator();
    /**
     * Supplies the rules, the embedded-predicate library and the synchronize, commit, rollback and
     * extend calls. Every predicate built here is handed the same grammar.
     */
    protected Grammar grammar;
    protected String name;
    /**
     * Untyped list of Argument objects. Its size is the arity, and unification pairs arguments by
     * position, so their order matters.
     */
    protected List args;

    /**
     * Starts with no arguments, so unless add is called the result is an atom whose whole value is
     * its name, such as a number or a piece of text.
     */
    public Predicate(String n, Grammar g)
    {
        name = n;
        grammar = g;
        args = new ArrayList();
    }

    public Predicate(List list, Grammar g)
    {
        this(list, 0, g);
    }

    protected Predicate(List list, int index, Grammar g)
    {
        // Starts as a list cell and is renamed to "@eol" only when the list is empty.
        this("@list", g);
        if(list.isEmpty())
        {
            name = "@eol";
            return;
        }
        Object el = list.get(index);
        Predicate p = null;
        if(el instanceof String)
        {
            p = new Predicate((String) el, g);
        }
        else if(el instanceof Expression)
        {
            p = new Predicate(el.toString(), g);
        }
        else if(el instanceof ObjectImpl)
        {
            p = Predicate.create(((ObjectImpl)el).getMap(), g);
        }
        else if(el instanceof List)
        {
            p = new Predicate((List)el, g);
        }
        else if(el instanceof Map)
        {
            p = Predicate.create((Map)el, g);
        }

        if(p==null)
        {
            System.out.println(el.getClass());
        }

        this.add(p);
        // The last element gets a fresh "@eol" tail so that every chain ends in "@eol". Otherwise
        // the tail is built for the next index, so recursion depth grows with the list's length.
        Predicate tail = (index + 1 == list.size()) ? new Predicate("@eol", g) : new Predicate(list, index + 1, g);
        this.add(tail);
    }

    /**
     * Unless the text already starts with a quote or '[', it is wrapped in single quotes so
     * Builder reads it as one quoted atom, so abc is parsed as 'abc'. The empty-string test comes
     * first because charAt(0) would throw on empty text.
     */
    public static Predicate create(String expr, Grammar g)
    {
        if(!expr.equals("") && (expr.charAt(0) == '\'' || expr.charAt(0) == '[')) {}
        else
        {
            expr = "'" + expr + "'";
        }
        return Builder.parse(expr).buildPredicate(g);
    }

    public static Predicate create(Map map, Grammar g)
    {
        List list = new ArrayList();
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            List list2 = new ArrayList();
            list2.add(entry.getKey());
            list2.add(entry.getValue());
            list.add(list2);
        }
        return new Predicate(list, g);
    }

    /**
     * A predicate already is a value, so the bindings are ignored and the predicate itself is
     * returned.
     */
    public Predicate getValue(Map map)
    {
        return this;
    }

    public Grammar getGrammar()
    {
        return grammar;
    }

    /**
     * Copies this predicate through clone2(Map), which fills the map with pairs of each original
     * variable argument and its copy.
     */
    public Argument clone2()
    {
        Map map = new HashMap();
        Predicate p = (Predicate) clone2(map);
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Variable v1 = (Variable) entry.getKey();
            Variable v2 = (Variable) entry.getValue();
        }
        return p;
    }

    /**
     * Makes a shallow copy. Each direct Variable argument is replaced by its own clone2 copy and
     * recorded in map as old to new. Every other argument, nested predicates included, is reused
     * by reference and not copied.
     */
    protected Argument clone2(Map map)
    {
        Predicate p = new Predicate(name, grammar);
        Iterator iter = args.iterator();
        while(iter.hasNext())
        {
            Argument arg = (Argument) iter.next();
            Argument arg2;
            if(arg instanceof Variable)
            {
                arg2 = arg.clone2();
                map.put(arg, arg2);
            }
            else
            {
                arg2 = arg;
            }
            p.add(arg2);
        }
        return p;
    }

    /**
     * Every argument appended by this class's constructors and by the list building in the
     * built-ins comes through here, so each one gets its parent set.
     */
    public void add(Argument p)
    {
        args.add(p);
        p.setParent(this);
    }

    public List getArguments()
    {
        return args;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Name and arity together form the "name/arity" key used for the library lookup in proof.
     */
    public int getArity()
    {
        return args.size();
    }

    /**
     * Unifies with an empty prefix. Like the prefixed overload, it goes through unify2, and unify2
     * recurses back through unify.
     */
    protected boolean unify(Argument a1, Argument a2, Map map)
    {
        return unify(a1, a2, map, "");
    }

    protected boolean unify(Argument a1, Argument a2, Map map, String prefix)
    {
        return unify2(a1, a2, map, prefix);
    }

    /**
     * Binds variables in map so that a1 and a2 become equal, and returns false on a clash. Values
     * that are already bound are followed first: a1 is looked up under prefix plus its name, and
     * a2 under its plain name. The remaining cases are tried in order: two variables, two
     * predicates, a variable with a predicate, and a predicate with a variable. A binding value is
     * either a Predicate or another variable's name as a String, which makes the two variables
     * aliases.
     */
    protected boolean unify2(Argument a1, Argument a2, Map map, String prefix)
    {
        Predicate p1, p2;
        if(a1 instanceof Variable)
        {
            Variable v1 = (Variable) a1;
            // Only a1's variables carry the prefix, because a1 is the side whose names were
            // raised.
            p1 = Variable.getValue(prefix + v1, map);
            if(p1 != null)
            {
                return unify(p1, a2, map, prefix);
            }
        }
        if(a2 instanceof Variable)
        {
            Variable v2 = (Variable) a2;
            p2 = v2.getValue(map);
            if(p2 != null)
            {
                return unify(a1, p2, map, prefix);
            }
        }
        // If both variables hold values that differ, unification fails. Otherwise whichever value
        // exists is copied to the other variable. When v2 has no value, prefix plus v1 is bound to
        // v2's name, linking the two for later lookups.
        if(a1 instanceof Variable && a2 instanceof Variable)
        {
            Variable v1 = (Variable) a1;
            Variable v2 = (Variable) a2;
            p1 = v1.getValue(map);
            p2 = v2.getValue(map);
            if(p1 != null && p2 != null && !p1.equals(p2))
            {
                return false;
            }
            else if(p1 != null)
            {
                Variable.setValue(v2.toString(), p1, map);
            }

            if(p2 != null)
            {
                Variable.setValue(prefix + v1, p2, map);
            }

            if(p2 == null)
            {
                Variable.setValue(prefix + v1, v2.toString(), map);
            }

            return true;
        }
        else if(a1 instanceof Predicate && a2 instanceof Predicate)
        {
            Predicate p1_2 = (Predicate) a1;
            Predicate p2_2 = (Predicate) a2;
            if(p1_2.getName().equals(p2_2.getName())&&
               p1_2.getArity() == p2_2.getArity())
            {
                Iterator iter = p1_2.args.iterator();
                Iterator iter2 = p2_2.args.iterator();
                while(iter.hasNext())
                {
                    Argument aa1 = (Argument) iter.next();
                    Argument aa2 = (Argument) iter2.next();
                    if(aa1 instanceof Variable)
                    {
                        // A variable argument of a1 is renamed to carry the prefix before the
                        // recursive call.
                        aa1 = new Variable(prefix + aa1);
                    }
                    boolean b = unify(aa1, aa2, map, prefix);
                    if(!b)
                    {
                        return false;
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        else if(a1 instanceof Variable && a2 instanceof Predicate)
        {
            Variable v = (Variable) a1;
            Predicate p = (Predicate) a2;
            p2 = v.getValue(map);
            if(p2 != null && !p2.equals(p))
            {
                return false;
            }
            Variable.setValue(prefix + v, p, map);
            return true;
        }
        else if (a2 instanceof Variable && a1 instanceof Predicate)
        {
            Variable v = (Variable) a2;
            Predicate p = (Predicate) a1;
            p2 = v.getValue(map);
            if (p2 != null && !p2.equals(p))
            {
                return false;
            }
            Variable.setValue(v.toString(), p, map);
            return true;
        }
        // Any other pairing of argument types is printed and treated as a failed unification.
        System.out.println("???(1) " + a1 + " " + a2);
        return false;
    }

    /**
     * Wraps the solutions of a proof that starts with no bindings in a Result.
     */
    public Result evaluate()
    {
        return new Result(proof());
    }

    public Collection proof()
    {
        return proof(null);
    }

    /**
     * Returns the solution maps for this goal, or null when it cannot be proven. Most built-ins
     * copy map into map2 before changing anything, so the caller's bindings stay as they were.
     */
    protected Collection proof(Map map)
    {
        // The library key joins name and arity, so a two-argument goal named member is looked up
        // as "member/2".
        EmbeddedPredicate ep = getGrammar().getLibrary().get(getName()+"/"+getArity());
        if(ep!=null)
        {
            return ep.proof(args, map);
        }

        // A name that starts with '@' but matches none of the built-ins below falls through to the
        // rule lookup at the end.
        if(getName().charAt(0) == '@')
        {
            // "@"(A,B) unifies its two arguments explicitly and gives at most one solution, the
            // extended copy of the bindings.
            if(getName().equals("@"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);

                Map map2 = new HashMap();
                if(map != null)
                {
                    map2.putAll(map);
                }

                boolean b = unify(a1, a2, map2);
                if(b)
                {
                    Collection coll = new HashSet();
                    coll.add(map2);
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@not"))
            {
                Argument a1 = (Argument) args.get(0);

                Map map2 = new HashMap();
                if(map != null)
                {
                    map2.putAll(map);
                }

                Predicate p = (Predicate) a1;
                Collection coll = p.proof(map2);
                if(coll != null)
                {
                    return null;
                }
                else
                {
                    coll = new HashSet();
                    coll.add(map2);
                    return coll;
                }
            }

            else if(getName().equals("@synchronize"))
            {
                boolean b = getGrammar().synchronize();
                if(b)
                {
                    Collection coll = new HashSet();
                    if(map != null)
                    {
                        coll.add(map);
                    }
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@rollback"))
            {
                boolean b = getGrammar().rollback();
                if(b)
                {
                    Collection coll = new HashSet();
                    if(map != null)
                    {
                        coll.add(map);
                    }
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@commit"))
            {
                boolean b = getGrammar().commit();
                if(b)
                {
                    Collection coll = new HashSet();
                    if(map != null)
                    {
                        coll.add(map);
                    }
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@extend"))
            {
                Predicate p = (Predicate) args.get(0);
                p = p.resolve(map);
                getGrammar().extend(new Rule(p));

                Collection coll = new HashSet();
                if(map != null)
                {
                    coll.add(map);
                }

                return coll;
            }
            else if(getName().equals("@unique"))
            {
                Argument a1 = (Argument) args.get(0);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                String id = System.currentTimeMillis() + String.valueOf(Math.random()).substring(2);
                map2.put(a1.toString(), new Predicate(id, getGrammar()));
                return coll;
            }
            else if(getName().equals("@now"))
            {
                Argument a1 = (Argument) args.get(0);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                String dt = new DatumTime().toString();
                map2.put(a1.toString(), new Predicate(dt, getGrammar()));
                return coll;
            }
            else if(getName().equals("@nowMillis"))
            {
                Argument a1 = (Argument) args.get(0);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                map2.put(a1.toString(), new Predicate(String.valueOf(System.currentTimeMillis()), getGrammar()));
                return coll;
            }
            else if(getName().equals("@trace"))
            {
                Argument a1 = (Argument) args.get(0);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                System.out.println("Trace: " + Variable.resolve(a1, map));
                return coll;
            }
            else if(getName().equals("@atomic"))
            {
                Argument a1 = (Argument) args.get(0);

                if(Variable.getSecureValue(a1, map).getArity() == 0)
                {
                    Collection coll = new HashSet();
                    Map map2 = new HashMap();
                    coll.add(map2);
                    if(map != null)
                    {
                        map2.putAll(map);
                    }
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@bound"))
            {
                Argument a1 = (Argument) args.get(0);

                Object obj = Variable.getSecureValue(a1, map);
                if (obj != null)
                {
                    Collection coll = new HashSet();
                    Map map2 = new HashMap();
                    coll.add(map2);
                    if (map != null)
                    {
                        map2.putAll(map);
                    }
                    return coll;
                }
                return null;
            }
            else if(getName().equals("@set"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                MapPredicate mp = (MapPredicate) map2.get("%Map");
                mp.add(a1.toString(), a2);

                return coll;
            }
            else if(getName().equals("@minus"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);
                Argument a3 = (Argument) args.get(2);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }
                long i1 = Long.parseLong(Variable.getSecureValue(a1, map).getName());
                long i2 = Long.parseLong(Variable.getSecureValue(a2, map).getName());
                Variable.setValue(a3.toString(), new Predicate(String.valueOf(i1 - i2), grammar), map2);
                return coll;
            }
            else if(getName().equals("@plus"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);
                Argument a3 = (Argument) args.get(2);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                long i1 = Long.parseLong(Variable.getSecureValue(a1, map).getName());
                long i2 = Long.parseLong(Variable.getSecureValue(a2, map).getName());
                Variable.setValue(a3.toString(), new Predicate(String.valueOf(i1 + i2), grammar), map2);
                return coll;
            }
            else if(getName().equals("@multiply"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);
                Argument a3 = (Argument) args.get(2);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                long i1 = Long.parseLong(Variable.getSecureValue(a1, map).getName());
                long i2 = Long.parseLong(Variable.getSecureValue(a2, map).getName());
                Variable.setValue(a3.toString(), new Predicate(String.valueOf(i1 * i2), grammar), map2);
                return coll;
            }
            else if(getName().equals("@charAt"))
            {
                Argument a1 = (Argument)args.get(0);
                Argument a2 = (Argument)args.get(1);
                Argument a3 = (Argument)args.get(2);

                String text = Variable.getSecureValue(a1, map).getName();
                int index = Integer.parseInt(Variable.getSecureValue(a2, map).getName());
                String value = text.charAt(index)+"";

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                Variable.setValue(a3.toString(), new Predicate(value, grammar), map2);
                return coll;
            }
            else if(getName().equals("@concat"))
            {
                Argument a1 = (Argument)args.get(0);
                Argument a2 = (Argument)args.get(1);
                Argument a3 = (Argument)args.get(2);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                String s1 = Variable.getSecureValue(a1, map).getName();
                String s2 = Variable.getSecureValue(a2, map).getName();

                Variable.setValue(a3.toString(), new Predicate(s1+s2, grammar), map2);
                return coll;
            }
            else if(getName().equals("@less"))
            {
                Argument a1 = (Argument)args.get(0);
                Argument a2 = (Argument)args.get(1);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                try
                {
                    long i1 = Long.parseLong(Variable.getSecureValue(a1, map).getName());
                    long i2 = Long.parseLong(Variable.getSecureValue(a2, map).getName());

                    if(i1 >= i2)
                    {
                        return null;
                    }
                    else
                    {
                        return coll;
                    }
                }
                catch(NumberFormatException e)
                {
                    // not numeric: fall back to string comparison
                }
                int c = comp.compare(Variable.getSecureValue(a1, map).toString(), Variable.getSecureValue(a2, map).toString());
                if(c < 0)
                {
                    return coll;
                }
                else
                {
                    return null;
                }
            }
            else if(getName().equals("@lessEqual"))
            {
                Argument a1 = (Argument)args.get(0);
                Argument a2 = (Argument)args.get(1);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                try
                {
                    long i1 = Long.parseLong(Variable.getSecureValue(a1, map).getName());
                    long i2 = Long.parseLong(Variable.getSecureValue(a2, map).getName());

                    if(i1 > i2)
                    {
                        return null;
                    }
                    else
                    {
                        return coll;
                    }
                }
                catch(NumberFormatException e)
                {
                    // not numeric: fall back to string comparison
                }
                int c = comp.compare(Variable.getSecureValue(a1, map).toString(), Variable.getSecureValue(a2, map).toString());
                if(c <= 0)
                {
                    return coll;
                }
                else
                {
                    return null;
                }
            }
            else if(getName().equals("@alert"))
            {
                Argument a1 = (Argument) args.get(0);

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }

                String s = Variable.getSecureValue(a1, map).toString();
                System.out.println(s);
                return coll;
            }
            else if(getName().equals("@unBound"))
            {
                if(map != null)
                {
                    map.remove(args.get(0));
                }

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }
                return coll;
            }
            else if(getName().equals("@unifyAvm"))
            {
                Argument a1 = (Argument) args.get(0);
                Argument a2 = (Argument) args.get(1);
                Argument a3 = (Argument) args.get(2);

                Map avm1 = Variable.resolve(a1, map).getAvm();
                Map avm2 = Variable.resolve(a2, map).getAvm();
                Map avm3 = Util.unify(avm1, avm2);
                if(avm3 == null)
                {
                    return null;
                }
                Predicate p = Predicate.create(avm3, getGrammar());

                Collection coll = new HashSet();
                Map map2 = new HashMap();
                coll.add(map2);
                if(map != null)
                {
                    map2.putAll(map);
                }
                map2.put(a3.toString(), p);

                return coll;
            }
            else if(getName().equals("@if"))
            {
                try
                {
                    Argument a1 = (Argument)args.get(0);
                    Argument a2 = (Argument)args.get(1);
                    Argument a3 = (Argument)args.get(2);
                    Argument a4 = (Argument)args.get(3);
                    Predicate p1 = (Predicate)a1;

                    Collection coll;

                    Map map2 = new HashMap();
                    if(map != null)
                    {
                        map2.putAll(map);
                    }
                    coll = p1.proof(map2);

                    if(coll != null)
                    {
                        Iterator iter = coll.iterator();
                        while(iter.hasNext())
                        {
                            Map map3 = (Map)iter.next();
                            // Then is looked up in each solution on its own, so it can use
                            // variables that Cond bound.
                            map3.put(a4.toString(), Variable.getSecureValue(a2, map3));
                        }
                    }
                    else
                    {
                        coll = new HashSet();
                        map2 = new HashMap();
                        if(map != null)
                        {
                            map2.putAll(map);
                        }
                        map2.put(a4.toString(), Variable.getSecureValue(a3, map2));
                        coll.add(map2);
                    }
                    return coll;
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            else if(getName().equals("@goal"))
            {
                try
                {
                    Argument a1 = (Argument)args.get(0);
                    Argument a2 = (Argument)args.get(1);
                    Argument a3 = (Argument)args.get(2);
                    Predicate p = (Predicate)a1;

                    Collection coll;

                    Map map2 = new HashMap();
                    if(map != null)
                    {
                        map2.putAll(map);
                    }
                    coll = p.proof(map2);
                    if(coll == null)
                    {
                        return null;
                    }

                    Predicate p2 = new Predicate("@eol", getGrammar());
                    Iterator iter = coll.iterator();
                    List list = new ArrayList();
                    while(iter.hasNext())
                    {
                        Map map3 = (Map)iter.next();
                        Argument a = (Argument)map3.get(a2.toString());
                        list.add(a);
                    }
                    // The chain is built from the back, so the first solution ends up at the head
                    // and the list keeps solution order.
                    for(int i = list.size() - 1; i >= 0; i--)
                    {
                        Argument a = (Argument)list.get(i);
                        Predicate p3 = new Predicate("@list", getGrammar());
                        p3.add(a);
                        p3.add(p2);

                        p2 = p3;
                    }

                    coll = new ArrayList();
                    map2.put(a3.toString(), p2);
                    coll.add(map2);
                    return coll;
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            else if(getName().equals("@goal2"))
            {
                try
                {
                    Argument a1 = (Argument)args.get(0);
                    Argument a2 = (Argument)args.get(1);
                    Argument a3 = (Argument)args.get(2);
                    Predicate p = (Predicate)a1;

                    Collection coll;

                    Map map2 = new HashMap();
                    if(map != null)
                    {
                        map2.putAll(map);
                    }
                    coll = p.proof(map2);

                    Predicate p2 = new Predicate("@eol", getGrammar());
                    if(coll == null)
                    {
                        // no solutions: bind the result to the empty list
                        coll = new ArrayList();
                        coll.add(map2);
                        map2.put(a3.toString(), p2);
                        return coll;
                    }

                    Iterator iter = coll.iterator();
                    List list = new ArrayList();
                    while(iter.hasNext())
                    {
                        Map map3 = (Map)iter.next();
                        Argument a = (Argument)map3.get(a2.toString());
                        list.add(a);
                    }
                    for(int i = list.size() - 1; i >= 0; i--)
                    {
                        Argument a = (Argument)list.get(i);
                        Predicate p3 = new Predicate("@list", getGrammar());
                        p3.add(a);
                        p3.add(p2);

                        p2 = p3;
                    }

                    coll = new ArrayList();
                    map2.put(a3.toString(), p2);
                    coll.add(map2);
                    return coll;
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        // Rules are fetched by name only, and arity is checked during unification. A fact, a rule
        // with no tail, is unified with the goal directly. A rule with a tail is unified through
        // the "##"-raised goal and bindings, its body is proven, and each body solution is mapped
        // back with prevMap and added only if it is not already present.
        Collection coll = new ArrayList();
        boolean proven = false;
        int i = 0;
        List list = (List) grammar.getRules(getName());
        while(i < list.size())
        {
            Rule rule = (Rule) list.get(i++);
            if(rule.getTail() == null)
            {

                Map map2 = new HashMap();
                if(map != null)
                {
                    map2.putAll(map);
                }

                boolean b = unify(this, rule.getHead(), map2, "");
                if(b)
                {
                    proven = true;
                    coll.add(map2);
                }
                // Facts skip the else check below.
                continue;
            }
            else
            {
                // The map is created here so raiseMap has something to copy. It then stays
                // non-null for the later rules in this loop and for proof(List,int,Map), which
                // needs a non-null map.
                if(map == null)
                {
                    map = new HashMap();
                }

                // rule variables are kept apart from the caller's by the "##" prefix
                Map map2 = raiseMap(map, "##");
                Predicate raised = raise("##");

                boolean b = unify(raised, rule.getHead(), map2);
                if(b)
                {
                    Collection coll2 = proof(rule.getTail(), 0, map2);

                    if(coll2 != null)
                    {
                        proven = true;
                        Iterator iter2 = coll2.iterator();
                        while(iter2.hasNext())
                        {
                            Map map3 = (Map) iter2.next();
                            Map map4 = prevMap(map3);
                            if(!isMapInCollection(coll, map4))
                            {
                                coll.add(map4);
                            }
                        }
                    }
                }
            }
            // Because proven is shared across the whole loop, a rule's else body runs only while
            // no earlier rule, and not this rule's own body, has produced a solution.
            if(!proven)
            {
                if(rule.getElse() != null)
                {
                    if(map == null)
                    {
                        map = new HashMap();
                    }
                    Map map2 = raiseMap(map, "##");
                    Predicate raised = raise("##");
                    boolean b = unify(raised, rule.getHead(), map2);
                    if(b)
                    {
                        Collection coll2 = proof(rule.getElse(), 0, map2);
                        if(coll2 != null)
                        {
                            proven = true;
                            Iterator iter2 = coll2.iterator();
                            while(iter2.hasNext())
                            {
                                Map map3 = (Map) iter2.next();
                                Map map4 = prevMap(map3);
                                if(!isMapInCollection(coll, map4))
                                {
                                    coll.add(map4);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Null, not an empty collection, is the failure signal that every caller checks.
        return proven ? coll : null;
    }

    /**
     * Proves a conjunction. It proves list[index] under a copy of map, then proves the rest of the
     * list once for each of that goal's solutions and keeps distinct final maps. For a body [p(X),
     * q(X)] where p gives X=1 and X=2 but q holds only for 2, one solution remains. The list must
     * be non-empty and map non-null.
     */
    protected Collection proof(List list, int index, Map map)
    {
        Predicate p = (Predicate) list.get(index);
        Map map2 = new HashMap();
        map2.putAll(map);

        Collection coll = p.proof(map2);
        if(coll != null)
        {
            // The solutions of the last goal are returned as they are, without the duplicate
            // check.
            if(index + 1 == list.size())
            {
                return coll;
            }

            Iterator iter = coll.iterator();
            coll = new ArrayList();
            boolean proven = false;
            while(iter.hasNext())
            {
                Map map3 = (Map) iter.next();
                Collection coll2 = proof(list, index + 1, map3);
                if(coll2 != null)
                {
                    proven = true;
                    Iterator iter2 = coll2.iterator();
                    while(iter2.hasNext())
                    {
                        Map map4 = (Map)iter2.next();
                        if(!isMapInCollection(coll, map4))
                        {
                            coll.add(map4);
                        }
                    }
                }
            }
            return proven ? coll : null;
        }
        return null;
    }

    /**
     * Copies map and puts prefix before every key except those starting with '%'. String values,
     * which are aliases to other variable names, get the prefix too, while Predicate values stay
     * as they are. With "##", {X=Y, Z='a', %Map=m} becomes {##X=##Y, ##Z='a', %Map=m}. Every key
     * must be a non-empty String.
     */
    protected Map raiseMap(Map map, String prefix)
    {
        Map map2 = new HashMap();
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            String newKey;
            if(key.charAt(0) == '%')
            {
                newKey = key;
            }
            else
            {
                newKey = prefix + key;
            }
            if(val instanceof String)
            {
                map2.put(newKey, prefix + val);
            }
            else
            {
                map2.put(newKey, val);
            }
        }
        return map2;
    }

    // Undoes raiseMap: keeps '%' entries and strips the "##" prefix from raised ones
    protected Map prevMap(Map map)
    {
        Map map2 = new HashMap();
        Iterator iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            if(key.charAt(0) == '%')
            {
                map2.put(key, entry.getValue());
            }

            // Entries whose keys have neither '%' nor "##" in front, such as variables bound only
            // inside the rule head, are left out. So is an alias whose target is not a "##" name.
            if(key.startsWith("##"))
            {
                Predicate p = Variable.getValue(key, map);
                if(p != null)
                {
                    map2.put(key.substring(2), Variable.getValue(key, map, true));
                }
                else
                {
                    String val = (String) entry.getValue();
                    if(val.startsWith("##"))
                    {
                        map2.put(key.substring(2), val.substring(2));
                    }
                }
            }
        }
        return map2;
    }

    /**
     * Linear scan, so collecting n distinct solutions costs on the order of n squared map
     * comparisons.
     */
    protected static boolean isMapInCollection(Collection coll, Map map)
    {
        Iterator iter = coll.iterator();
        while(iter.hasNext())
        {
            Map map2 = (Map) iter.next();
            if(areEqualMaps(map, map2))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Two maps count as equal when each is a submap of the other, meaning the same keys with equal
     * values.
     */
    protected static boolean areEqualMaps(Map map, Map map2)
    {
        return isSubMap(map, map2)&&
               isSubMap(map2, map);
    }

    /**
     * Every key of map must be present in map2 with an equal value. Because get returning null is
     * treated as absent, a key mapped to null never matches.
     */
    protected static boolean isSubMap(Map map, Map map2)
    {
        Iterator iter = map.keySet().iterator();
        while(iter.hasNext())
        {
            Object key = iter.next();
            Object val = map2.get(key);
            if(val == null || !val.equals(map.get(key)))
            {
                return false;
            }
        }
        return true;
    }

    protected Predicate getDummy()
    {
        Predicate p = new Predicate(getName(), getGrammar());
        for(int i=0; i < getArity(); i++)
        {
            String var = "@X" + System.currentTimeMillis() + String.valueOf(Math.random()).substring(2);
            p.add(new Variable(var));
        }
        return p;
    }

    /**
     * Copies this predicate with every variable at any depth renamed to prefix plus its name. For
     * example p(X, q(Y)) with "##" becomes p(##X, q(##Y)). Any argument that is not a Variable
     * must be a Predicate, because of the cast.
     */
    public Predicate raise(String prefix)
    {
        return raise(prefix, null);
    }

    protected Predicate raise(String prefix, Collection raised)
    {
        Map map = new HashMap();

        Predicate p = new Predicate(getName(), getGrammar());
        Iterator iter = args.iterator();
        while(iter.hasNext())
        {
            Argument arg = (Argument) iter.next();
            if(arg instanceof Variable)
            {
                Variable v = new Variable(prefix + arg.toString());
                p.add(v);
            }
            else
            {
                p.add(((Predicate) arg).raise(prefix, raised));
            }
        }
        return p;
    }

    /**
     * Returns this predicate with its variables replaced by their values from map, as
     * Variable.resolve computes them.
     */
    protected Predicate resolve(Map map)
    {
        return Variable.resolve(this, map);
    }

    /**
     * Reads a chain in the shape create(Map) builds back into a Java map, starting from an empty
     * one.
     */
    public Map getAvm()
    {
        Map map = new HashMap();
        return getAvm(map);
    }

    protected Map getAvm(Map map)
    {
        if(this.getName().equals("@eol"))
        {
            return map;
        }
        else if(this.getName().equals("@list"))
        {
            Predicate p = (Predicate) getArguments().get(0);
            String key = ((Predicate) p.getArguments().get(0)).getName();
            Predicate pv = (Predicate) ((Predicate) p.getArguments().get(1)).getArguments().get(0);
            String value = pv.getName();
            if (value.equals("@list") || value.equals("@eol"))
            {
                // The nested value is read into a new map of its own, so its keys do not mix with
                // the outer ones.
                map.put(key, pv.getAvm());
            }
            else
            {
                map.put(key, value);
            }
            Predicate p2 = (Predicate) this.getArguments().get(1);
            return p2.getAvm(map);
        }
        return null;
    }

    public List getList()
    {
        List list = new ArrayList();
        if(this.getName().equals("@list"))
        {
            list.add((Predicate) args.get(0));
            list.addAll(((Predicate)args.get(1)).getList());
        }
        return list;
    }

    public String toString()
    {
        return toString(false);
    }

    protected String toString(boolean list)
    {
        StringBuffer sb = new StringBuffer();
        if(getName().equals("@eol"))
        {
            if(!list)
            {
                sb.append("[]");
            }
        }
        else if(getName().equals("@list"))
        {
            sb.append(list ? "," : "[");
            sb.append(args.get(0).toString());
            Object obj = args.get(1);
            if(obj instanceof Predicate)
            {
                sb.append(((Predicate) obj).toString(true));
            }
            else
            {
                // A tail that is not a Predicate, such as a variable, is shown only as "...".
                sb.append("...");
            }
            if(!list)
            {
                sb.append("]");
            }
        }
        else
        {

            // Any other predicate prints its quoted name, and its arguments in parentheses when
            // there are any, so a two-argument term prints as 'f'('a', 'b') and an atom as 'a'.
            sb.append('\'').append(getName()).append('\'');
            if(args.size()>0)
            {
                sb.append("(");
                Iterator iter = args.iterator();
                boolean first = true;
                while(iter.hasNext())
                {
                    if(first)
                    {
                        first = false;
                    }
                    else
                    {
                        sb.append(", ");
                    }
                    sb.append(iter.next().toString());
                }

                sb.append(")");
            }
        }
        return sb.toString();
    }
}
