package o5.aeiou.util;

/**
 * No constructor is declared, so only the no-argument constructor is available.
 */
public class Article extends org.ixnorix.Article
{
	// no code necessary, only wrapping 
}
