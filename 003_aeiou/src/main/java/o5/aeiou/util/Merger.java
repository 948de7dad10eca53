/*
 * Aligns an edited string with an original one and records the edits as insertions and removals
 * over the original characters. The constructor gives each original character its own
 * DynamicString and puts an insertion buffer before each character and one at the end, all chained
 * into result, so toString shows the current merged text. compare builds a Graph over the
 * original, finds the cheapest alignment of the edited text with a trellis search, and turns the
 * traced (position, letter) pairs into insert and remove calls. Every compare aligns against the
 * unedited text, so edits from several calls accumulate.
 */
package o5.aeiou.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import o5.aeiou.teledata.DeltaImpl;

public class Merger {
    
    /**
     * chars[i] holds original character i; remove blanks it to "" instead of dropping it, so
     * positions never shift.
     */
    protected DynamicString[] chars;
    /**
     * inserts[i] collects text placed before character i, and inserts[length] collects text after
     * the last one, hence length + 1 slots.
     */
    protected DynamicStringBuffer[] inserts;
    protected DynamicStringBuffer result;
    protected String text;
    /**
     * removeLog[from] holds the exclusive end of a removal starting at from, with 0 meaning none;
     * a later removal from the same index overwrites it.
     */
    protected int[] removeLog;
    
    public Merger(String s) {
        text = s;
        result = new DynamicStringBuffer();
        chars = new DynamicString[s.length()];
        inserts = new DynamicStringBuffer[s.length() + 1];
        for (int i = 0; i < s.length(); i++) {
            DynamicString dstr = new DynamicString(String.valueOf(s.charAt(i)));
            DynamicStringBuffer buf = new DynamicStringBuffer();
            result.append(buf).append(dstr);
            chars[i] = dstr;
            inserts[i] = buf;
        }
        DynamicStringBuffer buf = new DynamicStringBuffer();
        result.append(buf);
        inserts[s.length()] = buf;
        removeLog = new int[s.length()];
    }
    
    public String toString() {
        return result.toString();
    }
    
    public void insert(int position, String s) {
        inserts[position].append(s);
    }
    
    /**
     * from must be below the text length, because removeLog has one entry per character.
     */
    public void remove(int from, int to) {
        for (int i = from; i < to; i++)
            chars[i].setString("");
        removeLog[from] = to;
    }
    
    /**
     * Traced pairs are read with n1 as the last original position reached. An ind equal to n1 is
     * an inserted letter, ind = n1 + 1 is a match, and a larger ind skips characters n1 to ind-2
     * before matching ind-1. Example: text "abc" and b "ac" trace (1,a), (3,c), and the second
     * pair removes range 1 to 2, that is "b". A final n1 below the length means the edited text
     * stopped early, so the tail is removed.
     */
    public void compare(String b) {
        Graph graph = getGraph();
        String s2 = graph.trace(b);
        System.out.println(s2);
        if (s2.length() > 0) {
            int n1 = 0;
            List indexes = DeltaImpl.explodeList(s2);
            for (int i = 0; i < indexes.size(); i += 2) {
                int ind = Integer.parseInt((String)indexes.get(i));
                String newc = (String)indexes.get(i + 1);
                if (n1 == ind) {
                    insert(n1, newc);
                }
                if (n1 + 1 < ind)
                    remove(n1, ind - 1);
                n1 = ind;
            }
            if (n1 < text.length())
                remove(n1, text.length());
        }
    }
    
    /**
     * Prints "+ i {text}" for each non-empty insertion slot and "- from to" for each logged
     * removal, in position order with the end slot last; after main1's edits this gives "+ 2 {xy}"
     * and "- 8 10".
     */
    public void diff() {
        for (int i = 0; i < text.length(); i++) {
            String ss = inserts[i].toString();
            if (!ss.equals(""))
                System.out.println("+ " + i + " {" + ss + "}");
            if (removeLog[i] != 0)
                System.out.println("- " + i + " " + removeLog[i]);
        }
        int i = text.length();
        String ss = inserts[i].toString();
        if (!ss.equals(""))
            System.out.println("+ " + i + " {" + ss + "}");
    }
    
    /**
     * Reads the trace the same way as compare but only prints the edits and changes no state.
     */
    public void diff(String b) {
        Graph graph = getGraph();
        String s2 = graph.trace(b);
        if (s2.length() > 0) {
            int n1 = 0;
            List indexes = DeltaImpl.explodeList(s2);
            for (int i = 0; i < indexes.size(); i += 2) {
                int ind = Integer.parseInt((String)indexes.get(i));
                String newc = (String)indexes.get(i + 1);
                if (n1 == ind) {
                    System.out.println("+ " + n1 + " {" + newc + "}");
                }
                if (n1 + 1 < ind)
                    System.out.println("- " + n1 + " " + (ind - 1));
                n1 = ind;
            }
        }
    }
    
