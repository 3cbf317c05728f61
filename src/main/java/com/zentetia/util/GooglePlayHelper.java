/*
 * Connects an activity to Google Play games sign-in, leaderboards, achievements and Google+
 * sharing through a GooglePlayAdaptor, exposing static native* methods to callers. The constructor
 * stores itself, the activity and a new adaptor in static fields. The host activity must then
 * forward onCreate, onStart, onStop and onActivityResult, so that the adaptor is set up with
 * mRequestedClients and can connect. The adaptor reports back through onSignInSucceeded and
 * onSignInFailed. Most static actions return early without an activity, run their work on the UI
 * thread, and print exceptions instead of throwing them.
 */
package com.zentetia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

public class GooglePlayHelper implements GooglePlayAdaptor.GooglePlayAdaptorListener{
	
	// 인터랙티브 포스트 Request 상수
	private static final int REQUEST_CODE_INTERACTIVE_POST = 1;
	// 싱글톤
	protected static GooglePlayHelper	sgHelper = null;
	// 액티비티
	protected static Activity			sgActivity = null;
	// 어댑터
	protected static GooglePlayAdaptor	sgAdaptor;
	// 유저의 이름
	protected static String mUserName = "";     
	 // 클라이언트 유저 초기화
	protected int mRequestedClients = 3;
	
	public GooglePlayHelper(Activity activity){		
		// 싱글톤에 자신을 기억 시킨다.
		sgHelper = this;
		sgActivity = activity;
		// 어댑터 생성
		sgAdaptor = new GooglePlayAdaptor(sgActivity);
	}
	
	// 클라이언트 요청을 설정한다.
	public void setRequestedClients( int requested_clients ){
		// Only takes effect if called before onCreate, because setup reads the value there.
		mRequestedClients = requested_clients;
	}
	
	// 액티비티가 생성될떄 호출
	public void onCreate(Bundle savedInstanceState){
		// 로그
		Log.v( "GooglePlayHelper", "onCreate" );
		// 어댑터 초기화
		sgAdaptor.setup(this, mRequestedClients);
	}	
	
	// 액티비티가 Start 될때 호출
	public void onStart(){
		sgAdaptor.onStart(sgActivity);
	}
	
	// 액티비티가 Stop될때 호출
	public void onStop(){
		sgAdaptor.onStop();
	}

	// 액티비티로 부터 결과를 받을때 호출

	public void onActivityResult( int request_code, int response_code, Intent data){
		// Every result is forwarded unchanged, including request code 0 from the leaderboard and
		// achievement screens and REQUEST_CODE_INTERACTIVE_POST from sharing.
		sgAdaptor.onActivityResult(request_code, response_code, data);		
	}
	
	@Override
	public void onSignInFailed() {
		Log.v("", "onSignInFailed");
		
	}

	@Override		
	public void onSignInSucceeded() {		
		Log.v("", "onSignInSucceeded");		
		
		// 유저의 screen name을 알아낸 다음 welcome
		mUserName = sgAdaptor.getGamesClient().getCurrentPlayer().getDisplayName();
		// mUserName is stored before the toast, so nativeGetUserName returns the display name from
		// the most recent successful sign-in.
		Toast.makeText(sgActivity.getApplicationContext(), "Welcome back! " + mUserName, Toast.LENGTH_SHORT).show(); 		
	}
	
	/**
	 * Runs on the caller's thread. Any exception, such as a null adaptor before construction, is
	 * caught, so the method returns false.
	 */
	public static boolean nativeIsSignedIn() {		
		boolean ret = false;		
		try {		
			ret = sgAdaptor.isSignedIn();		
		} catch (Exception e) {		
			e.printStackTrace();		
		}		
		
		Log.v("", "nativeIsSignedIn");		
		return ret;
	}	
	
