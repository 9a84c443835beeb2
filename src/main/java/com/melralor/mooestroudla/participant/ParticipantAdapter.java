/*
 * Binds ParticipantVO items to list cells and caches each cell's views in a ViewHolder. It loads
 * avatars with Picasso and colours a presence circle from the item's deltaSeconds. Only when built
 * with the select-cell layout, each cell's checkbox records selections in two maps: position to
 * item, and participant id to true. The size of the id map enables or disables the select menu
 * item of ParticipantSelectListFragment. A participant whose id is "0" cannot be selected: the
 * fragment shows a toast and the box is forced back to unchecked.
 */
package com.melralor.mooestroudla.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.participant.model.ParticipantVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    /**
     * Layout resource for each cell; it also decides whether the checkbox logic in getView runs.
     */
    private int layout;
    /**
     * Selected items keyed by list position; an entry is added on check and removed on uncheck.
     */
    private HashMap<Integer, ParticipantVO> itemSelected;
    /**
     * Checked participant ids mapped to true; its size alone decides whether the select menu item
     * is enabled.
     */
    private HashMap<String, Object> itemChecked;
    /**
     * Must be set through the setter before an id "0" row is toggled, because the listener calls
     * showToast on it.
     */
    private ParticipantSelectListFragment participantSelectListFragment;
    private Context context;

    public ParticipantAdapter(Context context, List<ParticipantVO> objects, int layout) {
        super(context, layout, objects);
        this.itemSelected = new HashMap<Integer, ParticipantVO>();
        this.itemChecked = new HashMap<String, Object>();
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        // A null convertView means a fresh cell, so it is inflated and its views are cached in the
        // tag; recycled cells reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //Get a new instance to the inflater of the layout.
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            //Initialize the component of the view the layout.
            v = inflater.inflate(layout, parent, false);
            viewHolder.name = (TextView) v.findViewById(R.id.participant_list_name_text_view);
            viewHolder.role = (TextView) v.findViewById(R.id.participant_role_list_text_view);
            viewHolder.status = (TextView) v.findViewById(R.id.participant_status_list_text_view);
            viewHolder.image = (ImageView) v.findViewById(R.id.participant_image);
            viewHolder.participantCircle = (View) v.findViewById(R.id.participant_circle_view);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        //Get the component of this position the list.
        final ParticipantVO item = getItem(position);
        //Initialize the component in the cell of the list.
        viewHolder.name.setText(item.getName());
        viewHolder.role.setText(item.getProfileName());
        viewHolder.status.setText(item.getLastSeen());
        // A non-empty icon URL is loaded; otherwise the default user image is shown. The same
        // image serves as placeholder and error image in both cases.
        if (item.getIconImage() != null && !item.getIconImage().equals("")) {
            Picasso.with(context).load(item.getIconImage()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(viewHolder.image);
        } else {
            Picasso.with(context).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(viewHolder.image);
        }
        //Configurar color del circulo de LASTSEEN
        if (item.getDeltaSeconds().equals("-1")) {
            viewHolder.participantCircle.setBackgroundResource(R.drawable.circle_red);
        } else {
            viewHolder.participantCircle.setBackgroundResource(R.drawable.circle_green);
        }
        // Only the select-cell layout carries a participant_check box, so other layouts skip the
        // selection logic.
        if (layout == R.layout.participant_list_cell_select_normal_p_style1) {
            CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.participant_check);
            // A new listener replaces the old one on every bind, capturing this binding's position
            // and item. It is attached before setChecked on the next lines so that, when a
            // recycled box changes state, the maps follow the current item.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Id "0" is refused: it is removed from both maps and the item and box are set
                    // back to unchecked, whatever isChecked was.
                    if (item.getId().equalsIgnoreCase("0")) {
                        getParticipantSelectListFragment().showToast();
                        itemSelected.remove(position);
                        itemChecked.remove(item.getId());
                        item.setChecked(false);
                        buttonView.setChecked(false);
                    } else {
                        if (isChecked) {
                            itemSelected.put(position, item);
                            itemChecked.put(item.getId(), true);
                            item.setChecked(true);
                        } else {
                            itemSelected.remove(position);
                            itemChecked.remove(item.getId());
                            item.setChecked(false);
                        }
                    }
                    // Uses the fragment's static options menu. Example: checking two participants
                    // gives size 2, so the item is enabled; unchecking both gives 0, so it is
                    // disabled.
                    MenuItem m = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                    if (getItemChecked().size() > 0) {
                        m.setEnabled(true);
                    } else {
                        m.setEnabled(false);
                    }
                }
            });
            mCheckBox.setTag(position);
            // Restores the box from the item's own checked flag, because the recycled view may
            // still show the previous row's state.
            mCheckBox.setChecked(item.isChecked());
        }
        return v;
    }

    /**
     * Holds the views of a list cell so they can be reused.
     */
    private static class ViewHolder {
        TextView name;
        TextView role;
        TextView status;
        ImageView image;
        View participantCircle;
    }

    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }

    public HashMap<Integer, ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    /**
     * Replaces the map that the listener reads through getItemChecked, so later menu enabling
     * counts the entries of the new map.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

    public ParticipantSelectListFragment getParticipantSelectListFragment() {
        return participantSelectListFragment;
    }

    public void setParticipantSelectListFragment(ParticipantSelectListFragment participantSelectListFragment) {
        this.participantSelectListFragment = participantSelectListFragment;
    }
}