    /**
     * Aligns the UTF-8 text of the second file named in args against that of the first and prints
     * the merged text.
     */
    public static void main2(String[] args) throws IOException {
        RandomAccessFile file = new RandomAccessFile(args[0], "r");
        byte[] bytes = new byte[(int)file.length()];
        file.read(bytes);
        file.close();
        String orig = new String(bytes, "UTF8");
        
        file = new RandomAccessFile(args[1], "r");
        bytes = new byte[(int)file.length()];
        file.read(bytes);
        file.close();
        String edit = new String(bytes, "UTF8");
        
        Merger merger = new Merger(orig);
        merger.compare(edit);
        System.out.println(merger);
    }
    
    /**
     * Applies two edits to the same original, one inserting "xy" after "Ka" and one dropping "or",
     * then prints the edit list and the merged text "Kaxyrel Dvak".
     */
    public static void main1(String[] args) {
        Merger merger = new Merger("Karel Dvorak");
        merger.compare("Kaxyrel Dvorak");
        merger.compare("Karel Dvak");
        merger.diff();
        System.out.println(merger);
    }
    
    public static void main(String[] args) throws Exception {
        main1(args);
    }
    
    // graph
    
    protected Graph getGraph() {
        return new Graph(text);
    }
    
    /**
     * Alignment model over the original text: non-silent node i means i original characters have
     * been passed, and silent nodes chain deletions. A path's cost is the sum of -ln(prob) of the
     * edges that consume input letters, so a match costs about 0.02, and an insertion or a whole
     * deleted run costs about 4.6.
     */
    static class Graph {
        
        protected List nodes = new ArrayList();
        protected List silentNodes = new ArrayList();
        protected int length;
        protected final static double ACCEPT = 0.98;
        protected final static double SKIP = 0.01;
        protected final static double LIMIT = 1;
        
        public Graph(String s) {
            length = s.length();
            for (int i = 0; i <= length; i++) {
                Node node = new Node(i);
                nodes.add(node);
            }
            for (int i = 0; i < length; i++) {
                Node node = new Node(i, true);
                silentNodes.add(node);
            }
            for (int i = 0; i <= length; i++) {
                Node node = (Node)nodes.get(i);
                if (i < length) {
                    // F
                    Node next = (Node)nodes.get(i + 1);
                    node.add(new Edge(s.charAt(i), next, ACCEPT));
                    // S
                    if (i + 1 < length) {
                        // S: node i enters silent node i without input, and from there letter i+1
                        // leads to node i+2, deleting letter i; this is built only while i+1 <
                        // length.
                        Node silent = (Node)silentNodes.get(i);
                        Node one = (Node)nodes.get(i + 2);
                        node.add(new Edge('\0', silent, SKIP));
                        silent.add(new Edge(s.charAt(i + 1), one, LIMIT));
                        // SS
                        Node nextSilent = (Node)silentNodes.get(i + 1);
                        // SS: moving on to silent node i+1 deletes one more letter, so from node i
                        // letter j+1 reaches node j+2 with letters i to j deleted. The last silent
                        // node gets no edges and ends the chain.
                        silent.add(new Edge('\0', nextSilent, LIMIT));
                    }
                }
                // N
                node.add(new Edge('\0', node, SKIP));
            }
        }
        
        /**
         * Viterbi-style search starting at node 0 with cost 0. The trellis maps node keys to the
         * cheapest path reaching each node after the input read so far. Each step extends every
         * entry by every edge that accepts the next letter, following '\0' edges through silent
         * chains until a labelled edge consumes it. Only the cheapest path per target is kept.
         * Every entry has the N self-loop, so the trellis never empties.
         */
        protected String trace2(String c) {
            int idx = 0;
            Map trellis = new HashMap();
            Node startNode = (Node)nodes.get(idx);
            trellis.put(startNode.toString(), new TrellisNode(startNode, 0, ""));
            while (idx < c.length()) {
                char in = c.charAt(idx++);
                System.out.println(in + " " + (idx - 1) + " " + trellis.size());
                Map trellisNew = new HashMap();
                for (Iterator iter = trellis.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    TrellisNode another = (TrellisNode)entry.getValue();
                    for (Iterator edges = another.node.getEdges().iterator(); edges.hasNext(); ) {
                        Edge ed = (Edge)edges.next();
                        char letter = ed.getLabel();
                        if ((letter == '\0') || (letter == in)) {
                            Node targetNode = ed.getTarget();
                            while (targetNode != null) {
                                if (!targetNode.isSilent()) {
                                    addToTrellis(ed.getProb(), another, targetNode, trellisNew, in);
                                    break;
                                } else {
                                    // follow silent nodes until a non-silent one is reached
                                    Iterator edsn = targetNode.getEdges().iterator();
                                    targetNode = null;
                                    while (edsn.hasNext()) {
                                        Edge edsn_ = (Edge)edsn.next();
                                        char letter_ = edsn_.getLabel();
                                        // A deletion is charged with the probability of the edge
                                        // into the silent chain, whatever the chain's length.
                                        if (letter_ == in) addToTrellis(ed.getProb(), another, edsn_.getTarget(), trellisNew, in);
                                        if (letter_ == '\0') targetNode = edsn_.getTarget();
                                    }
                                }
                            }
                        }
                    }
                }
                trellis = trellisNew;
            }
            // Reaching the end node means the whole original was passed.
            TrellisNode n = (TrellisNode)trellis.get(((Node)nodes.get(length)).toString());
            if (n == null) {
                // the end is not reached when the tail of the text was removed: the best path
                for (Iterator iter = trellis.values().iterator(); iter.hasNext(); ) {
                    TrellisNode t = (TrellisNode)iter.next();
                    if ((n == null) || (t.log < n.log)) n = t;
                }
            }
            return n.trace;
        }
        
