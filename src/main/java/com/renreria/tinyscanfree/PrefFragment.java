/*
 * Runs the app's settings screen. It loads the preference XML into one shared preferences file,
 * wires click and change listeners, and adds account entries at runtime depending on whether a
 * Firebase user is signed in. Daily check-ins and rewarded videos add to a fractional credit
 * total. That total is kept in preferences and mirrored to Firebase Realtime Database under the
 * currentuseruid child, and whole credits move into the balance either on tap or automatically.
 * Slow work (fetching an online date, deleting temporary files, reading the remote balance) runs
 * off the click path and reports back to mHandler through numbered messages. onResume must run
 * before any click, since it sets mAuth, database and the references those paths write to, and
 * onPause detaches the listeners onResume attaches.
 */
package com.renreria.tinyscanfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.appxy.tools.FileOperator;
import com.appxy.tools.PollingService;
import com.appxy.tools.Util;
import com.appxy.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renreria.fax.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PrefFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	/**
	 * Body text for the feedback email, rebuilt by fillinfo just before each send.
	 */
	private String info ="";
	private MyApplication mapp;
	private Activity mActivity;
	/**
	 * Firebase references, all assigned in onResume and each addressed by the child named by the
	 * currentuseruid preference. myRef holds the credit balance, myRef3 the first-check-in flag,
	 * myRef4 the unexchanged earned total, myRef5 the running count of exchanged credits, and
	 * myRef6 the last check-in date.
	 */
	private DatabaseReference myRef;
	private DatabaseReference myRef3;
	private DatabaseReference myRef4;
	private DatabaseReference myRef5;
	private DatabaseReference myRef6;
	/**
	 * Kept in fields so onPause can remove exactly the listener objects that onResume attached.
	 */
	private ValueEventListener isfirstcheckinListener;
	private ValueEventListener checkinDateListener;
	private RewardedAd rewardedAd;
	private FirebaseDatabase database;
	/**
	 * Opened on the same file name that onCreate gives the preference manager, so the XML
	 * preferences and this class read and write one store.
	 */
	private SharedPreferences preferences;
	/**
	 * One editor reused everywhere; each group of puts ends with commit, which writes
	 * synchronously, so reads right after it see the new values.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Created lazily by showProgressDialog and reused for every later wait message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Dismissed and cleared in onPause.
	 */
	private AlertDialog mDialog;
	
	private Preference setting_version;
	private CheckBoxPreference setting_notifications;
	private CheckBoxPreference setting_mainpagesort;
	private CheckBoxPreference setting_notifications_checkin;
	private Preference setting_passcode;
	private Preference setting_remindtime;
	private Preference setting_checkinearncredit;
	private Preference setting_watchvideoearncredit;
	private Preference setting_exchangecredit;
	
	
	private Preference setting_sender;
	private Preference setting_defaultprocess;
	private Preference setting_faxmachinepage;
	private Preference setting_cleartemporaryfiles;
	private Preference setting_pdffilepath;

	private Preference setting_faq;
	private Preference setting_privacypolicy;
	private Preference setting_feedback;
	private Preference setting_signout;
	private Preference setting_resetpassword;
	private Preference setting_signinregister;
	private CheckBoxPreference setting_showfaxreceipt_bysimplefax;

	/**
	 * Labels for the default processing choice; positions 0 and 1 match the values stored under
	 * processid.
	 */
	private String[] processName ;
	/**
	 * Mirrors the processid preference; it is read in onResume and used as the pre-checked item in
	 * the choice dialog.
	 */
	private int defaultProcessindex = 0;
	
	/**
	 * Set only when the rate entry has been added, so initView can remove it before possibly
	 * adding it again.
	 */
	private Preference preferenceRateApp;
	
	private FirebaseAuth mAuth;

	/**
	 * Binds to the looper of the thread that creates the fragment, so messages sent from worker
	 * threads and Firebase callbacks run their UI work there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			// Sent after the temporary folder was deleted without error; the summary is set
			// straight to 0B rather than recomputed.
			case 6:
				hideProgressDialog();
				setting_cleartemporaryfiles.setSummary(mActivity.getResources().getString(R.string.temporaryfilesize)+": 0B");
				break;
			case 7:
				hideProgressDialog();
				Toast.makeText(mActivity,mActivity.getResources().getString( R.string.clearingtemporaryfileerror), Toast.LENGTH_SHORT).show();
				break;
			// Sent by the check-in thread after it committed internetDate. There are three
			// outcomes: first check-in ever, a new day, or already checked in today.
			case 8:
				hideProgressDialog();
				// An empty currentDate means no check-in date is known, neither stored locally nor
				// delivered by the current_checkin_Date listener.
				if (preferences.getString("currentDate","").equals("")) {
					editor.putString("currentDate",preferences.getString("internetDate",""));
					editor.commit();
					myRef6.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("currentDate", ""));
					// The +5 bonus needs both isfirst_checkin at 1 and
					// Utils.get_SDcard_simplefax_text() returning false. Both markers are then set
					// (locally, remotely and through Utils.sdCard_simplefax_text), so a later
					// first check-in takes the +1 branch. Example: a total of "0.50" becomes 5.5,
					// stored as "5.50".
					if (preferences.getInt("isfirst_checkin", 1)==1 && Utils.get_SDcard_simplefax_text()==false) {
						editor.putInt("isfirst_checkin", 2);
						editor.putString("checkinandwatchvideo_total", getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0"))+5));
						editor.commit();
						
						Utils.sdCard_simplefax_text();
						myRef3.child(preferences.getString("currentuseruid", "")).setValue(2);
						myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
						setEarnCredits_Notification();
						// earnedcredit_page records which branch opened Activity_EarnedCreditPage:
						// 1 for the first-ever bonus, 2 for a first local check-in without the
						// bonus, 3 for a new day.
						editor.putInt("earnedcredit_page", 1);
						editor.commit();
						startActivity(new Intent(mActivity, Activity_EarnedCreditPage.class));
					}else {			
						editor.putString("checkinandwatchvideo_total", getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0"))+1));
						editor.commit();
						myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
						setEarnCredits_Notification();
						editor.putInt("earnedcredit_page", 2);
						editor.commit();
						startActivity(new Intent(mActivity, Activity_EarnedCreditPage.class));

					}
					
					
				}else if (!preferences.getString("internetDate","").equals(preferences.getString("currentDate", ""))) {					
					editor.putString("currentDate",preferences.getString("internetDate",""));
					editor.commit();
					myRef6.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("currentDate", ""));
					
					editor.putString("checkinandwatchvideo_total", getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0"))+1));
					editor.commit();
					myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
					setEarnCredits_Notification();
					editor.putInt("earnedcredit_page", 3);
					editor.commit();	
					startActivity(new Intent(mActivity, Activity_EarnedCreditPage.class));
				}else {
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.todayhasbeen), Toast.LENGTH_SHORT).show();
				}
				// Runs after all three outcomes so the summary shows the new total;
				// autoExchangecredit may then move its whole part into the balance.
				setting_exchangecredit.setSummary(mActivity.getResources().getString(R.string.exchangecredit)+" ("+ preferences.getString("checkinandwatchvideo_total", "0.0")+" Credits)");
				autoExchangecredit();
				break;
			// Cases 9 to 11 only show fixed toasts and leave stored totals untouched.
			case 9:
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.todayhasbeen), Toast.LENGTH_SHORT).show();
				break;
			case 10:
				Toast.makeText(mActivity, "Earned 15 credit success!", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(mActivity, "Earned 1 credit success!", Toast.LENGTH_SHORT).show();
				break;
			// Cases 12 and 13 close the wait dialog that was opened for the balance sync after
			// sign-in.
			case 12:
				hideProgressDialog();
				Toast.makeText(mActivity, getResources().getString(R.string.creditssyncsuccess), Toast.LENGTH_SHORT).show();
				break;
			case 13:
				hideProgressDialog();
				Toast.makeText(mActivity, getResources().getString(R.string.creditssyncfailed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("SimpleScannerPro");  
		addPreferencesFromResource(R.xml.preference_setting);  
		mActivity = getActivity();
		mapp = MyApplication.getApplication(mActivity);
		// Picks a random index 0 to 4 and starts loading one ad into each of the two ad slots, so
		// a video may be ready by the time the user taps.
		loadRewardedVideoAd((int) (Math.random()*5));		
		preferences = mActivity.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Built here rather than at field initialization because the labels need the activity's
		// resources.
		processName=new String[]{mActivity.getString(R.string.bw),mActivity.getString(R.string.photo)};
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mAuth = FirebaseAuth.getInstance();
		
		// Must be read before initView, which uses it to index processName for the summary.
		defaultProcessindex = preferences.getInt("processid", 0);
		
		initView();
		
		if (preferences.getBoolean("isSetPass", false)) {
			setting_passcode.setSummary(mActivity.getResources().getString(R.string.on));
		}else {
			setting_passcode.setSummary(mActivity.getResources().getString(R.string.off));
		}
		
		
		database = FirebaseDatabase.getInstance();
		
		myRef = database.getReference("user");
		myRef3 = database.getReference("user_isfirstcheckin");
		myRef4 = database.getReference("user_checkinAndWatchVideoEarncredit");
		myRef5 = database.getReference("user_total_exchange_credits");

		// Keeps the local isfirst_checkin in step with the remote flag; a missing node gives null
		// and leaves the local value as it was.
		myRef3.child(preferences.getString("currentuseruid", "")).addValueEventListener(isfirstcheckinListener = new ValueEventListener() {
			
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				
				Integer value = dataSnapshot.getValue(Integer.class);
				if (value!=null) {
					int isfirst = value.intValue();
					editor.putInt("isfirst_checkin", isfirst);
					editor.commit();
				}
			}
			
			@Override
			public void onCancelled(DatabaseError error) {
				Log.i("TAG", "Failed to read value.", error.toException());
			}
		});

		// Keeps currentDate equal to the last check-in date stored remotely, so the check-in
		// comparison in the handler also reflects check-ins made elsewhere with the same user id.
		myRef6 = database.getReference("current_checkin_Date");
		myRef6.child(preferences.getString("currentuseruid", "")).addValueEventListener(checkinDateListener = new ValueEventListener() {
			
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				
				String value = dataSnapshot.getValue(String.class);
				if (value!=null) {
					editor.putString("currentDate", value);
					editor.commit();
				}

			}
			
			@Override
			public void onCancelled(DatabaseError error) {
				Log.i("TAG", "Failed to read value.", error.toException());
			}
		});
		// The automatic exchange on resume runs only while the new_user_2.0 flag is false or
		// absent.
		if (!preferences.getBoolean("new_user_2.0", false)) {
			autoExchangecredit();		
		}
	}

	/**
	 * Looks up the static preferences, fills their summaries from stored values, and swaps the
	 * account and rate entries according to the current sign-in state and send count.
	 */
	private void initView() {
		setting_checkinearncredit = findPreference("setting_checkinearncredit");
		setting_watchvideoearncredit = findPreference("setting_watchvideoearncredit");
		setting_exchangecredit = findPreference("setting_exchangecredit");
		// The summary shows the unexchanged total exactly as stored, for example "Credits (0.50
		// Credits)" text built around "0.50".
		setting_exchangecredit.setSummary(mActivity.getResources().getString(R.string.exchangecredit)+" ("+ preferences.getString("checkinandwatchvideo_total", "0.0")+" Credits)");
		
		setting_notifications_checkin = (CheckBoxPreference) findPreference("setting_notifications_checkin");
		setting_checkinearncredit.setOnPreferenceClickListener(this);
		setting_watchvideoearncredit.setOnPreferenceClickListener(this);
		setting_exchangecredit.setOnPreferenceClickListener(this);
		setting_notifications_checkin.setOnPreferenceChangeListener(this);
		
		setting_remindtime = findPreference("setting_remindtime");
		setting_remindtime.setOnPreferenceClickListener(this);
		// With nothing stored, the reminder reads as 10:00.
		setting_remindtime.setSummary(mActivity.getResources().getString(R.string.everyday)+" "+preferences.getString("remind_hours", "10")+":"+preferences.getString("remind_minutes", "00"));
		
		setting_passcode = findPreference("setting_passcode");
		setting_sender = findPreference("setting_sender");
		setting_defaultprocess = findPreference("setting_defaultprocess");
		// processid must be 0 or 1 to index the two labels in processName.
		setting_defaultprocess.setSummary(processName[defaultProcessindex]);
		
		setting_faxmachinepage = findPreference("setting_faxmachinepage");
		setting_faxmachinepage.setOnPreferenceClickListener(this);
		// 0 selects the positive label and any other stored value the reverse label.
		if (preferences.getInt("setting_faxmachinepage", 0)==0) {
			setting_faxmachinepage.setSummary(mActivity.getResources().getString(R.string.positive));
		}else {
			setting_faxmachinepage.setSummary(mActivity.getResources().getString(R.string.reverse));
		}
		
		
		// initView runs on every onResume, so entries added earlier are removed first; without
		// this each resume would add another copy.
		if (preferenceRateApp!=null) {
			((PreferenceGroup) findPreference("preference_support")).removePreference(preferenceRateApp);
		}
		
		if (setting_signout!=null) {
			((PreferenceGroup) findPreference("title_accountsettings")).removePreference(setting_signout);
		}
		if (setting_resetpassword!=null) {
			((PreferenceGroup) findPreference("title_accountsettings")).removePreference(setting_resetpassword);
		}
		if (setting_signinregister!=null) {
			((PreferenceGroup) findPreference("title_accountsettings")).removePreference(setting_signinregister);
		}

        // A signed-in user gets sign-out and reset-password entries; otherwise a single sign-in
        // entry takes the same slot.
        if (mAuth.getCurrentUser()!=null) {
        	showSignoutPreference();
        	showResetPasswordPreference();

		}else {
			showSignuporregisterPreference();
		}

		// The rate entry appears only after at least two successful sends, because the count must
		// be greater than 1.
		if(preferences.getInt("sendfax_successful_times", 0) > 1){
        	showRateAppPreference();
        }
		
		setting_notifications = (CheckBoxPreference) findPreference("setting_notifications");
		setting_notifications.setOnPreferenceChangeListener(this);

		setting_mainpagesort = (CheckBoxPreference) findPreference("setting_mainpagesort");
		setting_mainpagesort.setOnPreferenceChangeListener(this);

		setting_showfaxreceipt_bysimplefax = (CheckBoxPreference) findPreference("setting_showfaxreceipt_bysimplefax");
		setting_showfaxreceipt_bysimplefax.setSummary(mActivity.getResources().getString(R.string.show)+" \""+mActivity.getResources().getString(R.string.bysimplefax)+"\"");
		setting_showfaxreceipt_bysimplefax.setOnPreferenceChangeListener(this);
		
		setting_cleartemporaryfiles = findPreference("setting_cleartemporaryfiles");
		setting_pdffilepath = findPreference("setting_pdffilepath");
		setting_pdffilepath.setSelectable(false);
		setting_pdffilepath.setSummary(Environment.getExternalStorageDirectory()+"/SimpleFax/");
		
		// Stays 0 when the temporary folder does not exist; Util.FormetFileSize turns the byte
		// count into the displayed text.
		long filesize_fax=0;
		File faxfile=new File(Environment.getExternalStorageDirectory()+"/SimpleFax/temporary");
		if (faxfile.exists()) {
			filesize_fax = Util.getDirFilesSize(Environment.getExternalStorageDirectory()+"/SimpleFax/temporary"); // size in bytes
		}
		 
		setting_cleartemporaryfiles.setSummary(mActivity.getResources().getString(R.string.temporaryfilesize)+": "+Util.FormetFileSize(filesize_fax));
		
		setting_faq = findPreference("setting_faq");
		setting_privacypolicy = findPreference("setting_privacypolicy");
		setting_feedback = findPreference("setting_feedback");
		
		
		setting_version = findPreference("setting_version");
		// The version row is display-only.
		setting_version.setSelectable(false);
		setting_version.setSummary(getVersion());
		
		setting_passcode.setOnPreferenceClickListener(this);
		setting_sender.setOnPreferenceClickListener(this);
		setting_faq.setOnPreferenceClickListener(this);
		setting_privacypolicy.setOnPreferenceClickListener(this);
		setting_feedback.setOnPreferenceClickListener(this);
		setting_defaultprocess.setOnPreferenceClickListener(this);
		setting_cleartemporaryfiles.setOnPreferenceClickListener(this);

	}
	
	/**
	 * Order 0 puts the rate entry first in the support group.
	 */
	private void showRateAppPreference() {
		preferenceRateApp = new Preference(mActivity);
		preferenceRateApp.setTitle(mActivity.getResources().getString(R.string.reatescanocr));
		preferenceRateApp.setKey("setting_rateappname");
		preferenceRateApp.setOrder(0);
		((PreferenceGroup) findPreference("preference_support")).addPreference(preferenceRateApp);
		preferenceRateApp.setOnPreferenceClickListener(this);
	}

	/**
	 * Reached only when getCurrentUser() is non-null, which the summary's getEmail() call relies
	 * on.
	 */
	private void showSignoutPreference() {
		setting_signout = new Preference(mActivity);
		setting_signout.setTitle(mActivity.getResources().getString(R.string.signout));
		setting_signout.setKey("setting_signout");
		setting_signout.setOrder(0);
		((PreferenceGroup) findPreference("title_accountsettings")).addPreference(setting_signout);
		setting_signout.setOnPreferenceClickListener(this);
		setting_signout.setSummary(mAuth.getCurrentUser().getEmail());

	}

	private void showResetPasswordPreference() {
		setting_resetpassword = new Preference(mActivity);
		setting_resetpassword.setTitle(mActivity.getResources().getString(R.string.resetpassword));
		setting_resetpassword.setKey("setting_resetpassword");
		// Order 1 places reset-password right below sign-out.
		setting_resetpassword.setOrder(1);
		((PreferenceGroup) findPreference("title_accountsettings")).addPreference(setting_resetpassword);
		setting_resetpassword.setOnPreferenceClickListener(this);

	}

	/**
	 * Added at order 0 in place of sign-out when nobody is signed in.
	 */
	private void showSignuporregisterPreference() {
		setting_signinregister = new Preference(mActivity);
		setting_signinregister.setTitle(mActivity.getResources().getString(R.string.action_sign_in));
		setting_signinregister.setKey("setting_signinregister");
		setting_signinregister.setOrder(0);
		((PreferenceGroup) findPreference("title_accountsettings")).addPreference(setting_signinregister);
		setting_signinregister.setOnPreferenceClickListener(this);

	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
				if (preference.getKey().equals("setting_checkinearncredit")) {
					
					// The network check comes first. The date is then fetched on a worker thread,
					// because network I/O is not allowed on the main thread, and it is committed
					// before message 8 is sent so the handler reads the new value.
					if (Utils.isConnectedInternet(mActivity)) {
						showProgressDialog("",mActivity.getResources().getString(R.string.checkinpleasewait));
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								editor.putString("internetDate", Utils.getWebsiteDatetime("http://www.amazon.com"));
								editor.commit();
								Message msg = new Message();
								msg.what = 8;
								mHandler.sendMessage(msg);
							}
						}).start();
					}else {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
					}
					

				}else if (preference.getKey().equals("setting_remindtime")) {

					// The system 12/24 setting; when it is null or anything but "24", the picker
					// keeps its default mode.
					String timeFormat = Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24);
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

					LayoutInflater inflater = mActivity.getLayoutInflater();
					final View view = inflater.inflate(R.layout.remindtime_view, null);
					final TimePicker timePicker = (TimePicker) view.findViewById(R.id.remindtime_timepicker);
					if(timeFormat != null){
			            if(timeFormat.equals("24")){
			            	timePicker.setIs24HourView(true);
		                    
			            }
			        }
					// API 23 added setHour and setMinute in place of setCurrentHour and
					// setCurrentMinute, so both paths set the same stored time.
					if (android.os.Build.VERSION.SDK_INT >= 23) {
						// Stored strings are parsed back to ints, so "00" becomes 0 and "09"
						// becomes 9.
						timePicker.setHour(Integer.valueOf(preferences.getString("remind_hours", "10")));
					    timePicker.setMinute(Integer.valueOf(preferences.getString("remind_minutes", "00")));
					} else {
					    timePicker.setCurrentHour(Integer.valueOf(preferences.getString("remind_hours", "10")));
					    timePicker.setCurrentMinute(Integer.valueOf(preferences.getString("remind_minutes", "00")));
					}
					
					builder.setTitle("").setView(view).setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (android.os.Build.VERSION.SDK_INT >= 23)
                                    {
									// Values under 10 get a leading zero so the summary reads like
									// 09:05; hour 9 is stored as "09" and 14 as "14".
									if (timePicker.getHour()<10) {
								           editor.putString("remind_hours", "0"+timePicker.getHour());
                                    }else {
								           editor.putString("remind_hours", timePicker.getHour()+"");
									}
									if (timePicker.getMinute()<10) {
								           editor.putString("remind_minutes", "0"+timePicker.getMinute());
									}else {
								           editor.putString("remind_minutes", timePicker.getMinute()+"");
									}
								 }else {
									if (timePicker.getCurrentHour()<10) {
								           editor.putString("remind_hours", "0"+timePicker.getCurrentHour());
									}else {
								           editor.putString("remind_hours", timePicker.getCurrentHour()+"");
									}
									if (timePicker.getCurrentMinute()<10) {
								           editor.putString("remind_minutes", "0"+timePicker.getCurrentMinute());
									}else {
								           editor.putString("remind_minutes", timePicker.getCurrentMinute()+"");
									}
								}
									// Committed before Utils.setNitifatime so it is given
									// preferences that already hold the new time.
									editor.commit();
									setting_remindtime.setSummary(mActivity.getResources().getString(R.string.everyday)+" "+preferences.getString("remind_hours", "10")+":"+preferences.getString("remind_minutes", "00"));
									Utils.setNitifatime(preferences, mActivity);

								}
							}).setNegativeButton(this.mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();									
				}else if (preference.getKey().equals("setting_watchvideoearncredit")) {

					if (Utils.isConnectedInternet(mActivity)) {

						// At least one of the two ad slots must have finished loading; adCallback
						// handles the reward whichever slot is shown.
						if ((rewardedAd!=null && rewardedAd.isLoaded())||(rewardedAd1!=null && rewardedAd1.isLoaded())) {
							// the first ad is preferred when both are loaded
							if (rewardedAd!=null && rewardedAd.isLoaded()) {
                                 rewardedAd.show(mActivity, adCallback);
							}else if (rewardedAd1!=null && rewardedAd1.isLoaded()) {
								 rewardedAd1.show(mActivity, adCallback);	
							}
						}else {
							Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toinitializethevideo), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
					}
					
				}else if (preference.getKey().equals("setting_exchangecredit")) {
					// An exchange needs at least 1 whole credit in the unexchanged total.
					if (Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0")) >= 1) {
		
						// When mAuth is set but nobody is signed in, a login tip is shown instead
						// of exchanging.
						if (mAuth!=null && mAuth.getCurrentUser()==null) {
							Utils.showdengluDialogTip(mActivity, mActivity.getResources().getString(R.string.tips), mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
						} else {
							
							// whole credits move to the balance, the fraction stays
							String totalText= String.valueOf(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0")));
			 				// Worked example: a stored total of "3.50" parses to 3.5 and prints as
			 				// "3.5". dotIndex is then 1 and sum_counts 3, and "0.5" is stored back
			 				// as the remainder.
			 				int dotIndex=totalText.lastIndexOf(".");
			 				int sum_counts=Integer.valueOf(totalText.substring(0,dotIndex));
			 				editor.putString("checkinandwatchvideo_total", "0"+totalText.substring(totalText.lastIndexOf("."),totalText.length()));
			 				editor.commit();
			 				myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
			 				
			 				// The balance and the lifetime exchange count rise by the same
			 				// sum_counts, and both are then pushed to their Firebase nodes.
			 				editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0)+sum_counts);			 				
			 				editor.putInt("total_exchange_credits", preferences.getInt("total_exchange_credits", 0)+sum_counts);
			 				editor.commit();
			 		 		myRef5.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("total_exchange_credits", 0));
			 		 	
			 		 		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("").setMessage("Exchange "+sum_counts+" credits success, current credit balance "+preferences.getInt("currnetCredits_page", 0)+" credits")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							Dialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
			 		 		
			 				// The new balance goes to the user node after the dialog is shown, and
			 				// the summary then shows the leftover fraction.
			 				myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));
			 				setting_exchangecredit.setSummary(mActivity.getResources().getString(R.string.exchangecredit)+" ("+ preferences.getString("checkinandwatchvideo_total", "0.0")+" Credits)");
						
						}						
					}else {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.creditequalto1), Toast.LENGTH_SHORT).show();
					}
					
				}else if (preference.getKey().equals("setting_passcode")) {
					// With a passcode set, the change screen opens. Otherwise the setup screen is
					// started through the host activity with request code 2, which is the code
					// setData handles for it.
					if (preferences.getBoolean("isSetPass", false)) {
						Intent intent = new Intent(mActivity, Activity_ChangePass.class);
						mActivity.startActivity(intent);
					}else {
						Intent intent = new Intent(mActivity, Activity_SetPass.class);
						mActivity.startActivityForResult(intent, 2);
					}
				}else if (preference.getKey().equals("setting_faxmachinepage")) {
					
					// The stored index pre-checks the matching item; choosing one stores its
					// position, 0 or 1.
					Dialog dialog = new AlertDialog.Builder(mActivity)
				        .setSingleChoiceItems(new String[] { mActivity.getResources().getString(R.string.positive),mActivity.getResources().getString(R.string.reverse) }, preferences.getInt("setting_faxmachinepage", 0),
				                new DialogInterface.OnClickListener() {
				        
				                    public void onClick(DialogInterface dialog, int which) {
				        
				                    	dialog.dismiss();
				                    	editor.putInt("setting_faxmachinepage", which);
				                    	editor.commit();
				                    	if (preferences.getInt("setting_faxmachinepage", 0)==0) {
											setting_faxmachinepage.setSummary(mActivity.getResources().getString(R.string.positive));
										}else {
											setting_faxmachinepage.setSummary(mActivity.getResources().getString(R.string.reverse));
										}
				                   }
				        
				                })
				        .setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
					dialog.setCanceledOnTouchOutside(true);
				    dialog.show();
					
				}else if (preference.getKey().equals("setting_sender")) {
					Intent intent = new Intent(mActivity, Activity_SenderPage.class);
					mActivity.startActivity(intent);
				}else if (preference.getKey().equals("setting_signout")) {
					// Asks for confirmation first; showworingDialogTip does the actual sign-out.
					showworingDialogTip(mActivity,mActivity.getResources().getString( R.string.warning),mActivity.getResources().getString(R.string.areyouexitaccount));
				}else if (preference.getKey().equals("setting_resetpassword")) {
					if (mAuth!=null && mAuth.getCurrentUser()!=null) {
						// Sends the reset mail to the signed-in address and shows a message naming
						// that address.
						mAuth.sendPasswordResetEmail(mAuth.getCurrentUser().getEmail());
						Utils.resetPassword(mActivity, mActivity.getResources().getString(R.string.resetpassword), mActivity.getResources().getString(R.string.resetlink)+" "+mAuth.getCurrentUser().getEmail()+" , "+mActivity.getResources().getString(R.string.pleasepaycheck));
					}
				}else if (preference.getKey().equals("setting_signinregister")) {
					if (mAuth!=null && mAuth.getCurrentUser()==null) {
						Intent intent = new Intent(mActivity, LoginActivity.class);  	
						// Started from the fragment, so the result arrives in this fragment's
						// onActivityResult with code 888.
						startActivityForResult(intent, 888);
					}
				}else if (preference.getKey().equals("setting_defaultprocess")) {
					Dialog dialog = new AlertDialog.Builder(mActivity)
					.setTitle(mActivity.getResources().getString(R.string.defaultprocess))
			        .setSingleChoiceItems(processName, defaultProcessindex, new DialogInterface.OnClickListener() {

			                    public void onClick(DialogInterface dialog, int which) {

			                    	dialog.dismiss();
			                    	defaultProcessindex=which;
			                    	editor.putInt("processid", which);
			                    	editor.commit();
			                    	setting_defaultprocess.setSummary(processName[which]);
			                    	
			                   }
			        
			                })
			        .setNegativeButton( mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.setCanceledOnTouchOutside(true);
				    dialog.show();
				}else if (preference.getKey().equals("setting_cleartemporaryfiles")) {
					// Logs the event with Flurry, then deletes the folder on a worker thread; the
					// handler gets message 6 on success or 7 on any exception.
					FlurryAgent.logEvent("6_cleartemporaryfiles");
					showProgressDialog("",mActivity.getResources().getString(R.string.thetemporaryfileisbeingcleard)+"......");
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							try {
								
								FileOperator.deleteFile(new File(Environment.getExternalStorageDirectory()+"/SimpleFax/temporary"));
								
								Message msg = new Message();
								msg.what = 6;
								mHandler.sendMessage(msg);
								
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 7;
								mHandler.sendMessage(msg);
							}

						}
					}).start();
					
				}else if (preference.getKey().equals("setting_rateappname")) {										
					Utils.showGooglePlayApplication(mActivity);
					  
				}else if (preference.getKey().equals("setting_faq")) {
					Intent intent = new Intent(mActivity, Activity_FaqTitle.class);
					mActivity.startActivity(intent);
				}else if (preference.getKey().equals("setting_privacypolicy")) {

					startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://policy.example/privacy")));
				}else if (preference.getKey().equals("setting_feedback")) {
					// Refreshes info so the mail body holds the current device and app version.
					fillinfo();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					String email[] ={"feedback@vendor.example"};
					String subject;
			    	SharedPreferences sharedPreferencesForCurrentUser = getSharedPreferencesForCurrentUser();
			    	
					// A boolean flag in the per-user preferences picks between two subject
					// strings.
					if (sharedPreferencesForCurrentUser.getBoolean("Amazon", false)) {
						subject = "Simple Fax Feedback";
					}else {
						subject = "simple Fax Feedback";
					}
					List<Intent> mailIntentList = new ArrayList<Intent>();            
				    // Finds every app that accepts a plain-text send; their package and activity
				    // names are then filtered to those that look like mail clients.
				    List<ResolveInfo> appInfoList = mActivity.getPackageManager().queryIntentActivities(intent, 0); 
				    if (!appInfoList.isEmpty()){     
				            // offer only apps that look like mail clients
				            for (ResolveInfo appInfo : appInfoList) {
				                // Each matching app gets its own intent pinned to its package,
				                // carrying the address, subject and device info.
				                Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
				                mailIntent.setType("plain/text");                           
				                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Simple Fax" ); 
				                if(appInfo.activityInfo.packageName.toLowerCase().contains("mail") ||                                
				                        appInfo.activityInfo.name.toLowerCase().contains("mail") ||
				                        appInfo.activityInfo.packageName.toLowerCase().contains("inbox") ||
				                        appInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9") ||
				                        appInfo.activityInfo.name.toLowerCase().contains("blue") ||
				                        appInfo.activityInfo.packageName.toLowerCase().contains("outlook")){
				                    mailIntent.putExtra(Intent.EXTRA_EMAIL, email); 
				                    mailIntent.putExtra(Intent.EXTRA_SUBJECT,subject); 
				                    mailIntent.putExtra(android.content.Intent.EXTRA_TEXT,info); 
				                    mailIntent.setPackage(appInfo.activityInfo.packageName);  
				                    mailIntentList.add(mailIntent);
				                 }
				            }
				            if (mailIntentList.size() > 0) {    
					                // The first filtered intent becomes the chooser target and the
					                // rest go in as initial intents, so the chooser lists only the
					                // filtered apps; request code 3 goes to the host activity.
					                Intent chooserIntent = Intent.createChooser(mailIntentList.remove(0), getString(R.string.sendfeedback));    
					                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, mailIntentList.toArray(new Parcelable[]{}));
					                mActivity.startActivityForResult(chooserIntent, 3);

					        } else {
								Toast.makeText(mActivity, "Can't find mail application", Toast.LENGTH_SHORT).show();
							}
						}


				}
				return false;
			}
	
	
	/**
	 * Performs the same whole-credit split as the tap path, with no dialog and no login tip. It
	 * runs when mAuth is null or a user is signed in, and does nothing while the total is under 1.
	 */
	private void autoExchangecredit() {
		if (Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0")) >= 1) {

			if (mAuth==null || mAuth.getCurrentUser()!=null) {
				
				String totalText= String.valueOf(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0")));
 				// Same split as the tap path: "2.00" prints as "2.0", so 2 credits move and "0.0"
 				// is stored.
 				int dotIndex=totalText.lastIndexOf(".");
 				int sum_counts=Integer.valueOf(totalText.substring(0,dotIndex));
 				editor.putString("checkinandwatchvideo_total", "0"+totalText.substring(totalText.lastIndexOf("."),totalText.length()));
 				editor.commit();
 				myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
 				
 				editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0)+sum_counts);			 				
 				editor.putInt("total_exchange_credits", preferences.getInt("total_exchange_credits", 0)+sum_counts);
 				editor.commit();
 		 		myRef5.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("total_exchange_credits", 0));
 		 		
 				myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));
 				setting_exchangecredit.setSummary(mActivity.getResources().getString(R.string.exchangecredit)+" ("+ preferences.getString("checkinandwatchvideo_total", "0.0")+" Credits)");
			
			}						
		}
	}


	/**
	 * A preferences file named after the user id from mapp.getCurrentUser(), separate from the
	 * shared settings file.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
        return mActivity.getSharedPreferences(mapp.getCurrentUser(), Context.MODE_PRIVATE);
    }
	
	/**
	 * Returns the versionName from the package manager's record of this app.
	 */
	public String getVersion() {
		 PackageManager pms = mActivity.getPackageManager();
		 
		 PackageInfo pi = null;
		 try {
			pi =pms.getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionName;
	}

	@Override
	public void onPause() {
		super.onPause();
		myRef3.child(preferences.getString("currentuseruid", "")).removeEventListener(isfirstcheckinListener);
		myRef6.child(preferences.getString("currentuseruid", "")).removeEventListener(checkinDateListener);
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog=null;
		
	}
	
	public void onDestroy() {
		super.onDestroy();

	}
	public void fillinfo() {
    	// Reset first so repeated feedback taps do not append the same lines again.
    	info = "";
		info+="Model"+" : "+Build.MODEL+"\n";
		info+="Release"+" : "+Build.VERSION.RELEASE+"\n";
		info+="App"+" : "+getVersion()+"\n";
    }

	/**
	 * Public entry for results handed in from outside. Request 1 keeps the passcode on for result
	 * 1 and turns it off otherwise, with an off summary. Request 2 sets the flag from result 1.
	 * Request 888 with 999 repeats the balance sync from onActivityResult.
	 */
	public void setData(int requestcode,int resultcode) {
		
				if (requestcode==1) {
					if (resultcode==1) {
						editor.putBoolean("isSetPass", true);
						editor.commit();		
					}else {
						setting_passcode.setSummary(mActivity.getResources().getString(R.string.turnpasscodeoff));
						editor.putBoolean("isSetPass", false);
						editor.commit();		
						
					}
				}else if (requestcode==2) {
					
					if (resultcode==1) {
						editor.putBoolean("isSetPass", true);
						editor.commit();		
					}else {
						
						editor.putBoolean("isSetPass", false);
						editor.commit();		
						
					}
				}else if (requestcode==888) {
					if (resultcode==999) {
						showProgressDialog("", mActivity.getResources().getString(R.string.synchcreditspleasewait));					
						myRef = database.getReference("user");
						// The listener removes itself on its first callback, so it works as a
						// single read; a null value keeps the local balance and still reports
						// success.
						myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
							
							@Override
							public void onDataChange(DataSnapshot dataSnapshot) {
								
								Integer value = dataSnapshot.getValue(Integer.class);
								if (value!=null) {
									int currnetCredits = value.intValue();
									editor.putInt("currnetCredits_page", currnetCredits);
									editor.commit();	
								}
								myRef.child(preferences.getString("currentuseruid", "")).removeEventListener(this);
								Message msg = new Message();
								msg.what = 12;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void onCancelled(DatabaseError error) {
								Log.i("TAG", "Failed to read value.", error.toException());
								Message msg = new Message();
								msg.what = 13;
								mHandler.sendMessage(msg);
							}
						});
					}
				}
			}
	
	/**
	 * The confirmation dialog for sign-out; only the OK button changes anything.
	 */
	private void showworingDialogTip(final Activity activity, String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title)
	        .setMessage(message)
	        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int whichButton) {
	   
	            dialog.dismiss();
	            if ( mAuth!=null && mAuth.getCurrentUser()!=null) {
					
					// Signs out, zeroes the local balance, calls mapp.exit(), opens the login
					// screen and finishes the given activity.
					mAuth.signOut();					
					setting_signout.setEnabled(false);
					setting_signout.setSummary("");
					editor.putInt("currnetCredits_page", 0);
					editor.commit();
					mapp.exit();
					startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				}
	            }
	
	        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
	        	 @Override
	             public void onClick(DialogInterface dialog, int whichButton) {
				 dialog.dismiss();

		     }
		});
		
		Dialog mDialog = dialog.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
	
	/**
	 * The wait dialog is indeterminate and not cancelable by the user; later calls only replace
	 * its title and message.
	 */
	public void showProgressDialog(String title, String message) {
		if(progressDialog==null) {
			progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
    	}else {
    		progressDialog.setTitle(title);
    		progressDialog.setMessage(message);
    	}
    	progressDialog.show();
    }
	
	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	public void hideProgressDialog() {
		if(progressDialog!=null&&progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
	}
	
	private void setEarnCredits_Notification() {
     			// remind at the configured time tomorrow
     			Calendar calendar=Calendar.getInstance();
     			// Adding 24 hours moves the calendar to the same clock time tomorrow.
     			calendar.setTimeInMillis(calendar.getTimeInMillis()+24*60*60*1000);
     			int year= calendar.get(Calendar.YEAR);
         	    int month=calendar.get(Calendar.MONTH);
         	    int day=calendar.get(Calendar.DAY_OF_MONTH);
         	    
        		// Year, month and day are set back to tomorrow's values. Only hour and minute
        		// change, to the reminder time, with seconds at zero. At 22:30 with a 10:00
        		// reminder, the stored time is 10:00:00 the next day.
        		calendar.set(Calendar.YEAR, year);
     			calendar.set(Calendar.MONTH, month);
     			calendar.set(Calendar.DAY_OF_MONTH, day);
     			calendar.set(Calendar.HOUR_OF_DAY ,Integer.valueOf(preferences.getString("remind_hours", "10")));
        		calendar.set(Calendar.MINUTE,Integer.valueOf(preferences.getString("remind_minutes", "00")));
        		calendar.set(Calendar.SECOND,0);
        		
        		// Stored as epoch milliseconds in text form before PollingService is started.
        		editor.putString("enrncredits_notification_time",""+calendar.getTimeInMillis());
        		editor.commit();
        		Intent earnedcred = new Intent(mActivity, PollingService.class);
     			mActivity.startService(earnedcred);
         	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    if(preference.getKey().equals("setting_notifications")) {
	    	if (preferences.getBoolean("setting_notifications", true)) {
	    		editor.putBoolean("setting_notifications", false);
	    		editor.commit();
	    		
			}else {
				editor.putBoolean("setting_notifications", true);
	    		editor.commit();
			}
	    			
		}else if(preference.getKey().equals("setting_notifications_checkin")) {
			if (preferences.getBoolean("setting_notifications_checkin", true)) {
				editor.putBoolean("setting_notifications_checkin", false);
	    		editor.commit();
			}else {
				editor.putBoolean("setting_notifications_checkin", true);
	    		editor.commit();
			}
			
		}else if (preference.getKey().equals("setting_mainpagesort")) {
			if (preferences.getBoolean("setting_mainpagesort", true)) {
				editor.putBoolean("setting_mainpagesort", false);
				editor.commit();
			}else {
				editor.putBoolean("setting_mainpagesort", true);
				editor.commit();
			}
		}else if(preference.getKey().equals("setting_showfaxreceipt_bysimplefax")) {
			if (preferences.getBoolean("setting_showfaxreceipt_bysimplefax", true)) {
				editor.putBoolean("setting_showfaxreceipt_bysimplefax", false);
	    		editor.commit();
			}else {
				editor.putBoolean("setting_showfaxreceipt_bysimplefax", true);
	    		editor.commit();
			}
			
		}
		return true;
	}

	/**
	 * Second ad slot, filled alongside rewardedAd so that either one being ready allows a video.
	 */
	private RewardedAd rewardedAd1;

	/**
	 * Index i, expected 0 to 4, picks one ad unit for each slot. Any other value leaves both
	 * fields unchanged, and the load callbacks do nothing.
	 */
	private void loadRewardedVideoAd(int i) {          
		
		switch (i) {
		case 0:
			rewardedAd = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_A0");
			AdRequest adRequest0 = new AdRequest.Builder().build();

			RewardedAdLoadCallback adLoadCallback0 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd.loadAd(adRequest0, adLoadCallback0);
			
			break;

		case 1:
			rewardedAd = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_A1");
			AdRequest adRequest1 = new AdRequest.Builder().build();

			RewardedAdLoadCallback adLoadCallback1 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd.loadAd(adRequest1, adLoadCallback1);
			
			break;
		case 2:
			rewardedAd = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_A2");
			AdRequest adRequest2 = new AdRequest.Builder().build();

			RewardedAdLoadCallback adLoadCallback2 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd.loadAd(adRequest2, adLoadCallback2);
			
			break;
		case 3:
			rewardedAd = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_A3");
			AdRequest adRequest3 = new AdRequest.Builder().build();

			RewardedAdLoadCallback adLoadCallback3 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd.loadAd(adRequest3, adLoadCallback3);
			
			break;
		case 4:
			rewardedAd = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_A4");
			AdRequest adRequest4 = new AdRequest.Builder().build();

			RewardedAdLoadCallback adLoadCallback4 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd.loadAd(adRequest4, adLoadCallback4);
			
			break;		
		}
		// The same index fills the second slot from its own set of units.
		switch (i) {
		case 0:
             
			rewardedAd1 = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_B0");
			AdRequest ad1Request0 = new AdRequest.Builder().build();

			RewardedAdLoadCallback ad1LoadCallback0 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd1.loadAd(ad1Request0, ad1LoadCallback0);
			
			break;

		case 1:
			
			rewardedAd1 = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_B1");
			AdRequest ad1Request1 = new AdRequest.Builder().build();

			RewardedAdLoadCallback ad1LoadCallback1 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd1.loadAd(ad1Request1, ad1LoadCallback1);
			
			break;
		case 2:
			rewardedAd1 = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_B2");
			AdRequest ad1Request2 = new AdRequest.Builder().build();

			RewardedAdLoadCallback ad1LoadCallback2 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd1.loadAd(ad1Request2, ad1LoadCallback2);
			
			break;
		case 3:
			rewardedAd1 = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_B3");
			AdRequest ad1Request3 = new AdRequest.Builder().build();

			RewardedAdLoadCallback ad1LoadCallback3 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd1.loadAd(ad1Request3, ad1LoadCallback3);
			
			break;
		case 4:
			rewardedAd1 = new RewardedAd(mActivity,
					"YOUR_REWARDED_AD_UNIT_ID_B4");
			AdRequest ad1Request4 = new AdRequest.Builder().build();

			RewardedAdLoadCallback ad1LoadCallback4 = new RewardedAdLoadCallback() {
				@Override
				public void onRewardedAdLoaded() {
					// Ad successfully loaded.
				}

				@Override
				public void onRewardedAdFailedToLoad(int errorCode) {
					// Ad failed to load.
				}
			};
			rewardedAd1.loadAd(ad1Request4, ad1LoadCallback4);
			
			break;
		}
	}
	
	/**
	 * Shared by both ad slots: a reward adds 0.5 to the unexchanged total, and closing an ad
	 * starts loading a fresh pair.
	 */
	RewardedAdCallback adCallback = new RewardedAdCallback() {
	    @Override
	    public void onRewardedAdOpened() {
	        // Ad opened.
	    }

	    @Override
	    public void onRewardedAdClosed() {
	        // Ad closed.
	    	loadRewardedVideoAd((int) (Math.random()*5));
	    }

	    @Override
	    public void onUserEarnedReward(RewardItem reward) {
			// User earned reward.
			Toast.makeText(mActivity, "Earned 0.5 credit success!", Toast.LENGTH_SHORT).show();
			 // Worked example: "0.50" plus 0.5 is stored as "1.00"; autoExchangecredit below then
			 // moves 1 credit to the balance and leaves "0.0".
			 editor.putString("checkinandwatchvideo_total", getTwoDecimalType(Double.valueOf(preferences.getString("checkinandwatchvideo_total", "0.0"))+0.5));
			 editor.commit();
			 myRef4.child(preferences.getString("currentuseruid", "")).setValue(preferences.getString("checkinandwatchvideo_total", "0.0"));
			 setting_exchangecredit.setSummary(mActivity.getResources().getString(R.string.exchangecredit)+" ("+ preferences.getString("checkinandwatchvideo_total", "0.0")+" Credits)");		        
		     
		     autoExchangecredit();
			 
		}

		@Override
		public void onRewardedAdFailedToShow(int errorCode) {
		    // Ad failed to display.
		}
	};

	/**
	 * Formats with two decimals in Locale.US, so the separator is always a dot, which the exchange
	 * split's lastIndexOf(".") relies on. A NaN input returns "0.00"; the value must be a
	 * floating-point type for %.2f.
	 */
	public static String getTwoDecimalType(Object value)
	 {
	    if("NaN".equals(String.format(Locale.US,"%.2f",value)))
	    {
			return "0.00";
		}else {
		    return String.format(Locale.US,"%.2f",value);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==888) {
			if (resultCode==999) {
				showProgressDialog("", mActivity.getResources().getString(R.string.synchcreditspleasewait));					
				myRef = database.getReference("user");
				myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
					
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						
						Integer value = dataSnapshot.getValue(Integer.class);
						if (value!=null) {
							int currnetCredits = value.intValue();
							editor.putInt("currnetCredits_page", currnetCredits);
							editor.commit();	
						}
						myRef.child(preferences.getString("currentuseruid", "")).removeEventListener(this);
						Message msg = new Message();
						msg.what = 12;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onCancelled(DatabaseError error) {
						Log.i("TAG", "Failed to read value.", error.toException());
						Message msg = new Message();
						msg.what = 13;
						mHandler.sendMessage(msg);
					}
				});
			}
		} else {
			 // Any other request code goes to the default handling.
			 super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
