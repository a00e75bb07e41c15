/*
 * Handles incoming SMS broadcasts during registration. It rebuilds the full text from the message
 * parts, and then either records the device as registered or hands a pin code to the registration
 * screen.
 */
package com.evmevik.messenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.evmevik.messenger.registration.RegistrationActivity;
import com.evmevik.messenger.utils.AppLog;
import com.evmevik.messenger.utils.AppUtils;

public class SMSReceiver extends BroadcastReceiver {

	String senderAddress = "";
	String body = "";
	String savedText = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Compare the incoming SMS with the stored verification message and
		// mark registration as completed on a match; a pin code SMS is passed
		// on as a broadcast limited to this app
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// "pdus" holds one raw PDU per part of a multipart SMS. Joining the bodies in
				// order rebuilds the whole text, and senderAddress is left holding the address of
				// the last part.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdus.length];
				String MessageText = "";
				for (int i = 0; i < messages.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					senderAddress = messages[i].getOriginatingAddress();
					MessageText = MessageText + messages[i].getMessageBody();
				}

				AppLog.debug("DDDDDDD");
				AppLog.debug("PREF_KEY_VERIFICATION_CODE_SMS ::: ");
				AppLog.debug("PREF_KEY_PINCODE_MESSAGE ::: ");
				
				// The match is exact on the whole text, so extra whitespace or a different part
				// split order makes it fall through to the pin code check.
				if (MessageText.equals(AppUtils.getPrefString(context, "verification_message"))) {

					// Stops this ordered SMS broadcast from reaching receivers that come after
					// this one. It then writes the IMSI under "imsi_reg" and "completed" under
					// "reg_status".
					abortBroadcast();
					AppUtils.putPrefString(context,
							AppUtils.getImsi(context),
							"imsi_reg");
					AppUtils.putPrefString(context, "completed", "reg_status");
				} else if (MessageText.startsWith("Zorvex Chat PinCode")){

					AppLog.debug("PREF_KEY_PINCODE_MESSAGE :::  INSIDE IT");
					// For example, a text like "prefix: 1234" splits into two pieces, and the
					// second, trimmed, gives "1234". With more colons only the second piece is
					// used, and with no colon nothing is sent.
					String[] Seprated = MessageText.split(":");
					String pincodeStr = null;
					if(Seprated.length>=2){
						pincodeStr =Seprated[1].trim();
						AppUtils.getPrefInt(context, "pincodeLenght");
						Intent intent1 = new Intent(RegistrationActivity.PINCODE_ACTION);
						Bundle b= new Bundle();
						b.putString("pincodeStr",pincodeStr );
						intent1.putExtra("DATA", b);
						// setPackage restricts delivery to this app. The pin code travels inside a
						// Bundle stored under "DATA" with the key "pincodeStr".
						intent1.setPackage(context.getPackageName());
						context.sendBroadcast(intent1);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
