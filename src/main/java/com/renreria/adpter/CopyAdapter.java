package com.renreria.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renreria.fax.R;

import java.util.ArrayList;

/**
 * Folder rows of the "move to" dialog. From the main screen (inFolder false) the caller has put a
 * "new folder" entry last, shown as an action; from a folder screen (inFolder true) every row is a
 * folder.
 */
public class CopyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FolderDao> list;
    private boolean inFolder;

    public CopyAdapter(Context context, ArrayList<FolderDao> list, boolean inFolder) {
        this.context = context;
        this.list = list;
        this.inFolder = inFolder;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FolderDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_copy_folder, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.row_copy_folder_name);
        name.setText(list.get(position).getName());
        if (!inFolder && position == list.size() - 1) {
            name.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        return convertView;
    }
}
