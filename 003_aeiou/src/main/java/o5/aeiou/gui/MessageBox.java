package o5.aeiou.gui;

import javax.swing.JFrame;

/**
 * Implementation of Win32's MessageBox.
 * 
 */
public abstract class MessageBox {
	/**
	 * Several names share a value: WARNING and EXCLAMATION are 2, and INFORMATION and INFORMATIVE
	 * are 1. OKANSWER and YES are both 0, so callers cannot tell them apart.
	 */
	public static final int WARNING = 2;  /* MessageType */
	public static final int EXCLAMATION = 2;
	public static final int INFORMATION  = 1;
	public static final int INFORMATIVE  = 1;
	public static final int QUESTION  = 3;
	public static final int ERROR = 0;
	
	public static final int OK = -1; /* DialogType */
	public static final int OKCANCEL = 2;
	public static final int YESNO = 0;
	public static final int YESNOCANCEL = 1;

	public static final int OKANSWER = 0; /* OutputType */
	public static final int CANCEL = 2;
	public static final int YES = 0;
	public static final int NO = 1;
	
	/**
	 * Place and answer the MessageBox reply.
	 */
	public static int messageBox(String msg, String title, int messageType, int dialogType) {
		JFrame j = new JFrame();
		j.show();
		j.requestFocus();
		return OKANSWER; // FIXME some real code here
	}

}
