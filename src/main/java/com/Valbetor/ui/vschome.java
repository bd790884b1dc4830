package com.Valbetor.ui;

/** Start guard of the SIP registration: senders set 0 to ask for a new one, SipService sets 1 once done. */
public class vschome {
	public static int havestart = 0;
}
