/*
 * Shows users as rows with name, mobile number and a round letter-tile avatar, and lets a tap
 * toggle each user's search-selection flag. The list passed to the constructor becomes the
 * adapter's backing store, and replaceUserList swaps its contents and redraws. Each bind paints
 * the row from isSelectedForSearch. A tap flips that flag, repaints the row and reports only a
 * newly selected user to the listener.
 */
package com.drarobex.onboarding.ui.studentList

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarobex.onboarding.R
import com.drarobex.onboarding.databinding.StudentItemBinding
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.utils.LetterTileProvider

class SearchStudentAdapter(
    val context: Context,
    private val userList: MutableList<UserModel>,
    val listener: OnSearchItemClickListener
) :
    RecyclerView.Adapter<SearchStudentAdapter.SearchStudentViewHolder>() {

    /**
     * Font resources through getFont exist only from API 26 (O), so older devices load the same
     * face from the bundled asset file.
     */
    private val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.resources.getFont(R.font.nunitosansregular)
    } else {
        Typeface.createFromAsset(
            context.assets,
            "fonts/proxima/nunitosansregular.ttf"
        )
    }

    private val tileSize =
        context.resources.getDimensionPixelOffset(R.dimen.channel_object_tile_size)
    private val tileFontSize =
        context.resources.getDimensionPixelSize(R.dimen.channel_object_tile_font_size)
    private val letterTileProvider = LetterTileProvider(context, tileFontSize, typeface)

    interface OnSearchItemClickListener {
        fun onItemClick(userModel: UserModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchStudentViewHolder {
        val binding =
            StudentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchStudentViewHolder(binding)
    }

    /**
     * Clears and refills the constructor's list in place, so any caller sharing that list sees it
     * change too; notifyDataSetChanged then rebinds every visible row.
     */
    fun replaceUserList(list: List<UserModel>) {
        userList.clear()
        userList.addAll(list)
        notifyDataSetChanged()
    }

    class SearchStudentViewHolder(val binding: StudentItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = userList.size

    override fun onBindViewHolder(holder: SearchStudentViewHolder, position: Int) {

        val userModel = userList[position]

        var name: TextView = holder.binding.tvStudentName
        name.text = userModel.name

        var no: TextView = holder.binding.tvMobileNo
        no.text = userModel.mobile

        holder.binding.ivLetterTile.setPortionsColor(letterTileProvider.getColor(userModel.name))
        var bitmap =
            letterTileProvider.getLetterTile(userModel.name, userModel.name, tileSize, tileSize,
            false
        )

        holder.binding.ivAvatar.setImageBitmap(bitmap)

        // The raw tile is shown first, then Glide loads the same bitmap circle-cropped into the
        // same view and replaces it when ready.
        Glide.with(context).asBitmap().load(bitmap).circleCrop().into(holder.binding.ivAvatar)

        // The background is set on every bind, not only on change, because a recycled row would
        // otherwise keep the previous user's colour.
        holder.itemView.setBackgroundColor(
            ResourcesCompat.getColor(
                context.resources,
                if (userModel.isSelectedForSearch) R.color.pale_grey_two else R.color.white,
                context.resources.newTheme()
            )
        )

        holder.itemView.setOnClickListener {

            // Only the change from unselected to selected notifies the listener; deselecting just
            // clears the flag and whitens the row.
            if (!userModel.isSelectedForSearch) {
                userModel.isSelectedForSearch = true
                holder.itemView.setBackgroundColor(
                    ResourcesCompat.getColor(context.resources, R.color.pale_grey_two,context.resources.newTheme())
                )
                listener.onItemClick(userModel)
            } else {
                holder.itemView.setBackgroundColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        context.resources.newTheme()
                    )
                )

                userModel.isSelectedForSearch = false

            }
            // Rebinding all rows redraws each background from its flag.
            notifyDataSetChanged()
        }
    }
}
