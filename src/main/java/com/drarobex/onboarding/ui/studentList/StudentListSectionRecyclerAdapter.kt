/*
 * Shows students grouped under class headers in a sectioned list and lets the user pick up to four
 * of them. Each row's look comes from the model's isSelected flag, and selectedUsers keeps a
 * parallel list of the picked students. A row tap updates both, tells the listener, and calls
 * notifyDataSetChanged so every row is rebound from the flags. removeSelectedUser and
 * refreshUserSelection let outside code bring the list or the flags back in step when selection
 * changes elsewhere.
 */
package com.drarobex.onboarding.ui.studentList

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.drarobex.onboarding.R
import com.drarobex.onboarding.databinding.LayoutHeaderGradeBinding
import com.drarobex.onboarding.databinding.StudentItemBinding
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.utils.LetterTileProvider
import com.drarobex.onboarding.utils.sectionRecyclerView.SectionRecyclerViewAdapter

/**
 * sectionHeaders must not be null: it is force-unwrapped when passed to the base adapter, so a
 * null list throws NullPointerException at construction.
 */
class StudentListSectionRecyclerAdapter(
    val context: Context,
    private val sectionHeaders: MutableList<SectionHeader>?,
    val clickListener: OnStudentNameClickListener?
) : SectionRecyclerViewAdapter<SectionHeader, UserModel, SectionViewHolder, ChildViewHolder>(context, sectionHeaders!!) {

    /**
     * Holds the selected students in tap order. Its size, not the flags, is what gets checked
     * against selectionLimit, so the list and the isSelected flags have to be changed together.
     */
    val selectedUsers = ArrayList<UserModel>()
    /**
     * With 4 students chosen, tapping a fifth only calls onStudentNameClickCancel. Tapping one of
     * the four drops the count to 3 and allows new picks again.
     */
    private val selectionLimit = 4
    /**
     * API 26 and up loads the font resource directly, while older versions read the same face from
     * the bundled asset file.
     */
    private var selectedTypeFace =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.resources.getFont(R.font.nunitosansregular)
        else Typeface.createFromAsset(context.assets, "fonts/proxima/nunitosansregular.ttf")
    private val tileSize = context.resources.getDimensionPixelOffset(R.dimen.channel_object_tile_size)
    private val tileFontSize = context.resources.getDimensionPixelSize(R.dimen.channel_object_tile_font_size)
    /**
     * Built once with the tile font size and typeface, so every row's letter tile and ring colour
     * come from this one provider.
     */
    private val letterTileProvider = LetterTileProvider(context, tileFontSize, selectedTypeFace)

    /**
     * A null model binds nothing, so the recycled row keeps whatever it last showed.
     */
    override fun onBindChildViewHolder(childViewHolder: ChildViewHolder, groupPosition: Int, childPosition: Int, model: UserModel?) {
        if (model != null) {
            childViewHolder.binding.tvStudentName.text = model.name
            childViewHolder.binding.tvMobileNo.text = model.mobile
            childViewHolder.binding.circularStatusView.setVisibility(View.VISIBLE)
            childViewHolder.binding.circularStatusView.setPortionsColor(letterTileProvider.getColor(model.name))

            // The tile is built square at the tile size from dimens. It is computed on every bind
            // but drawn only for unselected rows below.
            val letterTileBitmap =
                letterTileProvider.getLetterTile(
                    model.name,
                    model.name,
                    tileSize,
                    tileSize,
                    false
                )

            // Selected rows show a fixed drawable in place of the letter tile and use the lavender
            // background.
            if (model.isSelected) {
                childViewHolder.binding.ivStudentAvatar.setImageResource(R.drawable.ic_warm_puple_selected)
                childViewHolder.binding.clStudentItem.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.pale_lavender
                    )
                )
            } else {
                // Glide crops the square tile to a circle before setting it on the avatar view.
                Glide.with(context)
                    .asBitmap()
                    .load(letterTileBitmap)
                    .circleCrop()
                    .into(childViewHolder.binding.ivStudentAvatar)
                childViewHolder.binding.clStudentItem.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            }

            // The listener is reattached on every bind, so it closes over this row's current model
            // and a recycled holder acts on the student it now shows.
            childViewHolder.itemView.setOnClickListener {
                // Once the limit is reached, only already selected students can be toggled off
                if ((selectedUsers.size == selectionLimit)) {
                    if (model.isSelected) {
                        deselectUser(childViewHolder, model)
                        clickListener?.onStudentNameClicked(model)
                        notifyDataSetChanged()
                    } else {
                        clickListener?.onStudentNameClickCancel()
                    }

                } else {
                    // Below the limit a tap simply toggles: an unselected row is flagged and
                    // appended, and a selected one goes through deselectUser.
                    if (!model.isSelected) {
                        model.isSelected = true
                        childViewHolder.itemView.setBackgroundColor(
                            ResourcesCompat.getColor(
                                context.resources, R.color.pale_grey_two,
                                context.resources.newTheme()
                            )
                        )
                        selectedUsers.add(model)
                    } else {
                        deselectUser(childViewHolder, model)
                    }
                    // Below the limit the listener is told about every toggle, whether the student
                    // was added or removed.
                    clickListener?.onStudentNameClicked(model)

                    // Rebinding all rows repaints them from the updated flags, so the selected
                    // drawable or the letter tile follows the new state.
                    notifyDataSetChanged()
                }

            }
        }
    }

    override fun onBindSectionViewHolder(sectionViewHolder: SectionViewHolder, position: Int, header: SectionHeader?) {
        sectionViewHolder.binding.tvHeaderClassName.text = header?.classModel?.displayName
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        return ChildViewHolder(StudentItemBinding.inflate(LayoutInflater.from(childViewGroup.context)
            , childViewGroup, false))
    }

    override fun onCreateSectionViewHolder(sectionViewGroup: ViewGroup, viewType: Int): SectionViewHolder {
        return SectionViewHolder(LayoutHeaderGradeBinding.inflate(
            LayoutInflater.from(sectionViewGroup.context)
            , sectionViewGroup, false))
    }

    /**
     * Drops only the entry from selectedUsers. The model's isSelected flag and the row's look are
     * left unchanged.
     */
    fun removeSelectedUser(userModel: UserModel) {
        selectedUsers.remove(userModel)
    }

    /**
     * Walks every section's children and, for each one equal to userModel, copies its isSelected
     * flag and rebinds the whole list. Nothing happens when no child matches, and selectedUsers is
     * not touched.
     */
    fun refreshUserSelection(userModel: UserModel) {
        sectionHeaders?.forEach { sectionHeader ->
            sectionHeader?.childItems?.forEach {
                if (it == userModel) {
                    it.isSelected = userModel.isSelected
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Clears the flag and the list entry together so the limit check and the row visuals agree.
     * The white background is applied at once, before any rebind.
     */
    private fun deselectUser(childViewHolder: ChildViewHolder, model: UserModel) {
        childViewHolder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(
                context.resources, R.color.white,
                context.resources.newTheme()
            )
        )
        model.isSelected = false
        selectedUsers.remove(model)
    }
}
