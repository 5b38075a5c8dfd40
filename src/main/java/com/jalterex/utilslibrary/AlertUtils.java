package com.jalterex.utilslibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.a.af;

public class AlertUtils extends Activity
{
	public static String TITLE_KEY = "com.jalterex.utilslibrary.alertutils.title";
	public static String MESSAGE_KEY = "com.jalterex.utilslibrary.alertutils.message";
	public static String OK_KEY = "com.jalterex.utilslibrary.alertutils.ok";
	
	/**
	 * With finishOnClick true, context must be an Activity, because the button's listener casts it
	 * and finishes it.
	 */
	public static void show(Context context,  String title, String message, String ok, boolean finishOnClick)
	{
	    af builder = new af(context);
	   
	    builder.a(title);
	    builder.b(message);
	     
	    // add a button
	    builder.a(ok, new AlertDismissListener(finishOnClick, context));
	
	    // create and show the alert dialog
	    builder.a(false);
	    builder.b();
	    builder.c();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Extras absent from the intent arrive as null. Passing true makes the button close this
		// activity.
		show(this, getIntent().getStringExtra(TITLE_KEY), getIntent().getStringExtra(MESSAGE_KEY), getIntent().getStringExtra(OK_KEY), true);
	}
}
