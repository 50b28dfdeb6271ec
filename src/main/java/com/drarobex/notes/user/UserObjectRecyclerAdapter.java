/*
 * Adapts a private, sorted copy of a user list to RecyclerView rows that show a name, an avatar or
 * a generated letter tile, and an "Admin" tag for channel admins. A long press stores the row's
 * position in selectedPosition. The holder's context menu and getSelectedUser both read that
 * field, so they refer to the same user. filterAdminsOnly, removeUserById and replaceUser change
 * only the list, and the rows show the changes after refresh(). The typefaces and tile sizes are
 * loaded once in the constructor and shared by every holder and bind.
 */
package com.drarobex.notes.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.commons.views.TagButton;
import com.drarobex.notes.utils.ContextMenuCallback;
import com.drarobex.notes.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class UserObjectRecyclerAdapter extends RecyclerView.Adapter<UserObjectRecyclerAdapter.ViewHolder> {
  private ArrayList<UserObject> users;
  /**
   * -1 means no row is selected, and the readers below treat any index outside the list the same
   * way.
   */
  private int selectedPosition = -1;

  private Context context;
  private ContextMenuCallback contextMenuCallback;
  private int layoutResId;
  private LetterTileProvider letterTileProvider;

  private Typeface boldTypeface, regularTypeface;
  private int tileSize;
  private int fontSize;

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public CircularImageView avatar;
    public TextView nameView;
    public TagButton tagButton;

    public ViewHolder(final View itemView) {
      super(itemView);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        itemView.setBackgroundResource(R.drawable.background_button_inverse);
      }
      this.avatar = (CircularImageView) itemView.findViewById(R.id.avatar);
      this.nameView = (TextView) itemView.findViewById(R.id.name);
      this.tagButton = (TagButton) itemView.findViewById(R.id.tag);
      // These typeface fields belong to the adapter, and the constructor loads them before any
      // holder can be created.
      tagButton.setTypeface(boldTypeface);
      nameView.setTypeface(regularTypeface);
      itemView.setOnCreateContextMenuListener(this);
      // A long press selects the row before its context menu is built.
      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a layout change,
          // and the bounds checks treat that as no selection. Returning false leaves the press
          // unconsumed, so the view goes on to build its context menu.
          selectedPosition = getAdapterPosition();
          return false;
        }
      });
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
      // Rows of pending users, and unset or stale selections, get no menu items.
      if (contextMenuCallback != null && selectedPosition >= 0 && selectedPosition < users.size() && !users.get(selectedPosition).getPending()) {
        MenuInflater inflater = contextMenuCallback.getMenuInflater(1);
        if (inflater != null) {
          int menuId = contextMenuCallback.getMenuResId(1);
          inflater.inflate(menuId, contextMenu);
        }
      }
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    bindUser(viewHolder, position);
  }

  public UserObjectRecyclerAdapter(Context context, int layoutResId, ArrayList<UserObject> users) {
    this.context = context;
    this.layoutResId = layoutResId;
    // The adapter keeps its own list, so filtering and removal leave the caller's list unchanged.
    this.users = new ArrayList<UserObject>();
    this.users.addAll(users);

    // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize below rounds
    // the font size.
    tileSize = context.getResources().getDimensionPixelOffset(com.veldeto.smartparent.R.dimen.channel_object_tile_size);
    fontSize = context.getResources().getDimensionPixelSize(com.veldeto.smartparent.R.dimen.channel_object_tile_font_size);
    letterTileProvider = new LetterTileProvider(context, fontSize);

    boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

    // Sorting happens only here, so replaceUser leaves a changed user in its old slot.
    Collections.sort(this.users, new AlphabetComparator());
  }

  public UserObjectRecyclerAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
            .inflate(layoutResId, parent, false);
    return new UserObjectRecyclerAdapter.ViewHolder(view);
  }

  public void bindUser(final ViewHolder viewHolder, final int position) {
    UserObject user = users.get(position);
    viewHolder.nameView.setText(user.getFullName());
    Bitmap avatar = user.getAvatar();
    if (avatar == null) {
      // A user without a bitmap gets a square tile built from their name and id, tileSize pixels
      // on each side.
      avatar = letterTileProvider.getLetterTile(user.getFullName(), user.getId(), tileSize, tileSize, true);
    }
    viewHolder.avatar.setImageBitmap(avatar);
    viewHolder.tagButton.setText("Admin");
    // GONE leaves no gap in a non-admin row, and both states are set because holders are reused
    // across rows.
    viewHolder.tagButton.setVisibility(user.isChannelAdmin() ? View.VISIBLE : View.GONE);
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  /**
   * Nothing to release: the adapter holds no listeners or cursors.
   */
  public void noOp() {
  }

  /**
   * True keeps every subscriber; false keeps only the channel's admins. The caller shows the
   * "Subscribers" or "Admins" label by the same flag.
   */
  public void filterAdminsOnly(boolean showAllMembers) {
    // Removal cannot be undone: a later call with true does not restore dropped subscribers,
    // because this list is the adapter's only copy.
    if (!showAllMembers) {
      Iterator<UserObject> iterator = users.iterator();
      while (iterator.hasNext()) {
        if (!iterator.next().isChannelAdmin()) {
          iterator.remove();
        }
      }
    }
  }

  public void setContextMenuCallback(ContextMenuCallback contextMenuCallback) {
    this.contextMenuCallback = contextMenuCallback;
  }

  public int getUserCount() {
    return users.size();
  }

  public UserObject getSelectedUser() {
    if (selectedPosition >= 0 && selectedPosition < users.size()) {
      return users.get(selectedPosition);
    }
    return null;
  }

  public void removeUserById(String userId) {
    Iterator<UserObject> iterator = users.iterator();
    while (iterator.hasNext()) {
      // Every user with a matching id is removed, and TextUtils.equals treats two null ids as
      // equal.
      if (TextUtils.equals(iterator.next().getId(), userId)) {
        iterator.remove();
      }
    }
    // Removal shifts positions, so the selection is cleared and getSelectedUser returns null until
    // the next long press.
    selectedPosition = -1;
  }

  public void replaceUser(UserObject user) {
    // Each entry with the same id is replaced where it stands.
    for (int i = 0; i < users.size(); i++) {
      if (TextUtils.equals(users.get(i).getId(), user.getId())) {
        users.set(i, user);
      }
    }
  }

  public void refresh() {
    // Rebinds every row, which the list-changing methods above need because they do not notify.
    notifyDataSetChanged();
  }
}

