/*
 * Shows saved measurement documents in a list, each row with a title, a time, a type icon and a
 * checkbox, and tracks which documents are ticked. setDocuments replaces the whole list and clears
 * the ticks. FileActivity reads checkedIds to delete the ticked documents, so the set holds
 * database ids, not row positions.
 */
package com.galtania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtania.anemometer816a.R;
import com.galtania.domain.Document;
import com.galtania.holder.FileHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已保存文件列表
 */
public class FileAdapter extends BaseAdapter {

    private List<Document> mDocuments = new ArrayList<Document>();
    /**
     * Public so the activity can read it. Ids stay correct as rows scroll and are recycled, where
     * positions would not.
     */
    public Set<Integer> checkedIds = new HashSet<Integer>();//勾选的文件id
    private LayoutInflater mInflater;

    public FileAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself. The ticks are cleared because ids ticked in the old list may
     * no longer be shown.
     */
    public void setDocuments(List<Document> documents) {
        mDocuments = documents;
        checkedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDocuments.size();
    }

    @Override
    public Document getItem(int position) {
        return mDocuments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the database id, so the id argument passed to item-click listeners identifies the
        // document.
        return mDocuments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_file, parent, false);
            holder = new FileHolder();
            holder.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (FileHolder) convertView.getTag();
        }
        final Document document = mDocuments.get(position);
        holder.title_txt.setText(document.getFile_title());
        holder.time_txt.setText(document.getFile_time());
        // Only a type of exactly "Real" gets the real-time icon; any other value, null included,
        // gets the storage icon.
        holder.file_img.setImageResource("Real".equals(document.getFile_type()) ? R.drawable.file_real : R.drawable.file_storage);
        // A recycled row still carries the listener of the document it showed before. Without
        // detaching it, setChecked would fire that listener and add or remove the other document's
        // id.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(checkedIds.contains(document.getId()));
        // The new listener captures this row's document, so a tick goes to the id now shown.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedIds.add(document.getId());
                } else {
                    checkedIds.remove(document.getId());
                }
            }
        });
        return convertView;
    }
}
