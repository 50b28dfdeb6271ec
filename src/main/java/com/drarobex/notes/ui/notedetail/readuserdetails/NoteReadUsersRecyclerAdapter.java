/*
 * Shows the users who read a note as RecyclerView rows, each with an avatar, a display name, a
 * badge and a styled read time. The constructor loads the tile sizes, the letter-tile provider and
 * the font once, and every row reuses them. onCreateViewHolder inflates rows through
 * createReadUserViewHolder, whose holder applies the shared typeface. onBindViewHolder hands off
 * to bindUser, which chooses an avatar source and then builds the time text from the two strings
 * that formatReadTime returns. setReadUsers only replaces the list reference, so the RecyclerView
 * sees the new data only once the adapter is notified.
 */
package com.drarobex.notes.ui.notedetail.readuserdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.LetterTileProvider;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NoteReadUsersRecyclerAdapter extends RecyclerView.Adapter {

  private int tileSize;

  private int tileFontSize;
  private LetterTileProvider letterTileProvider;
  String logTag = "NoteReadUsersRecyclerAdapter";

  Context context;

  List<ReadUser> readUsers;

  Typeface typeface;

  int displayWidth;

  int columnWidth;

  public NoteReadUsersRecyclerAdapter(Context context, List<ReadUser> readUsers) {
    this.context = context;
    this.readUsers = readUsers;
    // getDimensionPixelOffset truncates the dimension to whole pixels, while getDimensionPixelSize
    // on the next line rounds it; the tile is square, so this one value serves as both width and
    // height.
    tileSize = context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
    tileFontSize =
        context.getResources().getDimensionPixelSize(R.dimen.channel_object_tile_font_size);
    letterTileProvider = new LetterTileProvider(context, tileFontSize);

    // The font is loaded from assets once per adapter rather than once per row, and every view
    // holder applies this same instance.
    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");

    displayWidth = DisplayUtils.getMaxImageWidth(context);

    columnWidth = displayWidth / 6;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createReadUserViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because the adapter has a single view type, and every holder comes from
    // createReadUserViewHolder.
    bindUser((NoteReadUsersViewHolder) holder, position);
  }

  @Override public int getItemCount() {
    // A null list counts as empty, so the adapter can be attached before any data arrives.
    int ret = (readUsers == null ? 0 : readUsers.size());
    return ret;
  }

  public void setReadUsers(List<ReadUser> readUsers) {
    this.readUsers = readUsers;
  }

  public void refresh() {
  }

  public NoteReadUsersViewHolder createReadUserViewHolder(ViewGroup parent,
      int viewType) {

    View view = LayoutInflater.from(context).inflate(R.layout.item_note_viewed, parent, false);
    return new NoteReadUsersViewHolder(view);
  }

  public void bindUser(NoteReadUsersViewHolder holder, int position) {

    // The position must index into readUsers, and nothing here checks it.
    ReadUser readUser = readUsers.get(position);

    int textColor = context.getResources().getColor(com.drarobex.notes.commons.R.color.black_54);

    User user = readUser.user;

    Bitmap bmp = null;
    // With no user, a generic letter tile is drawn. Cancelling Picasso on the view stops a
    // download started for an earlier binding of this recycled row from replacing the tile later.
    if (user == null) {
      bmp = letterTileProvider.drawLetterTile("user", "user", tileSize, tileSize);
      Picasso.with(context).cancelRequest(holder.avatarView);
      holder.avatarView.setImageBitmap(bmp);
    } else {
      bmp = user.localBitmap;
      // A cached bitmap on the user wins; otherwise a letter tile is drawn from the first and last
      // name.
      if (bmp == null) {
        String maxTextString = user.fname + " " + user.lname;

        bmp =
            letterTileProvider.drawLetterTile(user.fname + " " + user.lname, maxTextString, tileSize, tileSize);
      }

      // The tile drawable is both the placeholder and the error image, so the initials stay
      // visible while a picture loads and remain if the download fails.
      BitmapDrawable ob = new BitmapDrawable(context.getResources(), bmp);
      if (!TextUtils.isEmpty(user.profile_pic_url)) {
        Picasso.with(context)
            .load(user.profile_pic_url).placeholder(ob).error(ob)
            .into(holder.avatarView);
      } else {
        holder.avatarView.setImageDrawable(ob);
      }
    }

    // The badge shows only when type is 2. INVISIBLE, unlike GONE, keeps the badge's space so the
    // row layout does not shift.
    holder.badgeView.setVisibility(readUser.getType() == 2 ?
        View.VISIBLE : View.INVISIBLE);
    holder.nameView.setText(readUser.getDisplayName());

    String timestampString = readUser.getReadTimestamp();
    // An empty timestamp and one that fails to parse both fall back to "Just now".
    if (TextUtils.isEmpty(timestampString)) {
      UoloLogger.error(logTag, "EMPTY DATE STRING from user : " + readUser.getDisplayName());
      holder.timeView.setText("Just now");
    } else {
      Date timeStamp = DateUtils.parseIstDate(timestampString);
      if (timeStamp == null) {
        holder.timeView.setText("Just now");
      } else {
        String displayTime = DateUtils.formatDate(timeStamp, "h:mm a").toUpperCase(Locale.US);
        // Index 0 is the date prefix and index 1 the time. The time is colored and bold, the
        // prefix is only colored, and an empty prefix means only the time is shown.
        String[] prefixAndPostFix = formatReadTime(timeStamp);

        String postFix = prefixAndPostFix[1];
        String preFix = prefixAndPostFix[0];

        SpannableStringBuilder postFixS = new SpannableStringBuilder(postFix);
        postFixS.setSpan(new ForegroundColorSpan(textColor),
        0, postFixS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        postFixS.setSpan(new StyleSpan(Typeface.BOLD), 0,
            postFixS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(!preFix.isEmpty()){
          SpannableStringBuilder preFixS = new SpannableStringBuilder(preFix);
          preFixS.setSpan(new ForegroundColorSpan(textColor),
              0, preFixS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          holder.timeView.setText(TextUtils.concat(preFixS, postFixS));
        } else {
          holder.timeView.setText(postFixS);
        }
      }
    }
  }

  /**
   * Yesterday returns early as "Yesterday, " plus the upper-cased "h:mm a" time. Today becomes
   * relative: under 5 minutes gives "Just Now", 5 to 59 gives "N mins", and 60 to 1439 gives whole
   * hours, so 150 minutes becomes "2 hrs". Any other day keeps the clock time and gets a
   * "d-MMM-yyyy, " prefix.
   */
  private String[] formatReadTime(Date created) {
    String timeText = DateUtils.formatDate(created, "h:mm a").toUpperCase(Locale.US);
    String preFix = "";
    String postFix = "";
    if (created != null) {
      // Elapsed minutes are used only in the today branch below.
      long minutes = DateUtils.elapsedSince(created, TimeUnit.MINUTES);

      boolean isYesterday = DateUtils.isYesterday(created);
      if(isYesterday){
        return new String[]{"Yesterday, ", timeText};
      }

      boolean isToday = DateUtils.isToday(created);
      if (isToday) {
        timeText = "";
        if (minutes < 5) {
          timeText = "Just Now";
        } else if (minutes >= 5 && minutes < 60) {
          timeText = String.valueOf(minutes) + " mins";
        } else if ((minutes >= 60 && minutes < 1440)) { //1 day
          // Integer division drops the remainder, so 119 minutes still reads "1 hrs".
          timeText = String.valueOf(minutes / 60) + " hrs";
        }
      }

      // Only dates that are neither today nor yesterday get a date prefix.
      if(isToday || isYesterday){
        preFix = "";
      } else {
        String dateText = DateUtils.formatDate(created, "d-MMM-yyyy") + ", ";
        preFix = dateText;
      }
    } else {
      timeText = "Just now.";
    }

    return new String[]{preFix, timeText};
  }

  /**
   * An inner rather than static class, because the constructor reads the adapter's typeface; the
   * view lookups run once per inflated row, not on every bind.
   */
  public class NoteReadUsersViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private TextView timeView;
    private TextView badgeView;
    CircularImageView avatarView;

    public NoteReadUsersViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.note_viewed_user_name);
      nameView.setTypeface(typeface);
      timeView = (TextView) itemView.findViewById(R.id.note_viewed_timestamp);
      timeView.setTypeface(typeface);
      badgeView = (TextView) itemView.findViewById(R.id.note_viewed_badge);
      avatarView = (CircularImageView) itemView.findViewById(R.id.avatar_image_view);
    }
  }
}
