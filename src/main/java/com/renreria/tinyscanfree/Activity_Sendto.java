/*
 * Lets the user assemble a fax from images and PDFs, choose a destination country and number,
 * price it in credits and send it through the Phaxio client held by MyApplication. The page list
 * lives in mapp.filePathList, which this screen shares with the camera, album and cover-page
 * screens. getfileList turns that list into filelist, the page total, the credit cost and the
 * '*'-joined faxFilePath, and list refreshes go through that call. onResume attaches three
 * Firebase listeners that mirror credits and account flags into SharedPreferences, and onPause
 * detaches them. Background threads touch the UI only through handler messages, and leaving the
 * screen saves or updates a FaxInfoDao draft unless a send has already completed.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.appxy.tools.ACache;
import com.appxy.tools.AdsUtils;
import com.appxy.tools.GsonUtil;
import com.appxy.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.phaxio.exceptions.ApiConnectionException;
import com.renreria.adpter.CountryDao;
import com.renreria.adpter.CoverPageDao;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.adpter.SelectcountryAdapter;
import com.renreria.fax.R;
import com.renreria.views.ListViewForScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class Activity_Sendto extends FragmentActivity {
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyApplication mapp;
	private ACache mCache;

	private EditText sendto_recipient_edittext;
	private EditText editText_Number;

	private ImageView sendto_country_image;
	private TextView country_code_textview;
	private LinearLayout sendto_getfreepage_linearlayout;
	private ImageView sendto_history_imageview;
	private LinearLayout sendto_addfaxpage_linearlayout;
	/**
	 * Index into the parallel arrays number11, country11 and imagedata, never into the sorted
	 * countrylist. It drives the shown code and flag, the dialled prefix in sendfax and the
	 * per-page price: indices 0 and 1 cost 10 credits a page, every other index costs 15.
	 */
	private int defualtCurrenyIndex = 0;
	private TextView sendto_countrynumber_textview;
	ImageView sendtoback;
	ImageView gosendto;
	private ListViewForScrollView sendto_filelist_listview;
	/**
	 * Page total summed by getfileList: one per JPG or PNG, the PDF page count for each PDF.
	 */
	private int totalpage=0;
	/**
	 * Sum of file sizes, reset to 0 and rebuilt on each getfileList pass.
	 */
	private long totalLength=0;
	private LinearLayout sendto_addcoverpage_linearlayout;
	private LinearLayout sendto_credits_linearlayout;
	private TextView sendto_credits_textview;

	private TextView sendto_totalpage;
	private TextView sendto_totalcredits;
	/**
	 * totalpage times 10 or 15 depending on defualtCurrenyIndex, recomputed by getfileList,
	 * setPages and the country picker.
	 */
	private int totalCredits=0;
	private String faxNumber;
	private String faxRecipient;
	/**
	 * Every path in filePathList followed by '*', e.g. 'a.jpg*b.pdf*'. It is stored on FaxInfoDao
	 * records and split back into paths in handleIntent.
	 */
	private String faxFilePath="";
	private String faxNumber_title;

	private FaxInfoDao faxInfoDao;
	private CoverPageDao coverPageDao;
	/**
	 * Rebuilt in place by getfileList. The ListAdapter keeps a reference to this same list object,
	 * so notifyDataSetChanged is enough after a rebuild and no new adapter is needed.
	 */
	private ArrayList<FileIterm> filelist=new ArrayList<FileIterm>();
	private ListAdapter adapter;
	private ProgressDialog progressDialog;
	private Activity_Sendto mActivity;
	private Button enablecloudservice_button;
	private RelativeLayout enablecloudservice_relativelayout;

	/**
	 * Dialling codes parallel to country11 and imagedata, 50 entries each. '1' and '7' each appear
	 * twice, which is why the code-to-index lookups in onCreate and onResume pin those two codes
	 * explicitly.
	 */
	private String[] number11 = { "1", "1", "44", "81", "33", "49", "54", "55", "972", "91", "351", "39", "852",
			"1787", "61", "86", "43", "32", "45", "30", "353", "352", "31", "47", "40", "34", "27", "46", "41", "506",
			"64", "420", "7", "1340", "507", "372", "36", "354", "371", "356", "421", "48", "60", "886", "66", "212",
			"357", "596", "7", "52" };
	
	private String[] country11 = { "United States +1", "Canada +1", "United Kingdom +44", "Japan +81", "France +33",
			"Germany +49", "Argentina +54", "Brazil +55", "Israel +972", "India +91", "Portugal +351", "Italy +39",
			"Hong Kong +852", "Puerto Rico +1787", "Australia +61", "China +86", "Austria +43", "Belgium +32",
			"Denmark +45", "Greece +30", "Ireland +353", "Luxembourg +352", "Netherlands +31", "Norway +47",
			"Romania +40", "Spain +34", "South Africa +27", "Sweden +46", "Switzerland +41", "Costa Rica +506",
			"New Zealand +64", "Czech Republic +420", "Russian Federation +7", "US Virgin +1340", "Panama +507",
			"Estonia +372", "Hungary +36", "Iceland +354", "Latvia +371", "Malta +356", "Slovakia +421", "Poland +48",
			"Malaysia +60", "Taiwan +886", "Thailand +66", "Morocco +212", "Cyprus +357", "Martinique +596",
			"Kazakhstan +7", "Mexico +52" };
	
	/**
	 * Flag drawables, same order and length as number11 and country11, so one index selects all
	 * three.
	 */
	private Integer[] imagedata = new Integer[] { R.drawable.country_usa, R.drawable.country_canada,
			R.drawable.country_unitedkingdom, R.drawable.country_japan, R.drawable.country_france,
			R.drawable.country_germany, R.drawable.country_argentina, R.drawable.country_brazil,
			R.drawable.country_israel, R.drawable.country_india, R.drawable.country_portugal,
			R.drawable.country_italy, R.drawable.country_hongkong, R.drawable.country_puertorico,
			R.drawable.country_australia, R.drawable.country_china, R.drawable.country_austria,
			R.drawable.country_belgium, R.drawable.country_denmark, R.drawable.country_greece,
			R.drawable.country_ireland, R.drawable.country_luxembourg, R.drawable.country_netherlands,
			R.drawable.country_norway, R.drawable.country_romania, R.drawable.country_spain,
			R.drawable.country_southafrica, R.drawable.country_sweden, R.drawable.country_switzerland,
			R.drawable.country_costarica, R.drawable.country_newzealand, R.drawable.country_czechrepublic,
			R.drawable.country_russianfederation, R.drawable.country_usvirgin, R.drawable.country_panama,
			R.drawable.country_estonia, R.drawable.country_hungary, R.drawable.country_iceland,
			R.drawable.country_latvia, R.drawable.country_malta, R.drawable.country_slovakia,
			R.drawable.country_poland, R.drawable.country_malaysia, R.drawable.country_taiwan,
			R.drawable.country_thailand, R.drawable.country_morocco, R.drawable.country_cyprus,
			R.drawable.country_martinique, R.drawable.country_kazakhstan, R.drawable.country_mexico };
	/**
	 * Used only by the first-run cache build in onCreate, together with numberfaxinfoList below.
	 */
	private ArrayList<FaxInfoDao> allFaxinfoList = new ArrayList<FaxInfoDao>();
	private ArrayList<FaxInfoDao> numberfaxinfoList = new ArrayList<FaxInfoDao>();
	/**
	 * Working buffer for the merge in setAcacheListDates_FAX1; cleared and refilled on each call.
	 */
	private ArrayList<FaxInfoDao> faxInfoDaoArrayList11 = new ArrayList<>();
	/**
	 * Holds the single record just inserted or updated by sendfax, passed to the cache merge.
	 */
	private ArrayList<FaxInfoDao> faxInfoDaoArrayList22 = new ArrayList<>();
	/**
	 * CountryDao copies sorted alphabetically for the picker. Each keeps its original array index
	 * in position, so a tapped row maps back to defualtCurrenyIndex regardless of sort order.
	 */
	private ArrayList<CountryDao> countrylist = new ArrayList<CountryDao>();

	private Intent intent;
	/**
	 * Set once the draft has been saved or the fax sent; onDestroy checks it so the record is not
	 * written a second time.
	 */
	private boolean isSave_FaxDao_Data = false;

	private FirebaseDatabase database;
	private DatabaseReference myRef,myRef1,myRef2, myRef6;
	/**
	 * The listener instances are kept so onPause can remove exactly the ones added in onResume.
	 */
	private ValueEventListener creditsListener, enableListener, freeCreditsListener;
	private FirebaseAuth mAuth;
	private ArrayList<CoverPageDao> allCoverPageList = new ArrayList<>();
	/**
	 * True while a shared PDF is being copied on a background thread. onCreate then skips
	 * showData, because that thread posts message 77, which calls showData once the files are in
	 * place.
	 */
	private boolean isJInruThreadImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		mActivity = this;
		mapp = MyApplication.getApplication(context);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_sendto);

		// Built before sorting, so each entry's position equals its index in the three parallel
		// arrays.
		for (int i = 0; i < country11.length; i++) {
			CountryDao mCountryDao = new CountryDao();
			mCountryDao.setPosition(i);
			mCountryDao.setCountryCode(number11[i]);
			mCountryDao.setCountryName(country11[i]);
			mCountryDao.setImage(imagedata[i]);
			countrylist.add(mCountryDao);
		}
		sortA_z(countrylist);

		preferences = getSharedPreferences("SimpleScannerPro", MODE_PRIVATE);
		editor = preferences.edit();
		mCache = ACache.get(this);

		// Runs once per install, the flag being committed first. It seeds the ACache number list
		// from the stored fax records, newest first, leaving out records with status 3, the status
		// that draft saves use, and records without a number.
		if (!preferences.getBoolean("new_user_1.0.6", false)) {
			editor.putBoolean("new_user_1.0.6", true);
			editor.commit();

			allFaxinfoList.clear();
			allFaxinfoList.addAll(mapp.getDateBaseUtil().getAllFaxInfoData());
			sortDate(allFaxinfoList);
			numberfaxinfoList.clear();
			for (int i = 0; i < allFaxinfoList.size(); i++) {
				if (allFaxinfoList.get(i).getStatus() != 3
						&& allFaxinfoList.get(i).getNumber() != null
						&& !"".equals(allFaxinfoList.get(i).getNumber())) {
					numberfaxinfoList.add(allFaxinfoList.get(i));
				}
			}
			setAcacheListDates_FAX(numberfaxinfoList);
		}
		// initView must run before handleIntent and the block below, since both write into the
		// views it looks up. It also loads the stored country index, which a loaded draft's own
		// index then replaces.
		initView();

		handleIntent();
		if(faxInfoDao!=null){
			// A draft with a saved countryIndex restores it directly; otherwise the index comes
			// from the stored dialling code. The search loop keeps the last match, so the shared
			// codes are pinned: '1' goes to 0, United States rather than Canada at 1, and '7' to
			// 32, Russian Federation rather than Kazakhstan at 48. An unknown code keeps the index
			// from initView.
			if(faxInfoDao.getCountryIndex()!=null &&!faxInfoDao.getCountryIndex().equals("")){
				defualtCurrenyIndex = Integer.valueOf(faxInfoDao.getCountryIndex());
			}else{
				if ("1".equals(faxNumber_title)) {
					defualtCurrenyIndex = 0;
				} else if ("7".equals(faxNumber_title)) {
					defualtCurrenyIndex = 32;
				} else {
					int hh = -1;
					for (int j = 0; j < number11.length; j++) {
						if (number11[j].equals(faxNumber_title)) {
							hh = j;
						}
					}
					if (hh != -1) {
						defualtCurrenyIndex = hh;
					}
				}
			}
			country_code_textview.setText("+" + number11[defualtCurrenyIndex]);
			sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
			sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);

			editText_Number.setText(faxNumber);
			editText_Number.setSelection(editText_Number.getText().toString().length());
			sendto_recipient_edittext.setText(faxRecipient);

			// A non-zero cover page id means the draft already carries a cover page, so the
			// add-cover row is hidden.
			if(faxInfoDao.getCoverpageID().intValue() != 0){
				sendto_addcoverpage_linearlayout.setVisibility(View.GONE);
			}
		}
		// For the share routes the background thread calls showData through message 77 instead.
		if(!isJInruThreadImage){
			showData();
		}
	}

	private void initView() {
		enablecloudservice_relativelayout = (RelativeLayout) this.findViewById(R.id.enablecloudservice_relativelayout);
		enablecloudservice_button = (Button) this.findViewById(R.id.enablecloudservice_button);
		// Opens the system notification settings for this app's "simplefax_id" channel. The bar
		// holding this button stays hidden until onResume finds that channel switched off.
		enablecloudservice_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
				settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE,
						getPackageName());
				settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID,
						"simplefax_id");
				startActivity(settingsIntent);
			}
		});
		enablecloudservice_relativelayout.setVisibility(View.GONE);

		sendto_country_image = (ImageView) this.findViewById(R.id.sendto_country_image);
		country_code_textview = (TextView) this.findViewById(R.id.country_code_textview);

		sendto_getfreepage_linearlayout = (LinearLayout) this.findViewById(R.id.sendto_getfreepage_linearlayout);
		sendto_getfreepage_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// mAuth is assigned in onResume. With no signed-in user a login prompt is shown
				// instead of the credits purchase screen.
				if (mAuth != null && mAuth.getCurrentUser() == null) {
					Utils.showdengluDialogTip(mActivity,mActivity.getResources().getString(R.string.tips),mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
				}else{
					Intent mIntent =new Intent(Activity_Sendto.this,Activity_IapCredits.class);
					startActivity(mIntent);
				}

			}
		});
		editText_Number = (EditText) this.findViewById(R.id.sendto_number_edittext);

		sendto_history_imageview = (ImageView) this.findViewById(R.id.sendto_history_imageview);
		sendto_history_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, NumberHistory_Activity.class));
			}
		});
		sendto_recipient_edittext = (EditText) this.findViewById(R.id.sendto_recipient_edittext);
		// The first time this runs, the older 'defualtCurrenyIndex' value is carried over: a
		// non-zero value moves up by one and is capped at 49, the last index, while 0 stays 0;
		// e.g. stored 2 becomes 3. After that only 'new_defualtCurrenyIndex', written by the
		// country picker, is read.
		if(preferences.getBoolean("new_user_1.2.4",false)){
			defualtCurrenyIndex = preferences.getInt("new_defualtCurrenyIndex", 0);
		}else{
			defualtCurrenyIndex = preferences.getInt("defualtCurrenyIndex", 0);
			if (defualtCurrenyIndex!=0) {
				defualtCurrenyIndex = defualtCurrenyIndex+1;
			}
			if(defualtCurrenyIndex>number11.length -1){
				defualtCurrenyIndex=number11.length -1;
			}
			editor.putBoolean("new_user_1.2.4",true);
			editor.commit();
		}

		sendto_addfaxpage_linearlayout = (LinearLayout) findViewById(R.id.sendto_addfaxpage_linearlayout);
		sendto_addfaxpage_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Item order matters: which 0 opens the camera, which 1 the album.
				String[] items = {mActivity.getResources().getString(R.string.takephotos),
						mActivity.getResources().getString(R.string.importfromgallery)};
				Dialog alert = new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0://Take Photos
								takePicture(true);
								break;
							case 1://Import from Photo Library
								takePicture(false);
								break;
						}
					}
				}).create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		});
		sendto_addcoverpage_linearlayout = (LinearLayout) findViewById(R.id.sendto_addcoverpage_linearlayout);
		sendto_addcoverpage_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The page total and recipient are handed over through the application object. A
				// chosen cover page comes back through mapp.getCoverPageDao and is picked up in
				// onResume.
				mapp.setTotalpage(totalpage);
				mapp.setRecipient(sendto_recipient_edittext.getText().toString().trim());
				startActivity(new Intent(mActivity, Activity_AddCoverPage.class));

			}
		});
		sendto_credits_linearlayout = (LinearLayout) findViewById(R.id.sendto_credits_linearlayout);
		sendto_credits_textview = (TextView) this.findViewById(R.id.sendto_credits_textview);
		sendto_credits_linearlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mAuth != null && mAuth.getCurrentUser() == null) {
					Utils.showdengluDialogTip(mActivity,mActivity.getResources().getString(R.string.tips),mActivity.getResources().getString(R.string.tipszhuceanddengluaccount));
				}else{
					Intent mIntent =new Intent(Activity_Sendto.this,Activity_IapCredits.class);
					startActivity(mIntent);
				}

			}
		});
		sendtoback = (ImageView) this.findViewById(R.id.sendtoback);
		gosendto = (ImageView) this.findViewById(R.id.gosendto);
		sendtoback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves or updates the draft, then finishes.
				saveDraftAndFinish();
			}
		});
		gosendto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.closeKeyBoard(mActivity, editText_Number);
				// Checks run in a fixed order: account flag, sign-in, network, missing files
				// before the number, then pages, then credits against the cached balance. sendFax
				// starts only when every check passes; each failure shows its own toast or dialog.
				boolean hasMissingFile = false;
				boolean hasNumber = false;
				for (int j = 0; j < filelist.size(); j++) {
					if (!filelist.get(j).getIsExsit()) {
						hasMissingFile = true;
					}
				}
				// 'currnetuser_isable' mirrors the Firebase user_enable value. Anything other than
				// 1, the default, refuses to send and writes 2 back to user_enable for the current
				// uid.
				if (preferences.getInt("currnetuser_isable", 1) == 1) {
					if (mAuth != null) {
						if (mAuth.getCurrentUser() == null) {
							Utils.showdengluDialogTip(mActivity, mActivity.getResources()
									.getString(R.string.tips), mActivity.getResources()
									.getString(R.string.tipszhuceanddengluaccount));
						} else {
							if (Utils.isConnectedInternet(mActivity)) {
								String phone = editText_Number.getText().toString().trim();
								if (phone != null && !"".equals(phone)) {
									hasNumber = true;
								} else {
									hasNumber = false;
								}

								if (hasMissingFile) {
									Toast.makeText(context,
											context.getResources().getString(R.string.somefilesdonotexist), Toast.LENGTH_LONG)
											.show();
								} else if (hasNumber) {
									// e.g. 4 pages to the United Kingdom cost 60 credits, so a
									// cached balance of 50 opens the purchase prompt instead of
									// sending.
									if (totalpage > 0) {
										if (preferences.getInt("currnetCredits_page", 0) >= totalCredits) {
											sendFax();
										} else {

											Utils.showpurchaseDialogTip(mActivity, mActivity.getResources()
															.getString(R.string.tips),
													mActivity.getResources().getString(
															R.string.yourcurrentcreditsnotenough));
										}
									} else {
										Toast.makeText(context,
												context.getResources().getString(R.string.noimagenopdf),
												Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(context,
											context.getResources().getString(R.string.numberiserror),
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mActivity, mActivity.getResources()
										.getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Utils.sdCard_download_text_exsit();
					myRef1.child(preferences.getString("currentuseruid", "")).setValue(2);
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.accountdataerror),
							Toast.LENGTH_SHORT).show();
					AdsUtils.showInterstitial(mActivity, 0);
				}

			}
		});
		sendto_countrynumber_textview = (TextView) this.findViewById(R.id.sendto_countrynumber_textview);
		// First display uses the index just read from preferences; onCreate may replace it for a
		// loaded draft.
		sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
		country_code_textview.setText("+" + number11[defualtCurrenyIndex]);
		sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
		sendto_countrynumber_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showCountryPicker();

			}
		});

		sendto_filelist_listview = (ListViewForScrollView) this.findViewById(R.id.sendto_filelist_listview);

		sendto_totalpage = (TextView) this.findViewById(R.id.sendto_totalpage);

		sendto_totalcredits = (TextView) this.findViewById(R.id.sendto_totalcredits);
		// Long press offers a single Delete item, which leads to a confirmation dialog before
		// anything is removed.
		sendto_filelist_listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {

				Dialog alert = new AlertDialog.Builder(mActivity).setItems(new String[]{mActivity.getResources().getString(R.string.delete)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									dialog.dismiss();
									deleteFileorDocument(mActivity, mActivity.getResources().getString(R.string.areyousureyouwanttodeletefile), position);
								}


							}
						}).create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();

				return true;
			}
		});
		sendto_filelist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Images open in ShowImage_Activity; PDFs open in an outside viewer through a
				// chooser. The type test uses contains on the upper-cased path, so a match
				// anywhere in the path counts, not just at the end.
				if(filelist.get(position).getIsExsit()){
					String path = filelist.get(position).getPath();
					if (path.toUpperCase().contains(".JPG")||path.toUpperCase().contains(".PNG")) {

						editor.putInt("ShowImage_Activity", 1);
						editor.commit();
						Intent intent = new Intent(Activity_Sendto.this, ShowImage_Activity.class);
						intent.putExtra("IMAGEPATH", path);
						startActivity(intent);
					} else if (path.toUpperCase().contains(".PDF")) {

						Intent shareIntent = new Intent(Intent.ACTION_VIEW);

						if (Build.VERSION.SDK_INT >= 24) {//判断版本是否在7.0以上
							Uri pdfUri = FileProvider.getUriForFile(context, getPackageName()+".fileprovider", new File(path));
							shareIntent.setDataAndType(pdfUri, "application/pdf");
							shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}else{
							shareIntent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}

						startActivityForResult(Intent.createChooser(shareIntent,
								"Open in"), 3);

					}
				}else{
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.filenotexist), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	/**
	 * Sets 'addfaxpage' so the next onResume rebuilds the list and page count from
	 * mapp.filePathList. The camera screen is chosen by mapp.isPad() and started with request code
	 * 0; the album route first clears the application's checked items.
	 */
	public void takePicture(boolean isCamera) {
		FlurryAgent.logEvent("6_addfaxpage");
		editor.putBoolean("addfaxpage", true);
		editor.commit();
		if (isCamera) {
			Intent cameraIntent;
			if (mapp.isPad()) {
				cameraIntent = new Intent(context, Activity_PadCamera.class);
			} else {
				cameraIntent = new Intent(context, Activity_CameraPreview.class);
			}
			mActivity.startActivityForResult(cameraIntent, 0);
		} else {
			mapp.setPhotofrom(false);
			mapp.clearCheckeditems();
			Intent i = new Intent(mActivity, LocalAlbumActivity.class);
			mActivity.startActivity(i);
		}
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}
	/**
	 * Rebuilds filelist, attaches a new adapter over it and refreshes the page and credit labels.
	 * The credit label turns red when the cached balance is below totalCredits.
	 */
	private void showData() {
		getfileList();
		adapter = new ListAdapter(filelist);
		sendto_filelist_listview.setAdapter(adapter);
		if(totalpage<=1){
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.page));

		}else{
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.pages));

		}

		sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
		if(preferences.getInt("currnetCredits_page", 0)>=totalCredits){
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
		}else{
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
		}

	}

	/**
	 * Sorts records newest first. The date parser is chosen by the same preference flags that
	 * choose the formatter when records are written, checking 'new_user_2.3.1' before
	 * 'new_user_1.2.9', so stored strings are read with their matching format.
	 */
	private void sortDate(ArrayList<FaxInfoDao> mlist) {
		// 进行排序
		Collections.sort(mlist, new Comparator<FaxInfoDao>() {
			public int compare(FaxInfoDao obj1, FaxInfoDao obj2) {
				long time1 = 0;
				long time2 = 0;
				if(preferences.getBoolean("new_user_2.3.1", false)){
					time1 = Utils.getStringToDate_new231(obj1.getDate()).getTime();
					time2 = Utils.getStringToDate_new231(obj2.getDate()).getTime();
				}else if(preferences.getBoolean("new_user_1.2.9", false)){
					time1 = Utils.getStringToDate_new129(obj1.getDate()).getTime();
					time2 = Utils.getStringToDate_new129(obj2.getDate()).getTime();
				}else{
					time1 = Utils.getStringToDate(obj1.getDate()).getTime();
					time2 = Utils.getStringToDate(obj2.getDate()).getTime();
				}
				// Arguments are swapped to give descending order.
				return Long.compare(time2, time1);
			}
		});  
	}
	/**
	 * Replaces the cached number list outright, unlike setAcacheListDates_FAX1, which merges into
	 * it.
	 */
	private void setAcacheListDates_FAX(ArrayList<FaxInfoDao> array) {
		mCache.remove("FAXINFODAOARRAY_LIST");
		mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(array));
	}
	/**
	 * On OK, the deletion path depends on whether a cover page is attached, either newly chosen
	 * (coverPageDao) or saved on the draft (non-zero coverpageID). The cover sits at index 0,
	 * where onResume inserts it. Row 0 is removed alone with type 1; any other row uses type 2,
	 * which also drops entry 0. Without a cover only the tapped row goes. For a draft, the saved
	 * cover record is deleted only on the type 2 path, and the draft's coverpageID is cleared
	 * either way.
	 */
	private void deleteFileorDocument(Activity mctx, String warnstring,final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
		builder.setMessage(warnstring).setPositiveButton(mctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (faxInfoDao == null) {
					if (coverPageDao == null) {
						deleteFile(1,position);
					} else {
						deleteCoverPageData(coverPageDao.getUuid());
						if(position==0){
							deleteFile(1,position);
						}else{
							deleteFile(2,position);
						}

					}
				} else {
					if (coverPageDao == null) {
						if(faxInfoDao.getCoverpageID()!=null &&faxInfoDao.getCoverpageID()!=0){
							if(position==0){
								deleteFile(1,position);
							}else{
								deleteFile(2,position);
								deleteCoverPageData(faxInfoDao.getCoverpageID());
							}
						}else{
							deleteFile(1,position);
						}
					} else {
						deleteCoverPageData(coverPageDao.getUuid());
						if(position==0){
							deleteFile(1,position);
						}else{
							deleteFile(2,position);
						}
					}
					faxInfoDao.setCoverpageID(null);
				}

			}
		}).setNegativeButton(mctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Deletes every cached cover page whose uuid matches. It searches allCoverPageList, which
	 * onResume reloads from the database on each resume.
	 */
	private void deleteCoverPageData(int uuid){
		for (int i = 0; i < allCoverPageList.size(); i++) {
			if (allCoverPageList.get(i).getUuid()==uuid) {
				mapp.getDateBaseUtil().deleteCoverPageData(allCoverPageList.get(i));
			}
		}
	}

	/**
	 * Removes the tapped entry from mapp.filePathList by matching its path, deleting the file from
	 * disk only when its last three characters read JPG or PNG; PDFs stay on disk. Type 2 also
	 * drops entry 0 the same way. Both types then rebuild filelist, refresh the labels, forget
	 * coverPageDao and show the add-cover row again.
	 */
	private void deleteFile(int type,int position) {
		if(type==1){
			for (int i = 0; i < mapp.filePathList.size(); i++) {
				if (filelist.get(position).getPath().equals(mapp.filePathList.get(i))) {
					//begin to delete photo
					String types = mapp.filePathList.get(i).substring(mapp.filePathList.get(i).length() - 3,
							mapp.filePathList.get(i).length());
					if ("JPG".equals(types.toUpperCase()) || "PNG".equals(types.toUpperCase())) {
						File f = new File(mapp.filePathList.get(i));
						if (f.exists()) {
							f.delete();
						}
					}
					mapp.filePathList.remove(i);

				}
			}
			getfileList();
			adapter.notifyDataSetChanged();
			setPages();
			coverPageDao=null;
			sendto_addcoverpage_linearlayout.setVisibility(View.VISIBLE);
		}else if(type==2){
			for (int i = 0; i < mapp.filePathList.size(); i++) {
				if (filelist.get(position).getPath().equals(mapp.filePathList.get(i))) {
					//begin to delete photo
					String types = mapp.filePathList.get(i).substring(mapp.filePathList.get(i).length() - 3,
							mapp.filePathList.get(i).length());
					if ("JPG".equals(types.toUpperCase()) || "PNG".equals(types.toUpperCase())) {
						File f = new File(mapp.filePathList.get(i));
						if (f.exists()) {
							f.delete();
						}
					}
					mapp.filePathList.remove(i);

				}
			}

			// Entry 0 is the cover page, which onResume inserts at the front of the list.
			if (mapp.filePathList.size() > 0) {
				String types = mapp.filePathList.get(0).substring(mapp.filePathList.get(0).length() - 3,
						mapp.filePathList.get(0).length());
				if ("JPG".equals(types.toUpperCase()) || "PNG".equals(types.toUpperCase())) {
					File f = new File(mapp.filePathList.get(0));
					if (f.exists()) {
						f.delete();
					}
				}
				mapp.filePathList.remove(0);
			}
			getfileList();
			adapter.notifyDataSetChanged();
			setPages();
			coverPageDao=null;
			sendto_addcoverpage_linearlayout.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Saves the draft when the activity is destroyed without having gone through
	 * saveDraftAndFinish or a completed send.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isSave_FaxDao_Data) {
			saveDraftAndFinish();
		}
	}

	/**
	 * Sets the flag first so onDestroy, which follows finish, does not save again. With no loaded
	 * draft, a new record with status 3 and faxid "0" is inserted, but only when at least one file
	 * is listed. A loaded draft is updated while files remain, and deleted through
	 * deleteFaxInfoData, which also gets the cache, once all are removed.
	 */
	private void saveDraftAndFinish() {
		isSave_FaxDao_Data = true;
		mCache = ACache.get(this);
		if (faxInfoDao == null) {
			if (filelist.size() > 0) {
				FaxInfoDao mFaxInfoDao = new FaxInfoDao();
				if (preferences.getBoolean("new_user_2.3.1", false)) {
					mFaxInfoDao.setDate(Utils.getDate_new231(new Date()));
				} else if (preferences.getBoolean("new_user_1.2.9", false)) {
					mFaxInfoDao.setDate(Utils.getDate_new129(new Date()));
				} else {
					mFaxInfoDao.setDate(Utils.getDate(new Date()));
				}
				mFaxInfoDao.setPages(totalpage);
				mFaxInfoDao.setCost(totalCredits);
				mFaxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
				mFaxInfoDao.setStatus(3);
				mFaxInfoDao.setPath(faxFilePath);
				mFaxInfoDao.setNumber(editText_Number.getText().toString().trim());
				// The dialling code string is stored as the title; onCreate and onResume fall back
				// to it when countryIndex is missing.
				mFaxInfoDao.setTittle(number11[defualtCurrenyIndex]);
				mFaxInfoDao.setFaxid("0");//this is mean local save
				mFaxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
				mFaxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
				if (coverPageDao != null) {
					mFaxInfoDao.setCoverpageID(coverPageDao.getUuid());
				}
				mapp.getDateBaseUtil().insertFaxInfoData(mFaxInfoDao);
			}
		} else {
			if(mapp.filePathList.size()!=0){
				faxInfoDao.setPages(totalpage);
				faxInfoDao.setPath(faxFilePath);
				faxInfoDao.setCost(totalCredits);
				faxInfoDao.setNumber(editText_Number.getText().toString().trim());
				faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
				faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
				faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
				faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
				if (coverPageDao != null) {
					faxInfoDao.setCoverpageID(coverPageDao.getUuid());
				}
				mapp.getDateBaseUtil().updateFaxInfoData(faxInfoDao);
			}else{
				mapp.getDateBaseUtil().deleteFaxInfoData(faxInfoDao,mCache);
			}

		}
		// With the account flag at 2 an interstitial is shown before leaving.
		if (preferences.getInt("currnetuser_isable", 1) == 2) {
			AdsUtils.showInterstitial(mActivity, 0);
		}
		finish();
	}

	
	/**
	 * Confirmation dialog whose continue button calls sendFax and whose cancel button only
	 * dismisses.
	 */
	private void showWarning(Activity mctx, String title, String warnstring) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
		builder.setTitle(title).setMessage(warnstring)
				.setPositiveButton(mctx.getResources().getString(R.string.continuesending), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						sendFax();
					}
				}).setNegativeButton(mctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so background threads post here for every UI change. 100 hides the progress
	 * dialog and toasts msg.obj; 78 hides it with a data-error toast; 99 only hides it; 98 and 980
	 * show and hide the free-credits row; 103 shows the balance in msg.obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				hideProgressDialog();
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			// The import threads always post 77 last, after any 78, so the list is rebuilt even
			// when some streams failed.
			case 77:
				hideProgressDialog();
				showData();
				break;
			case 78:
				hideProgressDialog();
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
				break;
			case 99:
				hideProgressDialog();
				break;
			case 98:
				sendto_getfreepage_linearlayout.setVisibility(View.VISIBLE);
				break;
			case 980:
				sendto_getfreepage_linearlayout.setVisibility(View.GONE);
				break;
			case 103:
				sendto_credits_textview.setText((Integer) msg.obj + " " + context.getResources().getString(R.string.credits));
				// The credits listener posts this message before committing the new balance, but
				// Firebase callbacks also run on the main thread, so by the time this runs the
				// preference already holds it.
				if(preferences.getInt("currnetCredits_page", 0)>=totalCredits){
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
				}else{
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Three entry routes fill mapp.filePathList: one shared PDF, several shared PDFs, or extras
	 * carrying a saved draft under "POSITION". The share routes broadcast "colse_folderactivity",
	 * reset folder_uuid to 0 and do their file work on a background thread that reports through
	 * handler codes 78 and 77.
	 */
	private void handleIntent() {
		intent = getIntent();
		if(intent!=null){
			String action = intent.getAction();
			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("application/pdf")) {
					isJInruThreadImage = true;
					Utils.makefolder(mActivity);
					showProgressDialog("", mActivity.getResources().getString(R.string.processin)+"...");
					Intent i = new Intent();
					i.setAction("colse_folderactivity");
					sendBroadcast(i);
					editor.putInt("folder_uuid", 0);
					editor.commit();
					new Thread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							// A Uri that resolves to a real path is used in place; otherwise its
							// content is streamed into a new file under /SimpleFax/ on external
							// storage, named by a yyyyMMddHHmmss stamp. Utils.makefolder runs
							// first on the main thread.
							Uri pdfUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
							if(pdfUri!=null){
								mapp.filePathList.clear();
								Log.i("TAG", "pdfUri========" + pdfUri.toString());
								File pdfFile = null;
								if (Utils.getRealFilePath(mActivity, pdfUri) != null) {
									mapp.filePathList.add(Utils.getRealFilePath(mActivity, pdfUri));
								} else {
									OutputStream pdfOutoutput = null;
									try (InputStream pdfInput = context.getContentResolver().openInputStream(pdfUri)) {
										Timestamp getDate = new Timestamp(System.currentTimeMillis());
										String timefile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(getDate);
										pdfFile = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/"+timefile+".pdf");
										pdfOutoutput = new FileOutputStream(pdfFile);
										// Copies in 1 MiB chunks, writing exactly the number of
										// bytes each read returned until read gives -1.
										int ch = -1;
										byte[] buffer = new byte[1024 * 1024];
										while ((ch = pdfInput.read(buffer)) != -1) {
											pdfOutoutput.write(buffer, 0, ch);
										}
										pdfOutoutput.flush();
										pdfOutoutput.close();
									} catch (Exception e) {
										e.printStackTrace();
										pdfFile = null;
										if (pdfOutoutput != null) {
											try {
												pdfOutoutput.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
									}
									// Only a successfully copied file joins the list.
									if (pdfFile != null) {
										String fileName = pdfFile.getPath();
										mapp.filePathList.add(fileName);
									} else {
										Message msg = new Message();
										msg.what = 78;
										handler.sendMessage(msg);
									}
								}
							}else{
								Message msg = new Message();
								msg.what = 78;
								handler.sendMessage(msg);
							}

							// Posted whether or not the copy succeeded; it closes the progress
							// dialog and calls showData.
							Message msg = new Message();
							msg.what = 77;
							handler.sendMessage(msg);
						}
					}).start();

				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				if (type.startsWith("application/pdf")) {
					isJInruThreadImage = true;
					Utils.makefolder(mActivity);
					showProgressDialog("", mActivity.getResources().getString(R.string.processin)+"...");
					Intent i = new Intent();
					i.setAction("colse_folderactivity");
					sendBroadcast(i);
					editor.putInt("folder_uuid", 0);
					editor.commit();
					new Thread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							// Same flow as the single-PDF route, once per Uri; a null Uri posts 78
							// and the loop continues with the next one.
							ArrayList<Uri> pdfUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
							if(pdfUris!=null){
								mapp.filePathList.clear();
								for (int j = 0; j < pdfUris.size(); j++) {
									if(pdfUris.get(j)!=null){
										File pdfFile = null;
										if (Utils.getRealFilePath(mActivity, pdfUris.get(j)) != null) {
											mapp.filePathList.add(Utils.getRealFilePath(mActivity, pdfUris.get(j)));
										} else {
											OutputStream pdfOutoutput = null;
											try (InputStream pdfInput = context.getContentResolver().openInputStream(pdfUris.get(j))) {
												Timestamp getDate = new Timestamp(System.currentTimeMillis());
												String timefile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(getDate);
												// The loop index is appended to the stamp, so
												// streams copied within the same second get distinct
												// names, e.g. stamp + '0' and stamp + '1'.
												pdfFile = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/"+timefile+j+".pdf");
												pdfOutoutput = new FileOutputStream(pdfFile);
												int ch = -1;
												// An 8 KiB buffer here, against 1 MiB in the
												// single-file route; the copy loop is otherwise
												// identical.
												byte[] buffer = new byte[1024 * 8];
												while ((ch = pdfInput.read(buffer)) != -1) {
													pdfOutoutput.write(buffer, 0, ch);
												}
												pdfOutoutput.flush();
												pdfOutoutput.close();
											} catch (Exception e) {
												e.printStackTrace();
												pdfFile = null;
												if (pdfOutoutput != null) {
													try {
														pdfOutoutput.close();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												}
											}
											if (pdfFile != null) {
												String fileName = pdfFile.getPath();
												mapp.filePathList.add(fileName);
											} else {
												Message msg = new Message();
												msg.what = 78;
												handler.sendMessage(msg);
											}
										}
									}else{
										Message msg = new Message();
										msg.what = 78;
										handler.sendMessage(msg);
									}

								}
							}else{
								Message msg = new Message();
								msg.what = 78;
								handler.sendMessage(msg);
							}

							Message msg = new Message();
							msg.what = 77;
							handler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				// Draft route: runs synchronously, so onCreate can fill the fields straight after.
				isJInruThreadImage = false;
				Bundle b = intent.getExtras();
				if (b != null) {
					mapp.filePathList.clear();
					faxInfoDao = (FaxInfoDao) b.getSerializable("POSITION");
					faxNumber_title = faxInfoDao.getTittle();
					faxNumber = faxInfoDao.getNumber();
					faxRecipient = faxInfoDao.getRecipient();
					Log.i("TAG", "number=======" + faxNumber);
					// The stored path string is split on '*' with empty pieces dropped, e.g.
					// 'a.jpg*b.pdf*' gives two entries.
					String[] f = faxInfoDao.getPath().split("[*]");
					if (f.length > 0) {
						for (int i = 0; i < f.length; i++) {
							if(!"".equals(f[i])){
								mapp.filePathList.add(f[i]);
							}

						}
					}
				}
			}
		}
	}
	/**
	 * Reapplies state that other screens leave in the application object, refreshes the list when
	 * a page was added, then registers the Firebase listeners that keep credits and account flags
	 * in preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Notification channels exist from API 26. When the "simplefax_id" channel has importance
		// NONE, the bar with the settings button is shown along with a toast.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = notificationManager.getNotificationChannel("simplefax_id");
			if (channel!=null&&channel.getImportance()== NotificationManager.IMPORTANCE_NONE){
				enablecloudservice_relativelayout.setVisibility(View.VISIBLE);
				Toast.makeText(this,getResources().getString(R.string.cloudserviceturnedoff), Toast.LENGTH_SHORT).show();
			}else {
				enablecloudservice_relativelayout.setVisibility(View.GONE);
			}
		}


		// Reloaded on every resume so deleteCoverPageData can find cover pages saved since the
		// activity started.
		allCoverPageList.clear();
		allCoverPageList.addAll(mapp.getDateBaseUtil().getAllSenderCoverPage());

		// Same country lookup as in onCreate, applied to a record left in the application object;
		// the slot is cleared afterwards so it applies only once. setPages reprices the existing
		// pages for the new index.
		if(mapp.getFaxInfoDao()!=null){
			if(mapp.getFaxInfoDao().getCountryIndex()!=null &&!mapp.getFaxInfoDao().getCountryIndex().equals("")){
				defualtCurrenyIndex = Integer.valueOf(mapp.getFaxInfoDao().getCountryIndex());
			}else{
				if ("1".equals(mapp.getFaxInfoDao().getTittle())) {
					defualtCurrenyIndex = 0;
				} else if ("7".equals(mapp.getFaxInfoDao().getTittle())) {
					defualtCurrenyIndex = 32;
				} else {
					int hh = -1;
					for (int j = 0; j < number11.length; j++) {
						if (number11[j].equals(mapp.getFaxInfoDao().getTittle())) {
							hh = j;
						}
					}
					if (hh != -1) {
						defualtCurrenyIndex = hh;
					}
				}
			}
			sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
			country_code_textview.setText("+" + number11[defualtCurrenyIndex]);
			sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);

			editText_Number.setText(mapp.getFaxInfoDao().getNumber());
			editText_Number.setSelection(editText_Number.getText().toString().length());
			sendto_recipient_edittext.setText(mapp.getFaxInfoDao().getRecipient());
			setPages();
			mapp.setFaxInfoDao(null);

		}
		// A cover page left in the application object goes to index 0 of filePathList; the
		// deletion logic relies on the cover sitting there. The slot is cleared so the cover is
		// inserted only once.
		if(mapp.getCoverPageDao()!=null){
			coverPageDao = mapp.getCoverPageDao();
			mapp.filePathList.add(0,coverPageDao.getCoverpage_path());
			getfileList();
			adapter.notifyDataSetChanged();
			setPages();
			sendto_addcoverpage_linearlayout.setVisibility(View.GONE);
			mapp.setCoverPageDao(null);

		}

		// Set by takePicture, so the list is rebuilt only after returning from the camera or album
		// screens.
		if(preferences.getBoolean("addfaxpage", false)){
			editor.putBoolean("addfaxpage", false);
			editor.commit();
			getfileList();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			setPages();
		}

		// The references are created on each resume; onPause removes the listeners from the same
		// paths, using the uid then stored in preferences.
		database = FirebaseDatabase.getInstance();
		myRef = database.getReference("user");
		myRef2 = database.getReference("send_history");
		// Keeps the cached balance current: each change is posted as 103 for the label and
		// committed to 'currnetCredits_page', which the send check and cost colouring read.
		myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(creditsListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataSnapshot.getValue(Integer.class)!=null){
					int currentCredits_page = dataSnapshot.getValue(Integer.class);
					Message msg = new Message();
					msg.what = 103;
					msg.obj = currentCredits_page;
					handler.sendMessage(msg);

					editor.putInt("currnetCredits_page", currentCredits_page);
					editor.commit();
				}

			}

			@Override
			public void onCancelled(DatabaseError error) {
				Log.i("TAG", "Failed to read value.", error.toException());
			}
		});


		mAuth = FirebaseAuth.getInstance();
		myRef1 = database.getReference("user_enable");
		// Mirrors user_enable into 'currnetuser_isable'; a value of 1 also calls
		// Utils.delete_SDcard_download_text_isexis.
		myRef1.child(preferences.getString("currentuseruid", "")).addValueEventListener(enableListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataSnapshot.getValue(Integer.class)!=null){
					int user_isable = dataSnapshot.getValue(Integer.class);
					editor.putInt("currnetuser_isable", user_isable);
					editor.commit();
					if (user_isable == 1) {
						Utils.delete_SDcard_download_text_isexis();
					}
				}

			}

			@Override
			public void onCancelled(DatabaseError error) {
				Log.i("TAG", "Failed to read value.", error.toException());
			}
		});
		myRef6=database.getReference("user_get_free_creits");
		// Mirrors user_get_free_creits into preferences, which the delayed check below reads.
		myRef6.child(preferences.getString("currentuseruid", "")).addValueEventListener(freeCreditsListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataSnapshot.getValue(Integer.class)!=null){
					int user_get_free_creits = dataSnapshot.getValue(Integer.class);
					editor.putInt("user_get_free_creits", user_get_free_creits);
					editor.commit();
				}

			}

			@Override
			public void onCancelled(DatabaseError error) {
				Log.i("TAG", "Failed to read value.", error.toException());
			}
		});
		sendto_credits_textview.setText(preferences.getInt("currnetCredits_page", 0) + " " + context.getResources().getString(R.string.credits));
		// With 'isLogin' set the free-credits row is hidden right away; the delayed thread below
		// can still show it again with message 98.
		if (preferences.getBoolean("isLogin", false)) {
			sendto_getfreepage_linearlayout.setVisibility(View.GONE);
		}

		// After a 2-second pause off the main thread, decides whether the free-credits row shows:
		// it appears only while 'is_show_free15_credits' is false and 'user_get_free_creits' is 0.
		// A value the free-credits listener delivers within that pause is taken into account.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!preferences.getBoolean("is_show_free15_credits", false) && preferences.getInt("user_get_free_creits", 0) == 0) {
					Message msg = new Message();
					msg.what = 98;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 980;
					handler.sendMessage(msg);
				}
			}
		}).start();

		// When Utils.get_SDcard() returns true, both free-credit flags are set locally and 1 is
		// written to user_get_free_creits for this uid.
		if(Utils.get_SDcard()){
			editor.putBoolean("is_show_free15_credits", true);
			editor.putInt("user_get_free_creits", 1);
			editor.commit();
			myRef6.child(preferences.getString("currentuseruid", "")).setValue(1);
		}

		// When Utils.get_SDcard_download_text_isexis() returns true, the account flag becomes 2
		// both locally and in user_enable.
		if (Utils.get_SDcard_download_text_isexis()) {
			editor.putInt("currnetuser_isable", 2);
			editor.commit();
			myRef1.child(preferences.getString("currentuseruid", "")).setValue(2);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the three listeners added in onResume, so no balance or flag callbacks arrive
		// while the screen is paused.
		myRef.child(preferences.getString("currentuseruid", "")).removeEventListener(creditsListener);
		myRef1.child(preferences.getString("currentuseruid", "")).removeEventListener(enableListener);
		myRef6.child(preferences.getString("currentuseruid", "")).removeEventListener(freeCreditsListener);
	}
	/**
	 * The progress dialog is dismissed only by handler code 100 on failure; on success the
	 * background thread finishes the activity.
	 */
	public void sendFax() {
		showProgressDialog("", mActivity.getResources().getString(R.string.sending)+"...");
		sendfax();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the draft first; super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveDraftAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uploads on a background thread because the Phaxio call blocks on the network. It builds the
	 * file list and recipient, creates the fax, records the result as a new or updated FaxInfoDao,
	 * merges it into the cached number list, deducts credits locally and in Firebase, then
	 * finishes. Errors go to the handler as code 100.
	 */
	public void sendfax() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//首先删除以前的回执
				if(faxInfoDao!=null){
					// Removes the receipt image kept for an earlier send of this draft, named
					// <faxid>_<code><number>.jpg under /SimpleFax/receipt/; skipped when faxid is
					// empty or "0".
					if(faxInfoDao.getFaxid()!=null &&!"".equals(faxInfoDao.getFaxid()) &&!"0".equals(faxInfoDao.getFaxid()) ){
						File f = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/"+faxInfoDao.getFaxid()+"_"+faxInfoDao.getTittle()+faxInfoDao.getNumber()+".jpg");
						if(f.exists()){
							f.delete();
						}
						File f1 = new File(Environment.getExternalStorageDirectory() + "/SimpleFax/receipt/"+faxInfoDao.getFaxid()+"_"+faxInfoDao.getTittle()+faxInfoDao.getNumber()+".jpg");
						if(f1.exists()){
							f1.delete();
						}
					}
				}
				//begin to upload
				List<File> files = new ArrayList<File>();
				// With 'setting_faxmachinepage' at 0, the default, files are uploaded
				// last-to-first; any other value keeps list order. Paths whose file no longer
				// exists are left out without notice.
				if(preferences.getInt("setting_faxmachinepage", 0)==0){
					for (int i = mapp.filePathList.size() - 1; i >= 0; i--) {
						File f = new File(mapp.filePathList.get(i));
						if (f.exists()) {
							files.add(f);
						}
					}
				}else{
					for (int i = 0; i <mapp.filePathList.size(); i++) {
						File f = new File(mapp.filePathList.get(i));
						if (f.exists()) {
							files.add(f);
						}
					}
				}
				// end upload 
				List<String> recipients = new ArrayList<String>();
				// Full international number from the chosen index, e.g. index 2 and "2071234567"
				// give "+442071234567".
				recipients.add("+"+number11[defualtCurrenyIndex] + editText_Number.getText().toString().trim());

				Map<String, Object> params = new HashMap<String, Object>();
				try {
					params.put("to[]", recipients);
					params.put("file[]", files);
					// The returned id decides the record: non-zero gives status 1 with that id,
					// zero gives status 3 with faxid "0", the same form as a local draft.
					int faxid = mapp.getPhaxio().fax.create(params).getId();
					// A new record is written only when no draft was loaded and at least one file
					// is listed.
					if (faxInfoDao == null && filelist.size() > 0) {

						if(faxid!=0){
							FaxInfoDao mFaxInfoDao = new FaxInfoDao();
							if (preferences.getBoolean("new_user_2.3.1", false)) {
								mFaxInfoDao.setDate(Utils.getDate_new231(new Date()));
							} else if (preferences.getBoolean("new_user_1.2.9", false)) {
								mFaxInfoDao.setDate(Utils.getDate_new129(new Date()));
							} else {
								mFaxInfoDao.setDate(Utils.getDate(new Date()));
							}
							mFaxInfoDao.setPages(totalpage);
							mFaxInfoDao.setCost(totalCredits);
							mFaxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							mFaxInfoDao.setStatus(1);
							mFaxInfoDao.setPath(faxFilePath);
							mFaxInfoDao.setNumber(editText_Number.getText().toString().trim());
							mFaxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							mFaxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							mFaxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
							mFaxInfoDao.setFaxid(faxid + "");
							if (coverPageDao != null) {
								mFaxInfoDao.setCoverpageID(coverPageDao.getUuid());
							}
							mapp.getDateBaseUtil().insertFaxInfoData(mFaxInfoDao);
							faxInfoDaoArrayList22.clear();
							faxInfoDaoArrayList22.add(mFaxInfoDao);
							setAcacheListDates_FAX1(faxInfoDaoArrayList22);
						}else{
							FaxInfoDao mFaxInfoDao = new FaxInfoDao();
							if (preferences.getBoolean("new_user_2.3.1", false)) {
								mFaxInfoDao.setDate(Utils.getDate_new231(new Date()));
							} else if (preferences.getBoolean("new_user_1.2.9", false)) {
								mFaxInfoDao.setDate(Utils.getDate_new129(new Date()));
							} else {
								mFaxInfoDao.setDate(Utils.getDate(new Date()));
							}
							mFaxInfoDao.setPages(totalpage);
							mFaxInfoDao.setCost(totalCredits);
							mFaxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							mFaxInfoDao.setStatus(3);
							mFaxInfoDao.setPath(faxFilePath);
							mFaxInfoDao.setNumber(editText_Number.getText().toString().trim());
							mFaxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							mFaxInfoDao.setFaxid("0");
							mFaxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							mFaxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
							if (coverPageDao != null) {
								mFaxInfoDao.setCoverpageID(coverPageDao.getUuid());
							}
							mapp.getDateBaseUtil().insertFaxInfoData(mFaxInfoDao);
							faxInfoDaoArrayList22.clear();
							faxInfoDaoArrayList22.add(mFaxInfoDao);
							setAcacheListDates_FAX1(faxInfoDaoArrayList22);
						}
					} else if(faxInfoDao!=null){
						if(faxid!=0){
							faxInfoDao.setStatus(1);
							faxInfoDao.setFaxid(faxid + "");
							if (preferences.getBoolean("new_user_2.3.1", false)) {
								faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							} else if (preferences.getBoolean("new_user_1.2.9", false)) {
								faxInfoDao.setDate(Utils.getDate_new129(new Date()));
							} else {
								faxInfoDao.setDate(Utils.getDate(new Date()));
							}
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setPath(faxFilePath);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
						}else{
							faxInfoDao.setStatus(3);
							faxInfoDao.setFaxid("0");
							faxInfoDao.setPath(faxFilePath);
							if (preferences.getBoolean("new_user_2.3.1", false)) {
								faxInfoDao.setDate(Utils.getDate_new231(new Date()));
							} else if (preferences.getBoolean("new_user_1.2.9", false)) {
								faxInfoDao.setDate(Utils.getDate_new129(new Date()));
							} else {
								faxInfoDao.setDate(Utils.getDate(new Date()));
							}
							faxInfoDao.setPages(totalpage);
							faxInfoDao.setCost(totalCredits);
							faxInfoDao.setRecipient(sendto_recipient_edittext.getText().toString());
							faxInfoDao.setNumber(editText_Number.getText().toString().trim());
							faxInfoDao.setTittle(number11[defualtCurrenyIndex]);
							faxInfoDao.setFolderID(preferences.getInt("folder_uuid", 0));
							faxInfoDao.setCountryIndex(""+defualtCurrenyIndex);
						}

						// A newly chosen cover page replaces the id stored on the draft.
						if (coverPageDao != null) {
							faxInfoDao.setCoverpageID(coverPageDao.getUuid());
						}
						mapp.getDateBaseUtil().updateFaxInfoData(faxInfoDao);
						faxInfoDaoArrayList22.clear();
						faxInfoDaoArrayList22.add(faxInfoDao);
						setAcacheListDates_FAX1(faxInfoDaoArrayList22);
					}
					// Deducts from the cached balance and writes the result to user/<uid>, e.g.
					// 100 - 45 = 55; the credits listener then echoes that value back.
					editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) - totalCredits);
					editor.commit();
					myRef.child(preferences.getString("currentuseruid", "")).setValue(preferences.getInt("currnetCredits_page", 0));

					// setValue replaces the single entry under send_history/<uid> with
					// Utils.getstring1() text, the cost and the dialled number.
					myRef2.child(preferences.getString("currentuseruid", "")).setValue(Utils.getstring1() + " Consume ====" + totalCredits + " " + number11[defualtCurrenyIndex] + editText_Number.getText().toString().trim());
					mapp.setIsSend_success(true);
					// Stops onDestroy from saving a draft over the record just written.
					isSave_FaxDao_Data = true;

					// finish may be called from any thread; onDestroy then runs on the main
					// thread.
					finish();
				} catch (ApiConnectionException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 100;
					msg.obj = mActivity.getResources().getString(R.string.currentnetworkerror);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 100;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
				
			}
		}).start();
		
	
		
	}
	/**
	 * Merges records into the cached number list: a record is appended only when no cached entry
	 * has the same number, title and recipient. E.g. with (44, 2071234567, R) cached, sending
	 * again to that code, number and recipient adds nothing, while a different recipient appends a
	 * record. An empty cache is simply replaced.
	 */
	private void setAcacheListDates_FAX1(ArrayList<FaxInfoDao> array) {

		if (getAcacheListDatas_FAX() != null) {
			ArrayList<FaxInfoDao> arraylistall = getAcacheListDatas_FAX();
			faxInfoDaoArrayList11.clear();
			faxInfoDaoArrayList11.addAll(arraylistall);
			for (int j = 0; j < array.size(); j++) {
				boolean isexist=false;
				for (int i = 0; i < arraylistall.size(); i++) {
					if(array.get(j).getNumber()!=null && array.get(j).getTittle()!=null &&array.get(j).getRecipient()!=null &&array.get(j).getNumber().equals(arraylistall.get(i).getNumber()) && array.get(j).getTittle().equals(arraylistall.get(i).getTittle())&&array.get(j).getRecipient().equals(arraylistall.get(i).getRecipient())){
						isexist = true;
					}
				}
				if(!isexist){
					faxInfoDaoArrayList11.add(array.get(j));
				}
			}
			mCache.remove("FAXINFODAOARRAY_LIST");
			mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(faxInfoDaoArrayList11));
		} else {
			mCache.remove("FAXINFODAOARRAY_LIST");
			mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(array));
		}
	}

	/**
	 * Returns null when nothing is cached under the key; otherwise decodes the JSON array into
	 * FaxInfoDao objects with Gson.
	 */
	private ArrayList<FaxInfoDao> getAcacheListDatas_FAX() {
		JSONArray array = mCache.getAsJSONArray("FAXINFODAOARRAY_LIST");
		if (array == null) {
			return null;
		}
		Type type = new TypeToken<ArrayList<FaxInfoDao>>() {
		}.getType();
		return GsonUtil.getGson().fromJson(array.toString(), type);
	}

	/**
	 * Shows the alphabetical country list in a dialog; picking a row sets the index, saves it as
	 * 'new_defualtCurrenyIndex' and reprices the pages.
	 */
	public void showCountryPicker() {

		final View view = getLayoutInflater().inflate(R.layout.copy_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view).setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		for (int i = 0; i < countrylist.size(); i++) {
			// Marks the current country so the adapter can highlight it.
			if (countrylist.get(i).getPosition() == defualtCurrenyIndex) {
				countrylist.get(i).setSelect(true);
			} else {
				countrylist.get(i).setSelect(false);
			}
		}
		ListView copyList = (ListView) view.findViewById(R.id.copy_list);
		copyList.setAdapter(new SelectcountryAdapter(context, countrylist));
		// Scrolls to the sorted row holding the current index.
		copyList.setSelection(getList_index(defualtCurrenyIndex));
		copyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Rows are alphabetical, so the row's stored position, not the row number, becomes
				// the index; e.g. tapping 'Argentina +54', the first row, sets index 6.
				defualtCurrenyIndex = countrylist.get(position).getPosition();
				editor.putInt("new_defualtCurrenyIndex", countrylist.get(position).getPosition());
				editor.commit();
				sendto_countrynumber_textview.setText(country11[defualtCurrenyIndex]);
				country_code_textview.setText("+" + number11[defualtCurrenyIndex]);
				sendto_country_image.setImageResource(imagedata[defualtCurrenyIndex]);
				// e.g. 3 pages cost 30 credits for index 0 or 1 and 45 for any other country.
				if ((defualtCurrenyIndex>0) && (defualtCurrenyIndex!=1)) {
					totalCredits = totalpage * 15;
				} else {
					totalCredits = totalpage * 10;
				}
				sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
				if(preferences.getInt("currnetCredits_page", 0)>=totalCredits){
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
				}else{
					sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				}
			}
			
		});

	}
	/**
	 * Maps an array index to its row in the sorted countrylist by linear scan, returning -1 when
	 * absent. Positions are unique, so at most one row matches.
	 */
	private int getList_index(int mposition) {
		int j = -1;
		for (int i = 0; i < countrylist.size(); i++) {
			if (countrylist.get(i).getPosition() == mposition) {
				j = i;
			}
		}
		return j;
	}

	/**
	 * Orders by the display name with String.compareTo, which compares UTF-16 code units and is
	 * case-sensitive.
	 */
	private void sortA_z(ArrayList<CountryDao> mlist) {
		// 进行排序
		Collections.sort(mlist, new Comparator<CountryDao>() {
			public int compare(CountryDao obj1, CountryDao obj2) {
				return obj1.getCountryName().compareTo(obj2.getCountryName());
			}
		});
	}

	/**
	 * Derives everything from mapp.filePathList in one pass: a FileIterm per path, totalpage,
	 * totalLength, faxFilePath and totalCredits. A file counts as present only if it exists with
	 * non-zero size; a failing size check also marks it missing.
	 */
	private void getfileList(){
		filelist.clear();
		totalpage = 0;
		faxFilePath = "";
		totalLength = 0;
		if(mapp.filePathList.size()>0){
			for (int i = 0; i < mapp.filePathList.size(); i++) {
				FileIterm mfileiterm = new FileIterm();
				mfileiterm.setPath(mapp.filePathList.get(i));
				File f = new File(mapp.filePathList.get(i));
				try {
					if(f.exists() && Utils.getFileSize(f)>0){
						mfileiterm.setIsExsit(true);
					}else{
						mfileiterm.setIsExsit(false);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					mfileiterm.setIsExsit(false);
				}

				try {
					totalLength+=Utils.getFileSize(f);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				faxFilePath = faxFilePath + mapp.filePathList.get(i) + "*";
				// Type comes from the last three characters; anything not JPG or PNG, e.g. a
				// '.jpeg' ending in 'PEG', is read as a PDF.
				String types = mapp.filePathList.get(i).substring(mapp.filePathList.get(i).length() - 3,
						mapp.filePathList.get(i).length());
				if ("JPG".equals(types.toUpperCase()) || "PNG".equals(types.toUpperCase())) {
					totalpage++;
					mfileiterm.setIspdf(false);
					mfileiterm.setPages(1);
				} else {
					mfileiterm.setIspdf(true);
					// A PDF whose page count comes back 0, which includes unreadable files, is
					// marked missing and adds no pages. E.g. two JPGs and a 5-page PDF give
					// totalpage 7.
					int pagesize = getPdfPages(mapp.filePathList.get(i));
					if (pagesize == 0) {
						mfileiterm.setIsExsit(false);
						mfileiterm.setPages(0);
					} else if (pagesize == 1) {
						totalpage += 1;
						mfileiterm.setPages(pagesize);
					} else {
						totalpage += pagesize;
						mfileiterm.setPages(pagesize);
					}
				}
				// Display name is the part after the last '/'; a path without '/' keeps its whole
				// text.
				int m = mapp.filePathList.get(i).lastIndexOf("/");
				mfileiterm.setName(mapp.filePathList.get(i).substring(m + 1, mapp.filePathList.get(i).length()));
				filelist.add(mfileiterm);
			}
		}
		// e.g. 7 pages: 70 credits for index 0 or 1, 105 for any other index.
		if ((defualtCurrenyIndex>0) && (defualtCurrenyIndex!=1)) {
			totalCredits=totalpage*15;
		}else{
			totalCredits=totalpage*10;
		}

	}

	/**
	 * Refreshes the labels and reprices without rebuilding the list, so callers run getfileList
	 * first whenever filePathList changed.
	 */
	private void setPages(){
		if(totalpage<=1){
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.page));

		}else{
			sendto_totalpage.setText(context.getResources().getString(R.string.total)+" "+totalpage+" "+context.getResources().getString(R.string.pages));

		}
		if ((defualtCurrenyIndex>0) && (defualtCurrenyIndex!=1)) {
			totalCredits=totalpage*15;
		}else{
			totalCredits=totalpage*10;
		}
		sendto_totalcredits.setText(context.getResources().getString(R.string.need)+" "+totalCredits+" "+context.getResources().getString(R.string.credits));
		if(preferences.getInt("currnetCredits_page", 0)>=totalCredits){
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
		}else{
			sendto_totalcredits.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
		}
	}

	/**
	 * Reads the page count with iText's PdfReader. An IOException leaves 0, which getfileList
	 * treats as a missing file; the Document sized from page 1 is opened and closed but never
	 * written to.
	 */
	private int getPdfPages(String path) {
		int pages = 0;
		Document document;
		try {
			PdfReader reader = new PdfReader(path);
			document = new Document(reader.getPageSize(1));
			document.open();
			pages = reader.getNumberOfPages();
			if (pages != 0) {
				document.close();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pages;
	}
	/**
	 * Plain message dialog with a single OK button that only dismisses it.
	 */
	private void showTipsSaveDraft(Activity ctx, String mstring) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("").setMessage(mstring).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int whichButton) {
				dialog.dismiss();

			}
		});

		AlertDialog exportDialog = dialog.create();
		exportDialog.show();
	}

	/**
	 * Adapter over the filelist passed in, which is the same object getfileList rebuilds.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<FileIterm> list;

		public ListAdapter(ArrayList<FileIterm> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public FileIterm getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh
			// row is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.filelist_item, null);
				viewholder.filelist_type = (ImageView) convertView.findViewById(R.id.filelist_type);
				viewholder.filelist_position = (TextView) convertView.findViewById(R.id.filelist_position);
				viewholder.filelist_name = (TextView) convertView.findViewById(R.id.filelist_name);
				viewholder.filelist_pages = (TextView) convertView.findViewById(R.id.filelist_pages);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from 1.
			viewholder.filelist_position.setText((position + 1) + ".");
			FileIterm item = getItem(position);
			
			if (item.isIspdf()) {
				viewholder.filelist_type.setImageResource(R.drawable.dialog_share_pdf);
			} else {
				viewholder.filelist_type.setImageResource(R.drawable.dialog_share_jpg);
			}
			viewholder.filelist_name.setText(item.getName());

			// Zero and one page take the singular label.
			if(item.getPages()<=1){
				viewholder.filelist_pages.setText(item.getPages()+" "+context.getResources().getString(R.string.page));

			}else{
				viewholder.filelist_pages.setText(item.getPages()+" "+context.getResources().getString(R.string.pages));
			}

			// Missing, empty or zero-page files are drawn in red, matching the send check that
			// refuses them.
			if (item.getIsExsit()) {
				viewholder.filelist_position.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
				viewholder.filelist_name.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
				viewholder.filelist_pages.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
			} else {
				viewholder.filelist_position.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				viewholder.filelist_name.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
				viewholder.filelist_pages.setTextColor(ContextCompat.getColor(mActivity, R.color.red));
			}

			return convertView;
		}
		private class ViewHolder {
			ImageView filelist_type;
			TextView filelist_position;
			TextView filelist_name;
			TextView filelist_pages;
		}
	}

	/**
	 * One row of the page list; isExsit starts true and getfileList clears it for missing, empty
	 * or zero-page files.
	 */
	public class FileIterm {
		private String name;
		private String path;
		private String modifyTime;
		private int pages;
		private boolean ispdf = false;
		private boolean isExsit = true;
		public boolean getIsExsit() {
			return isExsit;
		}
		public void setIsExsit(boolean isExsit) {
			this.isExsit = isExsit;
		}
		public boolean isIspdf() {
			return ispdf;
		}
		public void setIspdf(boolean ispdf) {
			this.ispdf = ispdf;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public String getModifyTime() {
			return modifyTime;
		}
		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		public void setPages(int pages) { this.pages = pages; }

		public int getPages() { return pages; }

	}
	/**
	 * Creates the dialog once, indeterminate and not cancelable, and afterwards only changes its
	 * title and message.
	 */
	public void showProgressDialog(String string,String string2) {
		if (progressDialog == null) {
			if (!mActivity.isFinishing()) {
				progressDialog = ProgressDialog.show(mActivity, string, string2, true, false);
			}
		} else {
			progressDialog.setTitle(string);
			progressDialog.setMessage(string2);
		}
		progressDialog.show();
	}
	/**
	 * Dismisses only while the activity is not finishing and the dialog is showing.
	 */
	public void hideProgressDialog() {
		if (!mActivity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
