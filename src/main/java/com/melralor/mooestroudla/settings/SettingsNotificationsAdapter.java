package com.melralor.mooestroudla.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

/**
 * Custom adapter for the notifications list
 */
public class SettingsNotificationsAdapter extends ArrayAdapter<SettingsNotificationVO>
{
	private int layout;
	/**
	 * Maps list position to notification id for the checked rows. The fragment reads this map when
	 * saving.
	 */
	private HashMap<Integer, Object> itemSelected = new HashMap<>();

	public SettingsNotificationsAdapter(Context context, int layout, List<SettingsNotificationVO> objects)
	{
		super(context, layout, objects);
		this.layout = layout;
	}

	/**
	 * Returns the live map, not a copy. Rows that are checked are put in it first, also those
	 * never bound to a view.
	 */
	public HashMap<Integer, Object> getItems()
	{
		for (int i = 0; i < getCount(); i++)
		{
			if (getItem(i).getIsChecked())
			{
				itemSelected.put(i, getItem(i).getNotificationId());
			}
		}
		return itemSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			// inflate the layout
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

			// well set up the ViewHolder
			viewHolder = new ViewHolder();
			viewHolder.category = (TextView) convertView.findViewById(R.id.settings_notification_category_list_text_view);

			// store the holder with the view.
			convertView.setTag(viewHolder);

		}
		// Get the ViewHolder back to get fast access to the TextView
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();

		}

		final SettingsNotificationVO item = getItem(position);

		viewHolder.category.setText(item.getNotificationCategory());

		// The checkbox is looked up on every bind instead of being stored in the ViewHolder.
		final CheckBox checkBoxNotification = (CheckBox) convertView.findViewById(R.id.settings_notification_check);

		// The listener is replaced on every bind, so a recycled checkbox reports only for the
		// position it currently shows.
		checkBoxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				if (isChecked)
				{
					// Keyed by position, so checking the same row twice keeps a single entry.
					itemSelected.put(position, item.getNotificationId());
					item.setIsChecked(true);
				}
				else
				{
					itemSelected.remove(position);
					item.setIsChecked(false);
				}
			}
		});

		// The tag records the bound position. The listener itself uses the captured position.
		checkBoxNotification.setTag(Integer.valueOf(position));
		// setChecked runs after the new listener is set. When the state differs from the recycled
		// or newly inflated checkbox, the listener fires and copies the item's stored state into
		// the map. An item that starts unchecked on a new checkbox fires nothing; getItems puts the
		// rows that are checked in the map.
		checkBoxNotification.setChecked(item.getIsChecked());

		return convertView;
	}

	private static class ViewHolder
	{
		TextView category;
	}
}
