/*
 * Shows quiz answer options in a RecyclerView, one row per Option, with text, an optional image
 * and a selected or unselected style. onBindViewHolder loads a row's image from a local file when
 * the Option has a local path. Otherwise LoadImageCallback fetches the remote path, saves the
 * bitmap to a file, stores that path on the Option and reports it through OptionClicked. Selection
 * is held both in selectedPosition and in each Option's selected flag, and a click updates both
 * and tells the listener. setOptions swaps in a new list and selection, and displayMode 3 makes
 * rows read-only.
 */
package com.drarobex.notes.ui.quiz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.quiz.Option;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.ImageUploaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuizOptionsAdapter extends RecyclerView.Adapter<QuizOptionsAdapter.ViewHolder> {

    /**
     * setOptions replaces this reference with the caller's list, so selection flags written here
     * change the caller's Option objects.
     */
    List<Option> options = new ArrayList<>();
    OptionClicked listener;
    /**
     * -1 means no option is selected; any other value is a row index compared against bind
     * positions.
     */
    int selectedPosition = -1;
    int animationDelay = 500;
    /**
     * 1 slides rows in from the left; any other value slides them in from the right.
     */
    public int animationDirection = 0;
    private int displayMode;
    int quizId = -1;
    private int quizType;
    /**
     * Picasso keeps only a weak reference to a Target, so this list holds each LoadImageCallback
     * until it reports success or failure and removes itself.
     */
    private final List<LoadImageCallback> pendingCallbacks = new ArrayList<>();

    public QuizOptionsAdapter(OptionClicked listener, int displayMode, int quizId, int quizType) {
        this.listener = listener;
        this.displayMode = displayMode;
        this.quizId = quizId;
        this.quizType = quizType;
    }

    @Override
    public QuizOptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.option_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        // A position past the end of the list binds nothing and leaves the row's views as they
        // were.
        if(options.size() > position) {
            if (!TextUtils.isEmpty(options.get(position).getMmPath())) {
                holder.optionImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(options.get(position).getMmLocalPath())) {
                    UoloLogger.info("OptionsAdapter", "Localpath is available");
                    // Clearing the tag detaches any earlier LoadImageCallback from this recycled
                    // view, because callbacks only draw when the tag is still themselves.
                    holder.optionImage.setTag(null);
                    Picasso.with(App.getAppContext()).load(new File(options.get(position)
                            .getMmLocalPath())).error(R.drawable.ic_error_outline_black_24dp)
                            .placeholder(R.drawable.ic_cloud_download_black_24dp)
                            .into(holder.optionImage);
                } else {
                    LoadImageCallback callback = new LoadImageCallback(holder.optionImage,
                            options.get(position), position, quizId);
                    // Tagging the view with the new callback lets a late result from an older load
                    // for this view be ignored.
                    holder.optionImage.setTag(callback);
                    pendingCallbacks.add(callback);
                    Picasso.with(App.getAppContext()).load(options.get(position).getMmPath())
                            .error(R.drawable.ic_error_outline_black_24dp)
                            .placeholder(R.drawable.ic_cloud_download_black_24dp)
                            .into(callback);
                }
            }else {
                holder.optionImage.setVisibility(View.GONE);
            }
            holder.optionText.setText(options.get(position).getContent());

            // This marks the initial selection from setOptions: after setOptions(list, 2, id), row
            // 2 gets its flag set here even if it was false.
            if(selectedPosition == position){
                options.get(position).setIsThisOptionSelected(true);
            }
            // Both checks are needed: a flag left true on an option that is no longer
            // selectedPosition still renders unselected.
            if(options.get(position).isThisOptionSelected() && selectedPosition == position){
                setSelectedStyle(holder);
            }else{
                setUnselectedStyle(holder);
            }

            // In display mode 3 the options are not clickable and the option at the
            // listener's current position is highlighted (except for surveys)
            if(displayMode == 3
                    && listener.getCurrentPosition() == (position + 1)
                        && quizType != Quiz.TYPE_SURVEY){
                // getCurrentPosition is compared with position + 1, so it counts from 1: a current
                // position of 1 highlights row 0. This runs after the style above and replaces its
                // background.
                setSelectedBackground(holder.rootLayout);
            }
            if(displayMode != 3) {
                // The handler captures the position from bind time, so the row must be rebound
                // whenever its position changes.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected row again deselects it, and the listener receives
                        // -1.
                        if (position == selectedPosition) {
                            listener.onOptionSelected(-1);
                            selectedPosition = -1;
                            options.get(position).setIsThisOptionSelected(false);
                            updateSelection(position, holder);
                        } else {
                            options.get(position).setIsThisOptionSelected(true);
                            Log.i("OptionsAdapter", "position : " + position + " true");
                            if (selectedPosition != -1) {
                                options.get(selectedPosition).setIsThisOptionSelected(false);
                            }
                            Log.i("OptionsAdapter", "position : " + selectedPosition + " false");

                            listener.onOptionSelected(position);
                            if (selectedPosition != -1) {
                                // The old row is rebound at the next layout pass. By then
                                // selectedPosition holds the new value, so that row binds
                                // unselected.
                                notifyItemChanged(selectedPosition);
                            }
                            selectedPosition = position;
                            // The tapped row is restyled directly instead of waiting for a rebind.
                            updateSelection(position, holder);
                        }
                    }
                });
            }

            UoloLogger.info("OptionsAdapter", String.valueOf(animationDirection));
            // The row animates on every bind, including rebinds caused by notifyItemChanged after
            // a click.
            if(animationDirection == 1){
                animateInFromLeft(holder.rootLayout);
            }else{
                animateInFromRight(holder.rootLayout);
            }
        }
    }

    /**
     * The style follows only the option's flag, unlike onBindViewHolder, which also requires a
     * match with selectedPosition.
     */
    private void updateSelection(int position, ViewHolder holder) {
        if(options.get(position).isThisOptionSelected()){
            setSelectedStyle(holder);
        }else{
            setUnselectedStyle(holder);
        }
    }

    private void setSelectedBackground(View view) {
        Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.selected_option);
        view.setBackground(drawable);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return options == null ? 0 : options.size();
    }

    /**
     * position becomes the new selection (-1 for none), and all rows are redrawn.
     */
    public void setOptions(List<Option> options, int position, int quizId) {

        this.animationDelay = 0;
        this.options = options;
        this.quizId = quizId;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selected rows get the option_bg_selected background and white text.
     */
    public void setSelectedStyle(ViewHolder holder){
        Drawable drawable = holder.rootLayout.getContext().getResources()
                .getDrawable(R.drawable.option_bg_selected);
        holder.rootLayout.setBackground(drawable);
        holder.optionText.setTextColor(Color.WHITE);
    }

    /**
     * Unselected rows get the option_bg_unselected background and black text.
     */
    public void setUnselectedStyle(ViewHolder holder){
        Drawable drawable = holder.rootLayout.getContext().getResources()
                .getDrawable(R.drawable.option_bg_unselected);
        holder.rootLayout.setBackground(drawable);
        holder.optionText.setTextColor(Color.BLACK);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtOptionText)
        TextView optionText;

        @BindView(R.id.linLayoutOption)
        LinearLayout rootLayout;

        @BindView(R.id.imgOption)
        ImageView optionImage;

        /**
         * ButterKnife.bind fills the three annotated fields from itemView, so they are usable as
         * soon as the constructor returns.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    private void animateInFromRight(View view){
        try {
            // Cancelling first stops a running animation, so the row always restarts 100 px to the
            // right and fully transparent, then moves back and fades in over 500 ms.
            view.animate().cancel();
            view.setTranslationX(100);
            view.setAlpha(0);
            view.animate().alpha(1).translationX(0).setDuration(500);
        }catch (Exception ex){
            UoloLogger.info("OptionsAdapter", "Animation Exception :: " + ex.toString());
        }
    }

    private void animateInFromLeft(View view){
        try {
            view.animate().cancel();
            // This mirrors animateInFromRight, starting 100 px to the left instead.
            view.setTranslationX(-100);
            view.setAlpha(0);
            view.animate().alpha(1).translationX(0).setDuration(500);
        }catch (Exception ex){
            UoloLogger.info("OptionsAdapter", "Animation Exception :: " + ex.toString());
        }
    }

    /**
     * The adapter's host gets selection changes (a row index or -1), supplies the 1-based current
     * position used in display mode 3, and receives saved image paths.
     */
    public interface OptionClicked{
        void onOptionSelected(int position);
        int getCurrentPosition();
        void onOptionImageSaved(int quizId, int optionId, String localPath);
    }

    /**
     * Receives one remote image load for one row and remembers the view, option, row and quiz it
     * was started for.
     */
    class LoadImageCallback implements Target{

        ImageView imageView;
        Option option;
        int position;
        int quizId;
        LoadImageCallback(ImageView imageView, Option option, int position, int quizId){
            this.imageView = imageView;
            this.option = option;
            this.position = position;
            this.quizId = quizId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            UoloLogger.info("OptionsAdapter", "onBitmapLoaded");
            // The bitmap is written as a file under Constants.imagesDirectory with the IMG_
            // prefix. Storing the path on the Option makes the next bind load from that file
            // instead of the network.
            String localPath = ImageUploaderUtils.saveBitmapToFile(App.getAppContext(), bitmap,
                    Constants.imagesDirectory, "IMG_", true);
            option.setMmLocalPath(localPath);
            pendingCallbacks.remove(this);
            // The bitmap is drawn only if the view still belongs to this callback; a recycled view
            // may already show another option.
            if (imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
            }
            // The listener receives the row position captured at bind time in its second argument.
            listener.onOptionImageSaved(quizId, position, localPath);
        }

        // Called when the image could not be loaded
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            UoloLogger.info("OptionsAdapter", "onBitmapFailed");
            // Removing the callback on failure as well keeps pendingCallbacks from growing with
            // loads that will never report back.
            pendingCallbacks.remove(this);
            if (imageView.getTag() == this) {
                imageView.setImageDrawable(errorDrawable);
            }
        }

        // Called before the image starts loading
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            UoloLogger.info("OptionsAdapter", "onPrepareLoad");
            // Picasso calls this before loading starts, so the placeholder drawable is shown while
            // the image downloads.
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }
}
