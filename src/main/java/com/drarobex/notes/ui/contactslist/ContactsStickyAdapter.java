/*
 * RecyclerView adapter that lists ContactItem rows and lets the user pick contacts. Each row's
 * type field chooses between a contact row (1) and a group info row (2), and rows are grouped
 * under sticky headers keyed by a hash of their channel id. Tapping a contact toggles its user id
 * in selectedIds, up to maxSelection distinct ids, and raises or lowers per-channel-name counts in
 * channelCounts. holderPositions records which position each contact holder was last bound to, so
 * every visible row showing the same user can be kept in the same state. countView is shown while
 * anything is selected, and ClickCallback reports info-row clicks, info-row binds and contact
 * clicks to the owner.
 */
package com.drarobex.notes.ui.contactslist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContactsStickyAdapter extends RecyclerView.Adapter<ContactsStickyAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<ContactsStickyAdapter.HeaderViewHolder>{
    /**
     * May be null. getItemCount treats null as zero rows, but the other methods index into it
     * directly.
     */
    public List<ContactItem> contacts;
    private Context context;
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Made visible while selectedIds is non-empty and hidden otherwise. clearSelection uses it
     * without a null check.
     */
    public TextView countView;
    private Typeface nameTypeface;
    private Typeface headerTypeface;
    private ClickCallback clickCallback;
    /**
     * Shown in place of an avatar on contact rows that have no user.
     */
    Drawable placeholder;

    String contactIds = null;

    /**
     * Pixel sizes for generated letter-tile avatars. getDimensionPixelOffset truncates the
     * dimension, while getDimensionPixelSize rounds it.
     */
    private int tileSize;
    private int tileFontSize;
    private LetterTileProvider letterTileProvider;
    /**
     * Maps each contact holder to the position it was last bound to. A key is removed only when
     * its holder is bound to a row without a user, so recycled holders can keep stale positions.
     * Readers therefore check position < contacts.size() before indexing.
     */
    private HashMap<ContactViewHolder, Integer> holderPositions = new HashMap<ContactViewHolder, Integer>();

    /**
     * Cap on distinct selected user ids. The click handler counts selectedIds through a HashSet,
     * so a repeated id counts once.
     */
    int maxSelection = 20;

    /**
     * onHeaderClicked receives the info row's adapter position, onBoundHeader fires on every bind
     * of an info row, and onContactClicked receives a contact row's adapter position.
     */
    public interface ClickCallback {
        void onHeaderClicked(int position);
        void onBoundHeader();
        void onContactClicked(int position);
    }

    /**
     * Holder for the sticky header itself, showing a channel name and a member count in the header
     * typeface.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView countView;

        public HeaderViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            nameView.setTypeface(headerTypeface);
            countView = (TextView) view.findViewById(R.id.count);
            countView.setTypeface(headerTypeface);
        }
    }

    /**
     * Shared base type so onCreateViewHolder can return either row kind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the group info row, which shows the member count, expand or collapse text and a
     * progress bar.
     */
    public class HeaderInfoViewHolder extends ViewHolder {
        protected TextView infoText;
        public ProgressBar progressBar;
        public HeaderInfoViewHolder(View view) {
            super(view);
            infoText = (TextView)view.findViewById(R.id.info_text);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            infoText.setTypeface(nameTypeface);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickCallback != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // item is being removed or laid out; it is passed to the callback
                        // unchecked.
                        int position = getAdapterPosition();
                        clickCallback.onHeaderClicked(position);
                    }
                }
            });
        }
    }

    public class ContactViewHolder extends ViewHolder {
        protected CircularImageView avatarView;
        protected TextView nameView;
        protected CheckBox checkBox;
        protected RelativeLayout container;

        public ContactViewHolder(View view) {
            super(view);
            // Only on API 21 and later does the row get the selectable background resource; older
            // versions keep the layout's own background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setBackgroundResource(R.drawable.selectable_item_background);
            }
            avatarView = (CircularImageView) view.findViewById(R.id.Image);
            nameView = (TextView) view.findViewById(R.id.name);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            container = (RelativeLayout) view.findViewById(R.id.container);
            nameView.setTypeface(nameTypeface);
            // Clicks on the whole row view go to the callback. Clicks on the inner container are
            // handled by the listener set in onBindViewHolder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickCallback != null) {
                        clickCallback.onContactClicked(getAdapterPosition());
                    }
                }
            });
        }

    }

    public ContactsStickyAdapter(Context context, List<ContactItem> contacts, TextView countView, Activity activity) {
        this.contacts = contacts;
        this.context = context;
        this.activity = activity;
        // Loaded once and reused for every contact row that has no user.
        this.placeholder = ContextCompat.getDrawable(this.context, R.drawable.person_image_empty);

        inflater = LayoutInflater.from(this.context);
        this.countView = countView;

        nameTypeface = TypefaceUtils.getTypeface(this.context, 5);
        headerTypeface = TypefaceUtils.getTypeface(this.context, 1);
        tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        tileFontSize = context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
        letterTileProvider = new LetterTileProvider(context, tileFontSize);
        // columnWidth is one sixth of the maximum image width; for example, 1080 px gives 180 px.
        displayWidth = DisplayUtils.getMaxImageWidth(context);
        columnWidth = displayWidth / 6;
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }

    int displayWidth;
    int columnWidth;
    /**
     * Number of selected users subscribed to each channel, keyed by channel name, so two channel
     * ids with the same name share one count.
     */
    HashMap<String, Integer> channelCounts = new HashMap<String, Integer>();

    // View type 1 is a contact row, 2 is the group info row
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View view = inflater.inflate(R.layout.contacts_listview_item, parent, false);
            return new ContactViewHolder(view);
        } else if(viewType == 2) {
            View view = inflater.inflate(R.layout.contacts_list_header_info, parent, false);
            return new HeaderInfoViewHolder(view);
        }
        // Any other ContactItem.type ends here, so every item must have type 1 or 2.
        throw new IllegalArgumentException("Invalid view type: " + viewType);
    }

    final List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Selected user ids in the order they were tapped. Deselecting removes only the first matching
     * entry.
     */
    final List<String> selectedIds = new ArrayList<String>();

    public List<String> getSelectedIds() {
        // Returns the internal list itself, so callers see later changes and any change they make
        // alters the adapter's selection.
        return selectedIds;
    }

    /**
     * Unchecks every tracked holder whose stored position is still in range, then asks for a full
     * rebind. notifyDataSetChanged only schedules the rebind, and the next layout pass happens
     * after selectedIds is cleared below, so every row then draws unchecked.
     */
    public void clearSelection() {
        channelCounts.clear();
        final ContactsStickyAdapter _this = this;
        Iterator<ContactViewHolder> iterator = _this.holderPositions.keySet().iterator();
        while(iterator.hasNext()) {
            ContactViewHolder holder = iterator.next();
            int position = _this.holderPositions.get(holder);

            if(position < _this.contacts.size()) {
                User user = _this.contacts.get(position).user;
                holder.checkBox.setChecked(false);
                }
            }
        notifyDataSetChanged();
        countView.setVisibility(View.GONE);
        selectedIds.clear();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if(contactIds == null) {
            String names = "";
            for (ContactItem contact : contacts) {
                if(contact.user == null) {
                    continue;
                }
                names +=  contact.user.id + " ";
                Log.i("ppp ",contact.user.fname);
            }
            contactIds = names.trim();
        }
        if(viewHolder instanceof ContactViewHolder) {
            final ContactViewHolder holder = (ContactViewHolder) viewHolder;
            final CheckBox checkBox = holder.checkBox;
            final User user = contacts.get(position).user;
            Log.i("pppp", contacts.get(position).channelName);
            // Contact rows without a user are cleared and are not tracked in holderPositions.
            if(user == null) {
                holderPositions.remove(holder);
                holder.container.setOnClickListener(null);
                Picasso.with(context).cancelRequest(holder.avatarView);
                holder.avatarView.setImageDrawable(placeholder);
                holder.nameView.setText("");
                holder.checkBox.setChecked(false);
                holder.container.setBackgroundResource(com.drarobex.notes.commons.R.color.white);
                return;
            }
            // Records this holder's position so clicks on other rows can find it when syncing rows
            // that show the same user.
            holderPositions.put(holder, position);
            Bitmap localBitmap = user.localBitmap;
            // Without a cached local bitmap, a letter tile of the full name is drawn at tileSize
            // by tileSize and used as the avatar.
            if (localBitmap == null) {
                localBitmap = letterTileProvider.drawLetterTile(user.fname + " " + user.lname, user.fname + " " + user.lname,
                        tileSize, tileSize);
            }

            // Used as both the Picasso placeholder and error image, so the tile shows until, or
            // instead of, the remote picture.
            final BitmapDrawable avatarDrawable = new BitmapDrawable(context.getResources(), localBitmap);
            final Bitmap bitmap = localBitmap;
            // Holders are recycled, so this listener is replaced on every bind and always refers
            // to the user bound most recently.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoteUtils.sendScreenHit("Contact Pick");
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    if(!TextUtils.isEmpty(user.profile_pic_url)) {
                        Picasso.with(context).load(user.profile_pic_url).placeholder(drawable).error(drawable)
                                .into(holder.avatarView);
                    } else {
                        holder.avatarView.setImageDrawable(drawable);
                    }
                    // Created before the branches below. The early returns for the cap and for
                    // missing channels leave before it is used, so nothing changes in those cases.
                    Iterator<ContactViewHolder> iterator = holderPositions.keySet().iterator();
                    if(!holder.checkBox.isChecked()) {
                        // For example, with 20 distinct ids already selected, tapping a new
                        // contact only shows the message and selects nothing. If the snackbar
                        // throws, the error is sent to Crashlytics instead of being raised.
                        if(new HashSet<String>(selectedIds).size() >= maxSelection) {
                            try {
                                new SnackBar.Builder(activity)
                                        .withMessage("You can select a mixumum of " + maxSelection + " contacts only.")
                                        .withStyle(SnackBar.Style.INFO).show();
                            } catch (Exception e) {
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            }
                            return;
                        }
                        // A user without subscribed channels cannot be selected, so a user
                        // selected here always has a non-empty channel string for the split below.
                        if(TextUtils.isEmpty(user.subscribedChannels)) {
                            try {
                                UoloLogger.error("ContactsStickyAdapter", "User is not yet downloaded");
                                new SnackBar.Builder(activity).withMessage("Kindly sync and reopen the app.")
                                        .withStyle(SnackBar.Style.INFO).show();
                            } catch (Exception e) {
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            }
                            return;
                        }

                        holder.checkBox.setChecked(true);
                        holder.container.setBackgroundResource(R.color.md_yellow_100);
                        selectedIds.add(user.id);

                        // subscribedChannels holds comma-separated channel ids. Each id the
                        // repository resolves adds one to its channel name's count, and ids it
                        // cannot resolve are skipped. For example, "a,b" resolving to names X and
                        // Y adds one to each.
                        String[] subgroups = user.subscribedChannels.split(",");
                        ChannelRepository channelRepository = new ChannelRepository(context);
                        for(int i = 0; i < subgroups.length; i++) {
                            if(channelRepository.getChannelById(subgroups[i]) != null) {
                                String channelName = channelRepository.getChannelById(subgroups[i]).name;
                                if(channelCounts.containsKey(channelName)) {
                                    channelCounts.put(channelName, channelCounts.get(channelName) + 1);
                                } else {
                                    channelCounts.put(channelName, 1);
                                }
                            }
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.container.setBackgroundResource(com.drarobex.notes.commons.R.color.white);
                        // user.id is a String, so this calls remove(Object) and takes out the
                        // first equal entry, not an index.
                        selectedIds.remove(user.id);

                        String[] subgroups = user.subscribedChannels.split(",");
                        ChannelRepository channelRepository = new ChannelRepository(context);
                        for(int i = 0; i < subgroups.length; i++) {
                            if(channelRepository.getChannelById(subgroups[i]) != null) {
                                String channelName = channelRepository.getChannelById(subgroups[i]).name;
                                if(channelCounts.containsKey(channelName)) {
                                    channelCounts.put(channelName, (channelCounts.get(channelName)) - 1);
                                } else {
                                    // A channel name with no entry yet starts at 0 instead of
                                    // going negative.
                                    channelCounts.put(channelName, 0);
                                }
                            }
                        }
                    }
                    // Sync every bound row that shows the same user with the clicked row
                    while(iterator.hasNext()) {
                        ContactViewHolder otherHolder = iterator.next();
                        // Rows are matched by user id, not by position. The clicked holder is also
                        // in the map, so it has its own state applied again.
                        int position = holderPositions.get(otherHolder);

                        if(position < contacts.size()) {
                            final User theUser = contacts.get(position).user;
                            Log.i("subgroups ", user.subscribedChannels);
                            String groupName = contacts.get(position).channelName;
                            if(theUser == null || theUser.id == null) {
                            } else {
                                if(user != null && user.id != null && theUser.id.compareTo(user.id) == 0) {
                                    if(holder.checkBox.isChecked()) {
                                        otherHolder.checkBox.setChecked(true);
                                        otherHolder.container.setBackgroundResource(R.color.md_yellow_100);
                                    } else {
                                        otherHolder.checkBox.setChecked(false);
                                        otherHolder.container.setBackgroundResource(com.drarobex.notes.commons.R.color.white);
                                        // When unchecking, the matching rows also reload their
                                        // avatar at 50 by 50 pixels.
                                        if(!TextUtils.isEmpty(user.profile_pic_url)) {
                                            Picasso.with(context).load(user.profile_pic_url).placeholder(avatarDrawable).error(avatarDrawable)
                                                    .resize(50, 50).centerCrop().into(otherHolder.avatarView);
                                        } else {
                                            otherHolder.avatarView.setImageDrawable(avatarDrawable);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Log.i("CheckBox", selectedIds.toString());

                    if(countView != null) {
                        if (selectedIds.size() > 0) {
                            countView.setVisibility(View.VISIBLE);
                        } else {
                            countView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            holder.nameView.setText(user.fname + " " + user.lname);
            // The remote picture is resized to 50 by 50 pixels and center-cropped, with the tile
            // shown while loading or on failure.
            if(!TextUtils.isEmpty(user.profile_pic_url)) {
                Picasso.with(context).load(user.profile_pic_url).placeholder(avatarDrawable).error(avatarDrawable)
                        .resize(50, 50).centerCrop().into(holder.avatarView);
            } else {
                holder.avatarView.setImageDrawable(avatarDrawable);
            }

            // Checked state comes from selectedIds rather than from the holder, because a recycled
            // holder still shows the previous row's checkbox state.
            if(selectedIds.indexOf(user.id) >= 0) {
                holder.checkBox.setChecked(true);
                holder.container.setBackgroundResource(R.color.md_yellow_100);
            } else {
                holder.checkBox.setChecked(false);
                holder.container.setBackgroundResource(com.drarobex.notes.commons.R.color.white);
                if(!TextUtils.isEmpty(user.profile_pic_url)) {
                    Picasso.with(context).load(user.profile_pic_url).placeholder(avatarDrawable).error(avatarDrawable)
                            .resize(50, 50).centerCrop().into(holder.avatarView);
                } else {
                    holder.avatarView.setImageDrawable(avatarDrawable);
                }
            }

        } else if(viewHolder instanceof HeaderInfoViewHolder) {
            // Called without a null check, so setClickCallback must be called before any info row
            // is bound.
            clickCallback.onBoundHeader();
            HeaderInfoViewHolder holder = (HeaderInfoViewHolder) viewHolder;

            ContactItem item = contacts.get(position);
            if(item.loading) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            // For example, a count of 12 on an expanded item reads "12 Members (Click to
            // Collapse)".
            if(item.expanded) {
                holder.infoText.setText(item.count + " Members (Click to Collapse)");
            } else {
                holder.infoText.setText(item.count + " Members (Click to Expand)");
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field is used directly as the view type that onCreateViewHolder switches
        // on.
        return contacts.get(position).type;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose channel ids give the same absolute hash share one sticky header. Any
        // exception, such as a null channelId, is logged and a fixed fallback id is returned, so
        // all such rows group under one header.
        long index = 0;
        try {
            index = Math.abs(contacts.get(position).channelId.hashCode());
        } catch (Exception e) {
            UoloLogger.info("ContactsStickyAdapter", e.toString());
            if(position > 0) {
                index = getHeaderId(position - 1);
                index = "".hashCode();
            } else {
                index = "".hashCode();
            }
        }
        return index;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.contacts_sticky_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        UoloLogger.info("ContactsStickyAdapter", "onBindHeaderViewHolder "+ position);
        // The header text comes from the item at the position the sticky-header library asks for.
        ContactItem item = contacts.get(position);
        viewHolder.nameView.setText(item.channelName);
        viewHolder.countView.setText(item.count + " Members");
    }

    public void setContacts(List<ContactItem> selectedNamesList) {
        // Replaces only the list reference. No notify call is made here, and holderPositions and
        // selectedIds are left as they are.
        contacts =  selectedNamesList;
    }

    public void refresh() {

    }

    public void setClickCallback(ClickCallback callback) {
        // Must be set before an info row is bound, since onBindViewHolder calls onBoundHeader on
        // it directly.
        clickCallback = callback;
    }
}
