/*
 * Shows a question's reference pages full screen, one fragment per page, in a ViewPager2 that the
 * user can swipe or step through with the up and down icons. onActivityCreated sets the title,
 * builds the pages in setupViewPager and then wires the three icons. Each page change briefly
 * shows an "n/total" counter with the up and down controls, then tells callbackListener through
 * onPageChanged. callbackListener always points at one page fragment, and it is moved to the new
 * page only after that call, so the page being left is the one notified. Any exception during page
 * setup dismisses the dialog.
 */
package com.drarobex.quiz.ui.referMaterial

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuestionDataModel
import com.drarobex.quiz.ui.referMaterial.adaptor.ReferMaterialViewPagerAdaptor
import com.drarobex.quiz.utils.QuizUtil
import kotlinx.android.synthetic.main.refer_native_material_dialog_layout.*
import java.util.ArrayList

class ReferNativeMaterialDialog(private val mEntity: QuestionDataModel, private val context: Context?) :
    DialogFragment(), View.OnClickListener {

    /**
     * The page fragment that receives onPageChanged on page changes and on close. It stays null
     * until setupViewPager runs, and it stays null if there are no pages.
     */
    private var callbackListener: ReferMaterialCallBacksListener? = null

    /**
     * Each call shows the counter and controls, posts its own hide for 3000 ms later, and then
     * notifies the current listener.
     */
    private fun setPageCountText(text: String) {
        this.pageCountInfoTV.text = text
        setPageInfoVisible(true)
        Handler().postDelayed({
            setPageInfoVisible(false)
        }, 3000)
        callbackListener?.onPageChanged()
    }

    // The views may already be gone when the delayed hide runs, so every access is null-safe
    private fun setPageInfoVisible(visible: Boolean) {
        if (visible) {
            pageCountInfoTV?.visibility = View.VISIBLE
            pageUpDownLL?.visibility = View.VISIBLE
            // context is a constructor value that never changes, and setup only runs when it is
            // non-null, so the !! holds whenever this runs.
            val topAnim = QuizUtil.loadAnimation(context!!, R.anim.slide_in_from_right)
            this.pageCountInfoTV?.animation = topAnim
            this.pageUpDownLL?.animation = topAnim
        } else {
            val bottomAnim = QuizUtil.loadAnimation(context!!, R.anim.slide_out_right)
            this.pageCountInfoTV?.animation = bottomAnim
            this.pageUpDownLL?.animation = bottomAnim
            pageCountInfoTV?.visibility = View.INVISIBLE
            pageUpDownLL?.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds a fragment for each page model and copies subject, chapter and topic from contentInfo
     * onto the model. The model is passed in the arguments under PAGES_DATA, and pageCountText is
     * set as "i+1 / size", so the third of 5 pages gets "3 / 5".
     */
    private fun setupViewPager() {
        try {
            val mFragList = ArrayList<ReferMaterialNativeFragment>()
            // With zero pages the loop does nothing, so no fragments are created and the adapter
            // reports no items.
            for (i in 0 until mEntity.contextContentDataModel.pages.size) {
                val referFragment = ReferMaterialNativeFragment()
                // The shown page's fragment receives onPageChanged; the first page is shown first.
                if (i == 0) callbackListener = referFragment
                val pagesDataModel = mEntity.contextContentDataModel.pages[i]
                pagesDataModel.subject = mEntity.contentInfo.subject
                pagesDataModel.chapter = mEntity.contentInfo.chapter
                pagesDataModel.topic = mEntity.contentInfo.topic
                val bundle = Bundle()
                bundle.putParcelable(BundleConstant.PAGES_DATA, pagesDataModel)
                referFragment.arguments = bundle
                pagesDataModel.pageCountText = ((i + 1).toString() + " / " + mEntity.contextContentDataModel.pages.size)
                mFragList.add(referFragment)
            }
            // The adapter is given the list built here, so the pager and callbackListener refer to
            // the same fragment instances.
            val adaptor = ReferMaterialViewPagerAdaptor(
                requireActivity().supportFragmentManager, mFragList,
                lifecycle
            )
            this.viewPager.adapter = adaptor

            this.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // position is zero-based: position 2 of 5 pages shows "3/5". The page being
                    // left is told first, then the selected page becomes the listener.
                    setPageCountText("${position + 1}/${this@ReferNativeMaterialDialog.viewPager?.adapter?.itemCount}")
                    // getOrNull leaves the listener null instead of throwing when position is
                    // outside the list.
                    callbackListener = mFragList.getOrNull(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // Shows the first page's counter as soon as the pager is set up.
            setPageCountText("1/${this.viewPager?.adapter?.itemCount}")
        } catch (e: Exception) {
            e.printStackTrace()
            // The dialog is closed rather than shown with a half-built pager.
            dismiss()
        }
    }

    private fun goToNextPage() {
        // On the last page this asks for an index past the end, and ViewPager2 clamps it to the
        // last item.
        this.viewPager.setCurrentItem(viewPager.currentItem + 1, true)
    }

    private fun goToPreviousPage() {
        this.viewPager.setCurrentItem(viewPager.currentItem - 1, true)
    }

    /**
     * The window animation is set before the context check. When context is null the method
     * returns with the title, pages and icon listeners all left unset.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.StreakDialogAnimation
        if (context == null) return
        this.headerTextTV.text = mEntity.title
        setupViewPager()
        this.closeIV.setOnClickListener(this)
        this.upIconIV.setOnClickListener(this)
        this.downIconIV.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeIV -> {
                // The current page is notified before the dialog goes away, as it is on a page
                // change.
                callbackListener?.onPageChanged()
                dismiss()
            }
            R.id.upIconIV -> {
                goToPreviousPage()
            }
            R.id.downIconIV -> {
                goToNextPage()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.refer_native_material_dialog_layout,
            container,
            false
        )
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Forces the window to fill the screen with a transparent background, so the inflated
            // layout alone decides what is visible.
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
