/*
 * Shows a non-cancelable alert with a single button. The static show works from any context, or
 * the class runs as an Activity that reads its title, message and button text from the launching
 * Intent's extras under the three key constants. Started as an Activity, it always passes
 * finishOnClick as true, so pressing the button closes it.
 */
package com.jalterex.utilslibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class AlertUtils extends Activity
{
	public static String TITLE_KEY = "com.jalterex.utilslibrary.alertutils.title";
	public static String MESSAGE_KEY = "com.jalterex.utilslibrary.alertutils.message";
	public static String OK_KEY = "com.jalterex.utilslibrary.alertutils.ok";
	
	public static void show(Context context,  String title, String message, String ok, boolean finishOnClick)
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	   
	    builder.setTitle(title);
	    builder.setMessage(message);
	     
	    // add a button
	    builder.setPositiveButton(ok, new AlertDismissListener(finishOnClick, context));
	
	    // create and show the alert dialog
	    builder.setCancelable(false);
	    builder.create();
	    builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// An extra that is absent arrives as null for that text.
		show(this, getIntent().getStringExtra(TITLE_KEY), getIntent().getStringExtra(MESSAGE_KEY), getIntent().getStringExtra(OK_KEY), true);
	}
}