        protected void addToTrellis(double prob, TrellisNode from, Node to, Map trellis, char letter) {
            addToTrellis(prob, from, to, trellis, letter, false);
        }
        
        protected void addToTrellis(double prob, TrellisNode from, Node to, Map trellis, char letter, boolean limit) {
            // Costs add as negative natural logs: from a cost of 0.02, a SKIP edge gives 0.02 +
            // 4.61 = 4.63, and lower is better.
            double logprob = from.log - Math.log(prob);
            if (limit && (logprob > LIMIT)) return;
            TrellisNode trellisnode = (TrellisNode)trellis.get(to.toString());
            List list = new ArrayList();
            list.add(String.valueOf(to.getPos()));
            list.add(String.valueOf(letter));
            // A target reached twice in one step keeps the cheaper path, and on a tie the first
            // one stays; the trace appends the target position and the consumed letter as one
            // pair.
            if ((trellisnode == null) || (logprob < trellisnode.log)) {
                trellis.put(to.toString(), new TrellisNode(to, logprob, from.trace + ":" + DeltaImpl.implodeList(list)));
            }
        }
        
        class TrellisNode {
            public Node node;
            public double log;
            public String trace;
            public TrellisNode(Node n, double log, String str) {
                node = n;
                this.log = log;
                trace = str;
            }
        }
        
        /**
         * Drops the leading ":" that addToTrellis puts before every pair.
         */
        public String trace(String c) {
            String s = trace2(c);
            return (s.length() > 0) ? s.substring(1) : s;
        }
        
        protected String trace(String c, int p, Node n, String str) {
            if (p < c.length()) {
                char cp = c.charAt(p);
                String target = null;
                Iterator edges = n.getEdges().iterator();
                System.out.println(cp + " " + p + " " + n.getPos() + " " + n.isSilent() + " ->");
                while (edges.hasNext()) {
                    Edge e = (Edge)edges.next();
                    char ce = e.getLabel();
                    if ((cp == ce) || (ce == '\0')) {
                        Node target2 = e.getTarget();
                        while ((target2 != null) && target2.isSilent()) {
                            Node n2 = target2;
                            target2 = null;
                            for (Iterator edges2 = n2.getEdges().iterator(); edges2.hasNext(); ) {
                                Edge e2 = (Edge)edges2.next();
                                char ce2 = e2.getLabel();
                                if ((ce2 == cp) || (ce2 == '\0')) {
                                    target2 = e2.getTarget();
                                    break;
                                }
                            }
                        }
                        if (target2 != null) {
                            List list = new ArrayList();
                            list.add(String.valueOf(target2.getPos()));
                            list.add(String.valueOf(cp));
                            target = trace(c, p + 1, target2, str + ":" + DeltaImpl.implodeList(list));
                            if (target != null)
                                break;
                        }
                    }
                }
                return target;
            } else {
                return str;
            }
        }
        
        public void add(Node node) {
            nodes.add(node);
        }
    }
    
    /**
     * toString, position plus silent flag, is the trellis key, so a position node and a silent
     * node with the same number stay apart.
     */
    static class Node {
        protected List edges = new ArrayList();
        protected int pos;
        protected boolean silent;
        public Node(int p) {
            this(p, false);
        }
        public Node(int p, boolean s) {
            pos = p;
            silent = s;
        }
        public int getPos() {
            return pos;
        }
        public void add(Edge e) {
            edges.add(e);
        }
        public List getEdges() {
            return edges;
        }
        public boolean isSilent() {
            return silent;
        }
        public String toString() {
            return pos + "-" + silent;
        }
    }
    
    static class Edge {
        protected char label;
        protected Node target;
        protected double prob;
        public Edge(char c, Node n, double d) {
            label = c;
            target = n;
            prob = d;
        }
        public char getLabel() {
            return label;
        }
        public Node getTarget() {
            return target;
        }
        public double getProb() {
            return prob;
        }
    }
    
}
