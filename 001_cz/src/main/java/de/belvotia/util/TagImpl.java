/*
 * Models one parsed markup tag: a name, a map of attribute names to string values, and the source
 * line, which is passed to the superclass constructor. A tag is either built from a map the
 * tokenizer has already filled, or starts empty and is filled through setAttribute. toString
 * writes the tag back out as a self-closing element. getConvertedTagset reads the "type" attribute
 * and turns the abbreviations it finds there into a 16-character positional tag, where each slot
 * holds one grammatical feature letter or '-'.
 */
package de.belvotia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TagImpl extends AbstractToken implements AbstractTag {

    //----------------- members -----------------------------

    protected HashMap attributes;
    /**
     * May be null when the tokenizer saw no bare identifier inside the tag; toString then writes
     * no name.
     */
    protected String  name;

    //----------------- code -----------------------------



    public TagImpl( String name, HashMap attributes, int line_number) {
	super( line_number);
	this.name = name;
	// The map is stored as given and not copied, so the caller and this tag share it. Its values
	// are expected to be Strings, because getAttribute casts them.
	this.attributes = attributes;
    }

    
    public TagImpl( String name, int line_number) {
	super(line_number);
	this.name = name;
	// Starts with an empty map, so setAttribute can be used right away.
	attributes = new HashMap();
    }

    
    public String getName() {
	return name;
    }

    
    public boolean hasAttribute( String name) {
	return attributes.containsKey( name);
    }


    public String getAttribute( String name) {
	// Returns null when the attribute is absent. The cast holds for anything stored through
	// setAttribute, since that method stores the toString form.
	return (String)attributes.get( name);
    }


    public String setAttribute( String name, Object obj) {
	// The value is stored in its toString form, and that same string is returned, so
	// setAttribute("n", 3) stores and returns "3". A null obj throws NullPointerException before
	// the map is touched.
	String value = obj.toString();
	attributes.put( name, value);
	return value;
    }

    //----------------- interface ------------------


    /**
     *get output text of the tag in the form <name attr1="val1" attr2="val2" ... />
     */
    public String toString() {
	// Example: name "w" with one attribute type="dktv" gives <w type="dktv" />. With more
	// attributes, the order follows HashMap iteration and is not fixed. With a null name, the
	// attributes follow '<' directly.
	StringBuffer sb = new StringBuffer().append('<');
	if (getName()!=null) sb.append( getName()).append(' ');
	Iterator iter = attributes.entrySet().iterator();
	while ( iter.hasNext()) {
	    Map.Entry entry = (Map.Entry)iter.next();
	    sb.append( entry.getKey().toString()).
		append( "=\"").append( entry.getValue().toString()).append("\" ");
	}
	return sb.append("/>").toString();
    }
    
    //----------------- methods -----------------------

    
    /**
     * converts the "type" attribute into a positional tagset string
     */
    public String getConvertedTagset()
    {
        // Expects a "type" attribute; if it is missing, type is null and the first indexOf call
        // throws NullPointerException. Every test below is a case-sensitive substring or suffix
        // match, so one type string can fill many slots at once.
        String type = getAttribute("type"); //speech part is in "type"
        
        // positions in the tagset:
        //   0  - part of speech
        //   1  - subtype / verb form / mood
        //   2  - gender
        //   3  - number
        //   4  - declension
        //   7  - person
        //   8  - tense
        //   9  - degree
        //   10 - reflexivity
        //   11 - voice
        //   12 - definiteness
        //   all other positions stay '-'
        
        int TAGS_NO = 16;
        
        
        // All sixteen slots start as '-', so any feature not found in the type keeps that
        // placeholder in the result.
        char[] pos = new char[TAGS_NO];
        
        
        for ( int i = 0; i< TAGS_NO; i++ )
        {
            pos[i] = '-';
        }
        // Slot 1 may be set here and later overwritten, first by the verb branches of the
        // part-of-speech chain and then by the mood tests. The last matching test wins for that
        // slot.
        if (type.indexOf("tikr")!= -1)                // 1
        {
            pos[1]='P';
        }
        
        // Order matters here: "neveik.r" contains "veik.r", so the longer form must be tested
        // first or it would be read as 'A'.
        if (type.indexOf("neveik.r")!= -1)            // 11
        {
            pos[11]='P';
        }
        else
        {
            if (type.indexOf("veik.r")!= -1)
            {
                pos[11]='A';
            }
            else
            {
                if (type.indexOf("reikiamyb")!= -1)
                {
                    pos[11]='R';
                }
            }
        }
        
        
        // "neįvard" contains "įvard", so the negative form is tested first for the same reason as
        // above.
        if (type.indexOf("neįvard")!= -1)             // 12
        {
            pos[12]='N';
        }
        else
        {
            if (type.indexOf("įvard")!= -1)
            {
                pos[12]='D';
            }
        }
        // Number is decided before person because the third-person test below may replace it.
        if (type.indexOf("vnsk")!= -1)                // 3
        {
            pos[3]= 'S';
        }
        else
        {
            if(type.indexOf("dgsk")!= -1)
            {
                pos[3]= 'P';
            }
        }
        
        
        if (type.indexOf("vyr.gim")!= -1)             // 2
        {
            pos[2]= 'M';
        }
        else
        {
            if (type.indexOf("mot.gim")!= -1)
            {
                pos[2]= 'F';
            }
            else
            {
                if (type.indexOf("bevrd.gim")!= -1)
                {
                    pos[2]= 'N';
                }
            }
        }
        
        // Tested longest first, since "IIIasm" contains both "IIasm" and "Iasm". Third person
        // turns an already set number into 'X': a type with "vnsk" and "IIIasm" ends with 'X' at
        // slot 3 and '3' at slot 7. If no number was found, slot 3 stays '-'.
        if (type.indexOf("IIIasm")!= -1)              // 7
        {
            pos[7]= '3';
            if (pos[3]!='-') pos[3]='X';
        }
        else
        {
            if (type.indexOf("IIasm")!= -1)
            {
                pos[7]= '2';
            }
            else
            {
                if (type.indexOf("Iasm")!= -1)
                {
                    pos[7]= '1';
                }
            }
        }
        
        // First match wins in this chain, so "būt.kart.l" is only reached when none of the three
        // earlier markers occur.
        if (type.indexOf("esam.l")!= -1)              // 8
        {
            pos[8]= 'P';
        }
        else
        {
            if (type.indexOf("būt.l")!= -1)
            {
                pos[8]= 'R';
            }
            else
            {
                if (type.indexOf("būs.l")!= -1)
                {
                    pos[8]= 'F';
                }
                else
                {
                    if (type.indexOf("būt.kart.l")!= -1)
                    {
                        pos[8]= 'S';
                    }
                }
            }
        }
        
        
        // Declension is read only from the very end of the type with endsWith. A trailing "V"
        // gives 'V', a trailing "Vt" gives 'L' and a trailing "Įn" gives 'I'; the same marker
        // anywhere else in the string is ignored.
        if(type.endsWith("V"))                         //4  declension
        {
            pos[4]= 'V';
        }
        else
        {
            
            if(type.endsWith("K"))
            {
                pos[4]= 'K';
            }
            else
            {
                if(type.endsWith("N"))
                {
                    pos[4]= 'N';
                }
                else
                {
                    if(type.endsWith("G"))
                    {
                        pos[4]= 'G';
                    }
                    else
                    {
                        if(type.endsWith("Vt"))
                        {
                            pos[4]= 'L';
                        }
                        else
                        {
                            if(type.endsWith("Įn"))
                            {
                                pos[4]= 'I';
                            }
                        }
                    }
                }
            }
        }
        
        //degree                                     || 9
        if (type.indexOf("nelygin.l")!= -1)
        {
            pos[9]= '1';
        }
        else
        {
            if (type.indexOf("aukštesn.l")!= -1)
            {
                pos[9]= '2';
            }
            else
            {
                if (type.indexOf("aukšč.l")!= -1)
                {
                    pos[9]= '3';
                }
            }
        }
        
        // "nesngr" contains "sngr", so the negative form is tested first.
        if (type.indexOf("nesngr")!= -1)              // 10
        {
            pos[10]= 'N';
        }
        else
        {
            if (type.indexOf("sngr")!= -1)
            {
                pos[10]= 'R';
            }
        }
        
        // Part of speech is one long else-if chain, so only the first matching abbreviation
        // counts. For example, a type containing both "dktv" and "bdvr" gets 'N'. The verb
        // branches also put a form letter into slot 1.
        if (type.indexOf("dktv")!= -1)               //0   part of speech
        {
            pos[0]= 'N';
        }
        else
        {
            if (type.indexOf("įvrd")!= -1)
            {
                pos[0]= 'P';
            }
            else
            {
                if (type.indexOf("prln")!= -1)
                {
                    pos[0]= 'R';
                }
                else
                {
                    if (type.indexOf("jngt")!= -1)
                    {
                        pos[0]= 'J';
                    }
                    else
                    {
                        if (type.indexOf("bdvr")!= -1)
                        {
                            pos[0]= 'A';
                        }
                        else
                        {
                            if (type.indexOf("akronim")!= -1)
                            {
                                pos[0]= 'I';
                            }
                            else
                            {
                                if (type.indexOf("idJngt")!= -1)
                                {
                                    pos[0]= 'K';
                                }
                                else
                                {
            
                                    if (type.indexOf("idPrln")!= -1)
                                    {
                                        pos[0]= 'U';
                                    }
                                    else
                                    {
                                    
                                        if (type.indexOf("rom skaič")!= -1)
                                        {
                                            pos[0]= 'O';
                                        }
                                        else
                                        {
                                            if (type.indexOf("dll")!= -1)
                                            {
                                                pos[0]= 'T';
                                            }
                                            else
                                            {
                                                if (type.indexOf("sntrmp")!= -1)
                                                {
                                                    pos[0]= 'S';
                                                }
                                                else
                                                {
                                                    if (type.indexOf("sktv")!= -1)
                                                    {
                                                        pos[0]= 'M';
                                                    }
                                                    else
                                                    {
                                                    
                                                        if (type.indexOf("prvks")!= -1)
                                                        {
                                                            pos[0]= 'D';
                                                        }
                                                        else
                                                        {
                                                            if (type.indexOf("bndr")!= -1)
                                                            {
                                                                pos[0]= 'V';   //infinitive
                                                                pos[1]= 'i';
                                                            }
                                                            else if (type.startsWith("dlv"))
                                                            {
                                                                // This branch needs the type to begin with "dlv".
                                                                // Types such as "psdlv" or "padlv", which contain it
                                                                // elsewhere, go on to their own branches below
                                                                // unless "vksm" matches first.
                                                                pos[0]= 'V';   //participle
                                                                pos[1]= 'p';
                                                            }
                                                            else
                                                            {
                                                                if (type.indexOf("vksm")!= -1)
                                                                {     
                                                                    pos[0]= 'V';
                                                                    pos[1]= 'f';
                                                                }
                                                                else
                                                                {
                                                                    if (type.indexOf("psdlv")!= -1)
                                                                    {
                                                                        pos[0]= 'V';
                                                                        pos[1]= 'h';
                                                                    }
                                                                    else
                                                                    {
                                                                        if (type.indexOf("padlv")!= -1)
                                                                        {
                                                                            pos[0]= 'V';
                                                                            pos[1]= 'g';
                                                                        }
                                    
                                                                    } 
                                                                }
                                                            } 
                                                        } 
                                                    } 
                                                }
                                            }
                                        } 
                                    } 
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Mood is applied last, so when present it overwrites whatever letter the verb branches
        // put into slot 1.
        if (type.indexOf("tiesiog.nuos")!= -1)
        {
            pos[1]= 'd';
        }
        else
        {
            if (type.indexOf("tariam.nuos")!= -1)
            {
                pos[1]= 's';
            }
        }
        
        
        // Example trace: type "dktv vyr.gim vnsk V" sets slot 0 to 'N', slot 2 to 'M', slot 3 to
        // 'S' and slot 4 to 'V', so the method returns "N-MSV-----------".
        return new String(pos);
    }

}
