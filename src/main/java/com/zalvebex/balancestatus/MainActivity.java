/*
 * Sends a fixed SMS request to a number read from resources and shows when it was sent. A receiver
 * registered just before sending passes incoming messages back to receivedSMSMessage. That method
 * parses a reply from the same number into four balance values, shows them with the receipt time,
 * and broadcasts them to every placed home-screen widget. The Send button stays disabled from a
 * send until a reply from that number arrives, or until sending throws.
 */
package com.zalvebex.balancestatus;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	/**
	 * Used both as the SMS destination and as the exact sender string that replies must match;
	 * read once in onCreate.
	 */
	String PhoneNo;
	TextView lblSentDate, lblReceivedDate, txtSentDate, txtReceivedDate;
	Button btnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		PhoneNo = getResources().getString(R.string.value_SMS_No);
		
		lblSentDate = (TextView) findViewById(R.id.LabelSent);
		// All four date views start hidden; afterwards each send or reply shows one label and
		// value pair and hides the other.
		lblSentDate.setVisibility(View.INVISIBLE);
		lblReceivedDate = (TextView) findViewById(R.id.LabelReceived);
		lblReceivedDate.setVisibility(View.INVISIBLE);
		txtSentDate = (TextView) findViewById(R.id.ValueSentDate);
		txtSentDate.setVisibility(View.INVISIBLE);
		txtReceivedDate = (TextView) findViewById(R.id.ValueReceivedDate);
		txtReceivedDate.setVisibility(View.INVISIBLE);
		
		btnSend = (Button) findViewById(R.id.ButtonSend);
		btnSend.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
		    	sendSMSMessage();
		    }
		});
		
		AdView adView = (AdView) this.findViewById(R.id.adMob);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	protected void sendSMSMessage()
	{
		// A fresh receiver is registered on every call and given this activity, so incoming SMS
		// reach receivedSMSMessage; the catch block unregisters it when sending fails.
		SmsReceiver BR_SmsReceiver = new SmsReceiver();
		BR_SmsReceiver.setMainActivityHandler(this);
		IntentFilter filter_BR_SmsReceived = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(BR_SmsReceiver, filter_BR_SmsReceived);
		
		try
		{
			// Disabled before sending and enabled again only by a reply from PhoneNo or by the
			// catch block.
			btnSend.setEnabled(false);
			
			final String Message = getResources().getString(R.string.value_SMS_Message);
			
			SmsManager smsManager = SmsManager.getDefault();
			// Null service centre and null sent and delivery intents mean no send or delivery
			// result comes back, so the time shown is when the message was handed over.
			smsManager.sendTextMessage(PhoneNo, null, Message, null, null);
			
			Date date = new Date();
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			String SentDate = dateFormat.format(date);
			
			lblReceivedDate.setVisibility(View.INVISIBLE);
			txtReceivedDate.setVisibility(View.INVISIBLE);
			lblSentDate.setVisibility(View.VISIBLE);
			txtSentDate.setVisibility(View.VISIBLE);
			txtSentDate.setText(SentDate);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "SMS sending failed!", Toast.LENGTH_LONG).show();
			unregisterReceiver(BR_SmsReceiver);
			btnSend.setEnabled(true);
		}
	}
	
	protected void receivedSMSMessage(String Sender, String Body)
	{
		// Exact string comparison: a sender written in another form, such as with a leading "+"
		// country prefix, is ignored and Send stays disabled.
		if (Sender.equals(PhoneNo))
		{
			Date date = new Date();
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
			String ReceivedDate = dateFormat.format(date);
			
			lblSentDate.setVisibility(View.INVISIBLE);
			txtSentDate.setVisibility(View.INVISIBLE);
			lblReceivedDate.setVisibility(View.VISIBLE);
			txtReceivedDate.setVisibility(View.VISIBLE);
			txtReceivedDate.setText(ReceivedDate);
			
			// Splits on "\n" only; any "\r" left at a line end is removed by the digit filters
			// below.
			String [] RepliedMessageArray = Body.split("\n");
			// A reply of four lines or fewer still shows the receipt time but leaves the balance
			// views unchanged.
			if (RepliedMessageArray.length < 5)
			{
				btnSend.setEnabled(true);
				return;
			}
			
			// The first reply line is skipped; lines 1 to 4 hold internet, WiFi, call and SMS in
			// that order; a shorter reply, checked above, only enables Send. Only digits, dots
			// and commas survive, so "Data: 1,024.5MB" becomes "1,024.5".
			String Internet = RepliedMessageArray[1].replaceAll("[^0-9.,]+", "");  // Get the numeric value only  
			
			// Double.parseDouble does not accept commas, so they are dropped: "1,024" is read as 1024;
			// "2.46" is shown as "2.5" after formatting.
			double WifiValue = Double.parseDouble(RepliedMessageArray[2].replaceAll("[^0-9.]+", ""));  // Get the numeric value only
			// The default locale decides the decimal mark, so 2.46 may be shown as "2,5".
			String WiFi = String.format("%.1f", WifiValue);  // Set to 1 decimal place
			
	    	String Call = RepliedMessageArray[3].replaceAll("[^0-9.,]+", "");  // Get the numeric value only
	    	
	    	String SMS = RepliedMessageArray[4].replaceAll("[^0-9.,]+", "");  // Get the numeric value only
	    	
	    	TextView txtInternet = (TextView) findViewById(R.id.BalanceValue);
	    	txtInternet.setText(Internet);
	    	
	    	TextView txtWiFi = (TextView) findViewById(R.id.ValueWiFi);
	    	txtWiFi.setText(WiFi);
	    	
	    	TextView txtCall = (TextView) findViewById(R.id.ValueCall);
	    	txtCall.setText(Call);
	    	
	    	TextView txtSMS = (TextView) findViewById(R.id.ValueSMS);
	    	txtSMS.setText(SMS);
	    	
	    	btnSend.setEnabled(true);
	    	
			// The explicit intent carries the four displayed strings as extras, together with the
			// update action the widget provider handles.
			Intent intent = new Intent(this, SimpleWidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			
			intent.putExtra("InternetValue", Internet);
			intent.putExtra("WiFiValue", WiFi);
			intent.putExtra("CallValue", Call);
			intent.putExtra("SMSValue", SMS);
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		    // Holds the ids of every placed instance of the widget, so all of them receive the
		    // values; the array is empty when none is placed.
		    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), SimpleWidgetProvider.class));
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	        
	        sendBroadcast(intent);
	    }
	}
}
