/*
 * Shows each batch of incoming text messages as one long toast. It pulls the raw PDUs from the
 * broadcast extras, rebuilds each one as an SmsMessage, and appends its sender and body to a
 * single string.
 */
package com.Valbetor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	
            // One broadcast can carry several PDUs, for example a long message split into parts,
            // and each PDU becomes its own line in the toast.
            Object[] pdus = (Object[]) bundle.get("pdus");
            final SmsMessage[] messages = new SmsMessage[pdus.length];
            String strng = new String();

            for (int i = 0; i < messages.length; i++) {

                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                strng += "SMS from " + messages[i].getOriginatingAddress();

                strng += " :";
                strng += messages[i].getMessageBody().toString();
                strng += "alex asdsad\n";

            }

            // Display SMS message
            Toast.makeText(context, strng, Toast.LENGTH_LONG).show();
        }
    }
}
