/*
 * Hosts ContactUsFragment in the main container and stores itself in a static context field.
 */
package com.melralor.mooestroudla.contactUs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

public class ContactUsActivity extends FragmentActivityMelralor
{
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Overwritten by each new instance, so it holds the most recently created activity.
		context = this;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After a restore the fragment manager re-creates the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null)
			fragmentTransaction.add(R.id.main_container, new ContactUsFragment());
		fragmentTransaction.commit();
		// Runs the commit at once instead of on a later pass.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void removeModel()
	{

	}

	@Override
	protected void addToRemove()
	{

	}
}
