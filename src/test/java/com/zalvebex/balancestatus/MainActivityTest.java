/*
 * Drives MainActivity under Robolectric. The tests click the send button and check the outgoing
 * SMS through the shadow SmsManager. They then fake carrier replies as SMS_RECEIVED broadcasts and
 * read the four balance fields from the activity and from shadow widgets. reply idles the main
 * looper so that receivers run before the assertions.
 */
package com.zalvebex.balancestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	MainActivity activity = Robolectric.setupActivity(MainActivity.class);

	/**
	 * Joins the texts of the four balance views, each followed by a space, so four empty fields
	 * give four spaces.
	 */
	String balances(View view)
	{
		String Balances = "";
		for (int id : new int[] {R.id.BalanceValue, R.id.ValueWiFi, R.id.ValueCall, R.id.ValueSMS})
		{
			Balances += ((TextView) view.findViewById(id)).getText() + " ";
		}
		return Balances;
	}

	// Broadcasts each part as a 3GPP SMS-DELIVER PDU from Sender.
	void reply(String Sender, String... Parts) throws Exception
	{
		Object[] Pdus = new Object[Parts.length];
		for (int i = 0; i < Parts.length; i++)
		{
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(new byte[] {0, 4, (byte) Sender.length(), (byte) 0x81});
			// Packs two digits per byte with the second digit in the high nibble, so "1234"
			// becomes 0x21, 0x43. Sender therefore needs an even number of digits.
			for (int j = 0; j < Sender.length(); j += 2)
			{
				pdu.write((Sender.charAt(j + 1) - '0') << 4 | Sender.charAt(j) - '0');
			}
			byte[] Text = Parts[i].getBytes("UTF-16BE");
			pdu.write(new byte[] {0, 8, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) Text.length});
			pdu.write(Text);
			Pdus[i] = pdu.toByteArray();
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", Pdus);
		intent.putExtra("format", "3gpp");
		activity.sendBroadcast(intent);
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void sendTextsRequestAndShowsSentTime()
	{
		assertEquals(View.INVISIBLE, activity.txtSentDate.getVisibility());
		assertEquals(View.INVISIBLE, activity.txtReceivedDate.getVisibility());
		activity.btnSend.performClick();
		var sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(activity.getString(R.string.value_SMS_No), sms.getDestinationAddress());
		assertEquals(activity.getString(R.string.value_SMS_Message), sms.getText());
		assertFalse(activity.btnSend.isEnabled());
		assertEquals(View.VISIBLE, activity.txtSentDate.getVisibility());
		assertTrue(activity.txtSentDate.length() > 0);
	}

	@Test
	public void failedSendShowsToastAndEnablesSend()
	{
		activity.PhoneNo = "";
		activity.btnSend.performClick();
		assertEquals("SMS sending failed!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.btnSend.isEnabled());
	}

	@Test
	public void carrierReplyShowsBalancesOnScreenAndWidgets() throws Exception
	{
		var widgets = shadowOf(AppWidgetManager.getInstance(activity));
		int[] ids = widgets.createWidgets(SimpleWidgetProvider.class, R.layout.simple_widget, 2);
		View screen = activity.getWindow().getDecorView();
		// Feeds a reply before any request is sent. The blank fields checked below cover this case
		// too.
		activity.receivedSMSMessage(activity.PhoneNo, "Error");
		activity.btnSend.performClick();
		// The WiFi value is split across the two parts in mid-number. The receiver joins them into
		// "1,536.46GB", which the expected 1536.5 below reflects.
		String[] Reply = {"Balance\nData: 1,024.5MB\nWiFi: 1,5", "36.46GB\nCall: 120min\nSMS: 50"};
		// A reply from a sender other than PhoneNo must leave every field blank and the button
		// disabled.
		reply("1234", Reply);
		assertEquals("    ", balances(screen));
		assertFalse(activity.btnSend.isEnabled());
		reply(activity.PhoneNo, Reply);
		for (View view : new View[] {screen, widgets.getViewFor(ids[0]), widgets.getViewFor(ids[1])})
		{
			assertEquals("1,024.5 1536.5 120 50 ", balances(view));
		}
		assertEquals(View.VISIBLE, activity.txtReceivedDate.getVisibility());
		assertEquals(View.INVISIBLE, activity.txtSentDate.getVisibility());
		assertTrue(activity.btnSend.isEnabled());
	}
}
