package com.zentetia.util;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the helpers that the C++ side calls through JNI and forwards its
 * lifecycle to them.
 */
public class GameActivity extends Cocos2dxActivity {
	// The app's billing public key is not part of this code; none is made.
	static final String BILLING_PUBLIC_KEY = "";
	
	protected IapHelper mIapHelper;
	protected GooglePlayHelper mGooglePlayHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		new MiscTools(this);
		new GaHelper(this);
		mIapHelper = new IapHelper(this, BILLING_PUBLIC_KEY);
		mGooglePlayHelper = new GooglePlayHelper(this);
		mGooglePlayHelper.onCreate(savedInstanceState);
		new LoadingViewHelper(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		mGooglePlayHelper.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		mGooglePlayHelper.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		mIapHelper.onActivityResult(requestCode, resultCode, data);
		mGooglePlayHelper.onActivityResult(requestCode, resultCode, data);
	}
}
