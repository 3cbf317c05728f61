/*
 * Drives one sign-in across the Play services clients chosen by a bit mask and turns their
 * separate callbacks into a single success or failure for the listener. setup builds the clients
 * into mClients, and onStart or beginUserInitiatedSignIn connects all of them. Each onConnected
 * checks whether every client is now connected, and each onConnectionFailed either starts the
 * stored result's resolution screen or reports failure. The four flags are shared state: they keep
 * a failed attempt reported once, and the activity must forward onActivityResult for a resolution
 * to finish.
 */
package com.zentetia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;

/**
 * Signs in to the requested Play services clients for GooglePlayHelper and reports the outcome to
 * its listener. The sign-in succeeds when every requested client is connected.
 */
public class GooglePlayAdaptor implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	public interface GooglePlayAdaptorListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}
	
	// Bits of the requested clients
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	// Request codes of the resolution and the error dialog; 0, 1 and 10001 are taken
	static final int RC_RESOLVE = 9001;
	static final int RC_UNUSED = 9002;
	
	protected Activity mActivity;
	protected GooglePlayAdaptorListener mListener = null;
	protected GamesClient mGamesClient = null;
	protected PlusClient mPlusClient = null;
	protected ArrayList<GooglePlayServicesClient> mClients = new ArrayList<GooglePlayServicesClient>();
	// The last connection failure
	protected ConnectionResult mConnectionResult = null;
	// A sign-in attempt is under way; the user started it; its resolution is showing; was tried
	protected boolean mSigningIn = false;
	protected boolean mUserInitiated = false;
	protected boolean mResolving = false;
	protected boolean mResolutionTried = false;
	
	public GooglePlayAdaptor(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * Must run before onStart, since until then mClients is empty and connect and onStop do
	 * nothing. Each set bit adds one client: 3 (CLIENT_GAMES | CLIENT_PLUS) adds both, and 1 adds
	 * only the games client.
	 */
	public void setup(GooglePlayAdaptorListener listener, int clients){
		mListener = listener;
		if( (clients & CLIENT_GAMES) != 0 ){
			mGamesClient = new GamesClient.Builder(mActivity, this, this).create();
			mClients.add(mGamesClient);
		}
		if( (clients & CLIENT_PLUS) != 0 ){
			mPlusClient = new PlusClient.Builder(mActivity, this, this).build();
			mClients.add(mPlusClient);
		}
	}
	
	// Automatic sign-in
	public void onStart(Activity activity){
		// The latest activity is kept because resolve and getErrorDialog start screens from it.
		mActivity = activity;
		mSigningIn = true;
		connect();
	}
	
	public void onStop(){
		for( GooglePlayServicesClient client : mClients ){
			client.disconnect();
		}
	}
	
	void connect(){
		for( GooglePlayServicesClient client : mClients ){
			client.connect();
		}
	}
	
	/**
	 * With no clients requested, the loop checks nothing and this returns true.
	 */
	public boolean isSignedIn(){
		for( GooglePlayServicesClient client : mClients ){
			if( !client.isConnected() )
				return false;
		}
		return true;
	}
	
	public void beginUserInitiatedSignIn(){
		if( isSignedIn() )
			return;
		mSigningIn = true;
		mUserInitiated = true;
		mResolutionTried = false;
		// A failure kept from an earlier attempt is resolved straight away when it still has a
		// resolution, without a new round of connects.
		if( mConnectionResult != null && mConnectionResult.hasResolution() ){
			resolve();
		}
		else{
			connect();
		}
	}
	
	/**
	 * mResolving mutes onConnectionFailed while the screen is up, and mResolutionTried stops a
	 * later failure from opening it again.
	 */
	void resolve(){
		mResolving = true;
		mResolutionTried = true;
		try {
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			// The resolution is gone: try to connect again
			mResolving = false;
			connect();
		}
	}
	
	void signInFailed(){
		mSigningIn = false;
		mUserInitiated = false;
		mListener.onSignInFailed();
	}
	
	@Override
	public void onConnected(Bundle connectionHint){
		// Each client calls this on its own, so with two clients the first call finds the other
		// still unconnected and does nothing; only the last call reports success.
		if( isSignedIn() ){
			mSigningIn = false;
			mUserInitiated = false;
			mConnectionResult = null;
			mListener.onSignInSucceeded();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result){
		Log.v("GooglePlayAdaptor", "onConnectionFailed:" + result.getErrorCode());
		mConnectionResult = result;
		// One report an attempt, and none while its resolution is showing
		if( !mSigningIn || mResolving )
			return;
		// Example: an automatic sign-in with no account fails with a resolution, but
		// mUserInitiated is false, so it is reported. The user's sign-in then resolves it, and a
		// second failure after the screen goes to signInFailed because mResolutionTried is set.
		if( mUserInitiated && !mResolutionTried && result.hasResolution() ){
			resolve();
		}
		else{
			signInFailed();
		}
	}
	
	public void onActivityResult(int request_code, int response_code, Intent data){
		if( request_code != RC_RESOLVE )
			return;
		mResolving = false;
		// mSigningIn is still true here, so the answers to this reconnect are handled as part of
		// the same attempt.
		if( response_code == Activity.RESULT_OK ){
			connect();
		}
		else{
			signInFailed();
		}
	}
	
	public void signOut(){
		if( mGamesClient != null && mGamesClient.isConnected() ){
			mGamesClient.signOut();
		}
		onStop();
	}
	
	public GamesClient getGamesClient(){
		return mGamesClient;
	}
	
	public PlusClient getPlusClient(){
		return mPlusClient;
	}
	
	public Dialog getErrorDialog(int code){
		// onActivityResult ignores RC_UNUSED, so closing this dialog changes no sign-in state.
		return GooglePlayServicesUtil.getErrorDialog(code, mActivity, RC_UNUSED);
	}
}
