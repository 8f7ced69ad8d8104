/*
 * Handles SMS_RECEIVED broadcasts. It rebuilds the messages from the "pdus" extra and posts one
 * SMSEvent on the default EventBus, carrying the first sender and all parts joined. Nothing is
 * posted for other actions, missing extras or a missing "pdus" extra.
 */
package com.dalnotra.qob.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.greenrobot.event.EventBus;

/**
 * Turns an incoming SMS into an SMSEvent (sender, whole text) on the default EventBus.
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A long SMS arrives as several PDUs, and their bodies are concatenated in order; "format"
        // tells createFromPdu how the PDUs are encoded.
        Object[] pdus = (Object[]) extras.get("pdus");
        String format = extras.getString("format");
        if (pdus == null) {
            return;
        }
        String sender = null;
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message == null) {
                continue;
            }
            // The sender is taken from the first part that decodes.
            if (sender == null) {
                sender = message.getOriginatingAddress();
            }
            body.append(message.getMessageBody());
        }
        // Posted even when no part decoded, with a null sender and an empty body.
        EventBus.getDefault().post(new SMSEvent(sender, body.toString()));
    }
}
