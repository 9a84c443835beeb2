/*
 * Binds FileVO items to list rows, keeping each row's child views in a ViewHolder stored as the
 * row's tag so that findViewById runs only when a row is first inflated. Each row shows the item's
 * title, description, file name, size and upload date as given, plus an icon chosen from its
 * status.
 */
package com.melralor.mooestroudla.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.file.model.FileVO;

import java.util.List;

/**
 * Class have the action of Files
 */
public class FileAdapter extends ArrayAdapter<FileVO> {

    public Context context;

    public FileAdapter(Context context, List<FileVO> items) {
        super(context, R.layout.file_list_cell_section_normal_p_style1, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh holder is made on every call, but it is discarded when a recycled row already
        // carries its own holder in the tag.
        ViewHolder viewHolder = new ViewHolder();

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.file_list_cell_section_normal_p_style1, parent, false);

            viewHolder.title = (TextView) rowView.findViewById(R.id.file_title);
            viewHolder.description = (TextView) rowView.findViewById(R.id.file_desc);
            viewHolder.fileName = (TextView) rowView.findViewById(R.id.file_name);
            viewHolder.fileSize = (TextView) rowView.findViewById(R.id.size);
            viewHolder.uploadDate = (TextView) rowView.findViewById(R.id.upload_date);
            viewHolder.readIcon = (ImageView) rowView.findViewById(R.id.read_image);

            // Storing the holder on the view lets later calls for this recycled row skip all the
            // lookups.
            rowView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }

        FileVO item = getItem(position);


        viewHolder.title.setText(item.getTitle());
        viewHolder.description.setText(item.getDescription());
        viewHolder.fileName.setText(item.getName());
        viewHolder.fileSize.setText(item.getSize());
        viewHolder.uploadDate.setText(item.getDate());

        // The status must be non-null, because equals is called on it; only the exact,
        // case-sensitive value "read" shows the star, and every other value shows the unread icon.
        if (item.getStatus().equals("read")){

            viewHolder.readIcon.setImageResource(R.drawable.star);
        }else{

            viewHolder.readIcon.setImageResource(R.drawable.file_unread_icon);
        }


        return rowView;
    }

    @Override
    public FileVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Holds the child views of one inflated row; it is kept as the row's tag for as long as the
     * row is reused.
     */
    private static class ViewHolder {
        TextView fileName;
        TextView title;
        TextView description;
        TextView uploadDate;
        TextView fileSize;
        ImageView readIcon;
    }
}
