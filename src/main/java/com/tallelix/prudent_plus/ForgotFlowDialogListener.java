/*
 * Turns a dialog button press into navigation for the forgot-PIN and forgot-password flows,
 * passing the server reply on as the "response" extra; the caller sets all three fields before the
 * dialog can be clicked.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

class ForgotFlowDialogListener implements DialogInterface.OnClickListener 
{
	/**
	 * Compared case-insensitively; any value other than "forgotPin" or "forgotPassword" makes a
	 * click do nothing.
	 */
	String navigationFlag;
	Activity activity;
	JSONObject reply;
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		Bundle extras=new Bundle();
		// The reply is forwarded as JSON text, not as an object, so the next screen must parse it
		// again.
		extras.putString("response", reply.toString());
		if(navigationFlag.equalsIgnoreCase("forgotPin"))
		{
			Intent verifyOTPIntent = new Intent(activity,VerifyOTPActivity.class);
			verifyOTPIntent.putExtras(extras);
			activity.startActivity(verifyOTPIntent);
		}
		else if(navigationFlag.equalsIgnoreCase("forgotPassword"))
		{
			Intent changePwdIntent = new Intent(activity,ChangePasswordNewActivity.class);
			changePwdIntent.putExtra("from","fromprudent");
			changePwdIntent.putExtras(extras);
			activity.startActivity(changePwdIntent);
		}
	}
}
