/*
 * Shows the saved fax number history as a list and lets the user pick, delete or clear entries. On
 * creation the activity registers itself in the application's activity list, reads the JSON array
 * stored in the ACache under "FAXINFODAOARRAY_LIST", turns it into FaxInfoDao objects with Gson
 * and binds that list to a ListView through the inner adapter. A tap hands the chosen entry to the
 * application object and closes the screen. A long press offers deleting one entry or clearing all
 * of them, after which the list is serialized again and written back under the same key. The
 * adapter and the activity share one list instance, so changes made through the field appear after
 * notifyDataSetChanged.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appxy.tools.ACache;
import com.appxy.tools.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.renreria.adpter.FaxInfoDao;
import com.renreria.fax.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class NumberHistory_Activity extends BaseActivity implements View.OnClickListener {
    private ImageView history_back;
    private ListView history_listview;
    private ListAdapter historyAdapter;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ACache mCache;
    private MyApplication mapp;
    private NumberHistory_Activity mActivity;
    private ArrayList<FaxInfoDao> allFaxinfoList = new ArrayList<>();
    private ArrayList<FaxInfoDao> numberfaxinfoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_number_history);
        mCache = ACache.get(this);
        initView();

    }

    /**
     * Returns null rather than an empty list when nothing is stored under the key, so callers must
     * check before using the result.
     */
    private ArrayList<FaxInfoDao> getAcacheListDatas_FAX() {
        JSONArray jsonArray = mCache.getAsJSONArray("FAXINFODAOARRAY_LIST");
        if (jsonArray == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds FaxInfoDao objects instead of generic maps.
        Type t = new TypeToken<ArrayList<FaxInfoDao>>() {}.getType();
        return GsonUtil.getGson().fromJson(jsonArray.toString(), t);
    }

    /**
     * Overwrites the stored history with the given list as JSON. An empty list is stored as "[]",
     * so a later load yields an empty list rather than null.
     */
    private void setAcacheListDates_FAX1(ArrayList<FaxInfoDao> faxInfoDaoArrayList2){
        mCache.remove("FAXINFODAOARRAY_LIST");
        mCache.put("FAXINFODAOARRAY_LIST", GsonUtil.getGson().toJson(faxInfoDaoArrayList2));
    }
    /**
     * Backing list for the ListView. The adapter receives this same reference in initView, so
     * reassigning the field afterwards would split the shown rows from the list that the click and
     * delete handlers index.
     */
    ArrayList<FaxInfoDao> faxInfoDaoArrayList11 = new ArrayList<>();
    private void initView() {
        history_back = (ImageView) findViewById(R.id.history_back);
        history_listview = (ListView) findViewById(R.id.history_listview);
        faxInfoDaoArrayList11.clear();
        // The cache is read and parsed twice here. When nothing is stored, the cleared empty list
        // stays, so the adapter is never given null.
        if (getAcacheListDatas_FAX()!=null){
            faxInfoDaoArrayList11 = getAcacheListDatas_FAX();
        }
        historyAdapter = new ListAdapter(faxInfoDaoArrayList11);
        history_listview.setAdapter(historyAdapter);
        history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter draws from, so it selects exactly the
                // tapped row.
                mapp.setFaxInfoDao(faxInfoDaoArrayList11.get(position));
                finish();
            }
        });

        history_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                // The order of these labels fixes the `which` values below: 0 deletes the pressed
                // entry, 1 clears everything.
                String[] array = new String[]{mActivity.getResources().getString(R.string.delete), mActivity.getResources().getString(R.string.clearallhistory)};

                builder.setItems(array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                // position was captured when the dialog opened. The entry is
                                // removed, the view refreshed, and only then is the list saved, so
                                // cache and screen end up holding the same entries.
                                faxInfoDaoArrayList11.remove(position);
                                historyAdapter.notifyDataSetChanged();
                            setAcacheListDates_FAX1(faxInfoDaoArrayList11);
                                break;
                            case 1:
                                dialog.dismiss();
                                faxInfoDaoArrayList11.clear();
                                historyAdapter.notifyDataSetChanged();

                                // Saving the emptied list writes "[]", leaving no history for the
                                // next visit.
                                setAcacheListDates_FAX1(faxInfoDaoArrayList11);
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire and close the screen.
                return true;
            }
        });
        history_back.setOnClickListener(mActivity);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ListAdapter extends BaseAdapter {
        private ArrayList<FaxInfoDao> list;

        public ListAdapter(ArrayList<FaxInfoDao> list) {
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public FaxInfoDao getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row
            // is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.numberhistory_item, null);
                holder.numberhistory_name = (TextView) convertView.findViewById(R.id.numberhistory_name);
                holder.numberhistory_number = (TextView) convertView.findViewById(R.id.numberhistory_number);
                convertView.setTag(holder);
            }
            // "".equals(null) is false, so a null recipient falls through to the null check and
            // also gets the placeholder text.
            if ("".equals(list.get(position).getRecipient()) || list.get(position).getRecipient() == null) {
                holder.numberhistory_name.setText(mActivity.getResources().getString(R.string.norecipient));
            } else {
                holder.numberhistory_name.setText(list.get(position).getRecipient());
            }
            // For example, a tittle of "1" and a number of "5550100" are shown as "+1 5550100".
            holder.numberhistory_number.setText("+" + list.get(position).getTittle() + " " + list.get(position).getNumber());
            return convertView;
        }

        private class ViewHolder {
            TextView numberhistory_name;
            TextView numberhistory_number;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
