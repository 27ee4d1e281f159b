/*
 * Base activity that swaps fragments into the container view and looks up views while applying
 * shared typefaces. startFragment replaces whatever fragment sits in R.id.container and records
 * the step on the back stack. The getViewById helpers cast the found view to the caller's type and
 * pass any TextView through setFont. setFont loads each of two typefaces from assets on first use
 * and keeps them in static fields on Utils for every later view.
 */
package com.brinerex.iphone7.ringtones;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}
	
	 public void startFragment(Class<? extends Fragment> clazz, Bundle arg) {
		  try {
		   // newInstance needs a public no-argument constructor; if it fails, the error is logged
		   // and no transaction is started.
		   Fragment frag = clazz.newInstance();
		   if(arg != null){
		    frag.setArguments(arg);
		   }
		   FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		   mTransaction.replace(R.id.container, frag);
		   // Naming the back-stack entry by canonical class name lets a later pop by name return
		   // to this fragment.
		   mTransaction.addToBackStack(clazz.getCanonicalName());
		   mTransaction.commit();
		  } catch (InstantiationException e) {
		   Utils.LOG(e,"InstantiationException ");
		  } catch (IllegalAccessException e) {
		   Utils.LOG(e,"IllegalAccessException ");
		  } catch (Exception e) {
		   Utils.LOG(e,"Exception");
		  }
		 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
     protected <T extends View> T getViewById(int id, boolean setClick) {
         T view = getViewById(id);
         if (setClick)
             view.setOnClickListener((View.OnClickListener) this);
         return view;
     }
     
     @SuppressWarnings("unchecked")
     public <T extends View> T getViewById(int id){
     	T resut = null;
     	try {
			View view = findViewById(id);
			if(view instanceof TextView)
				setFont((TextView) view);
			
			// The cast is unchecked at runtime, so a wrong T fails where the caller uses the view,
			// outside this try block.
			resut = (T) view;
		} catch (Exception e) {
		}
     	return resut;
     }
     @SuppressWarnings("unchecked")
	public <T extends View> T getViewById(View parent, int id) {
    	 T resut = null;
      	try {
 			View view = parent.findViewById(id);
 			if(view instanceof TextView)
 				setFont((TextView) view);
 			
 			resut = (T) view;
 		} catch (Exception e) {
 		}
      	return resut;
     }
     
     public void setFont(TextView view){
     	
     	// Only ids listed in Utils.viewBoldIds get the bold face; every other text view gets the
     	// regular one.
     	boolean isBold = Utils.viewBoldIds.contains(view.getId());
     	if(isBold){
     		if(Utils.boldTypeface == null)
     			Utils.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-CondensedBold.otf");
     		view.setTypeface(Utils.boldTypeface);
     	}else{
     		if(Utils.typeface == null){
     			Utils.typeface = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-BoldSemice.otf");
     		}
     		
     		view.setTypeface(Utils.typeface);
     	}
     }
     
}