	public static void nativeSignIn() {	
		if (sgActivity == null)		
			return;		
		
		// This check runs on the caller's thread before posting, so a user who is already signed
		// in never starts a second sign-in flow.
		if (nativeIsSignedIn())		
			return;	
		sgActivity.runOnUiThread( new Runnable() {		
			public void run() {		
				try {		
					sgAdaptor.beginUserInitiatedSignIn();
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}
	
	public static void nativeSignOut() {		
		if (sgActivity == null)		
			return;		
		
		sgActivity.runOnUiThread(new Runnable() {		
			public void run() {		
				try {		
					sgAdaptor.signOut();		
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}
	
	public static void nativeSubmitScore(final String leaderboard_id, final int score_value) {		
		if (sgActivity == null)		
			return;		
		
		sgActivity.runOnUiThread(new Runnable() {		
			public void run() {		
				try {		
					// When the player is not signed in, the score is dropped silently and no
					// sign-in is started, unlike the leaderboard and achievement screens.
					if (sgAdaptor.isSignedIn()) {		
						sgAdaptor.getGamesClient().submitScore(leaderboard_id, score_value);		
					}		
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}	
	
	public static void nativeShowLeaderboard(final String leaderboard_id) {		
		if (sgActivity == null)		
			return;		
		
		sgActivity.runOnUiThread(new Runnable() {			
			public void run() {		
				try {		
					if (sgAdaptor.isSignedIn()) {		
						Log.v("", "nativeShowLeaderboard:" + leaderboard_id);		
						// Launched with request code 0, and its result reaches the adaptor through
						// onActivityResult.
						sgActivity.startActivityForResult(sgAdaptor.getGamesClient().getLeaderboardIntent(leaderboard_id), 0);		
					} else {		
						sgAdaptor.beginUserInitiatedSignIn();		
					}		
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}	
	
	public static void nativeUnlockAchievement(final String achievement_id) {		
		if (sgActivity == null)		
			return;		
		
		sgActivity.runOnUiThread(new Runnable() {		
			public void run() {		
				try {		
					if (sgAdaptor.isSignedIn()) {		
						sgAdaptor.getGamesClient().unlockAchievement(achievement_id);		
					}		
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}
	
	
	public static void nativeShowAchievements() {		
		if (sgActivity == null)		
			return;	
		sgActivity.runOnUiThread(new Runnable() {		
			public void run() {		
				try {		
					if (sgAdaptor.isSignedIn()) {		
						Log.v("", "nativeShowAchievements");		
						sgActivity.startActivityForResult(sgAdaptor.getGamesClient().getAchievementsIntent(), 0);		
					} else {		
						sgAdaptor.beginUserInitiatedSignIn();		
					}		
				} catch (Exception e) {		
					e.printStackTrace();		
				}		
			}		
		});		
	}	
	
	/**
	 * Returns "" until the first successful sign-in, then keeps the last name even after sign-out.
	 */
	public static String nativeGetUserName() {		
		return mUserName;     // 유저 이름 리턴
	}
	
	
	public static void nativeSendInteractivePost( final String share_text ){
		Log.v("", "nativeSendInteractivePost");	
		if (sgActivity == null)		
			return;
		
		sgActivity.runOnUiThread( new Runnable(){			
			public void run(){				
				try {							
					// Google Play 서비스 사용 가능 여부 확인
					int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(sgActivity);
					Log.v("","errorCode:" + errorCode );
					
					// Only a SUCCESS code builds the share intent. Otherwise, a signed-out user is
					// sent to sign-in, and a signed-in user gets the error dialog for that code.
					if( errorCode == ConnectionResult.SUCCESS ){
						// 유저가 클릭할 링크
						String callToActionUrl = "https://play.google.com/store/apps/details?id=com.zentetia.traffic&rdid=com.zentetia.traffic&rdot=1&feature=md";
						// 공유할 컨텐츠 URL
						String contentUrl = "https://play.google.com/store/apps/details?id=com.zentetia.traffic";
						// plus
						PlusClient plusClient = sgAdaptor.getPlusClient();
						// 빌더
						PlusShare.Builder builder = new PlusShare.Builder(sgActivity, plusClient);
						// 타입 text/plain
						builder.setType("text/plain");
						// 글자 설정
						builder.setText(share_text);
						
						// 컨텐츠 링크 설정
						builder.setContentUrl(Uri.parse(contentUrl));
						// 다운로드 링크 설정
						builder.addCallToAction("INSTALL_APP", Uri.parse(callToActionUrl), null);					
						// The post's result comes back with request code 1 through
						// onActivityResult and is passed on to the adaptor.
						sgActivity.startActivityForResult(builder.getIntent(), REQUEST_CODE_INTERACTIVE_POST);					
					}
					else{
						// 로그인 되었나 함 확인
						if( sgAdaptor.isSignedIn() == false ){
							sgAdaptor.beginUserInitiatedSignIn();
						}
						else{
							// 아직 안됬으면 다시 받을수 있게 옵션		
							sgAdaptor.getErrorDialog(errorCode).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Logged after the try block, so it appears whether or not the share step threw.
				Log.v("", "nativeSendInteractivePost 4");
			}
		});
	}
}
