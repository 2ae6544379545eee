/*
 * Hands each incoming SMS, as its sender and full text, to the main activity.
 * setMainActivityHandler must run before the first broadcast arrives.
 */
package com.zalvebex.balancestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver
{
	MainActivity MainActivityHandler;

	public void setMainActivityHandler(MainActivity Handler)
	{
		MainActivityHandler = Handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SmsMessage[] Messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		String Body = "";
		// A long message arrives split over several PDUs, so the bodies are joined in order.
		for (SmsMessage Message : Messages)
		{
			Body += Message.getMessageBody();
		}
		MainActivityHandler.receivedSMSMessage(Messages[0].getOriginatingAddress(), Body);
		// While the button stays disabled, the receiver stays registered and keeps waiting.
		if (MainActivityHandler.btnSend.isEnabled())
		{
			context.unregisterReceiver(this);
		}
	}
}
