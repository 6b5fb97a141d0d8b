/*
 * Shows a non-cancelable, paged dialog of tutorial images whose drawable ids come from an array
 * resource passed through newInstance. onCreate obtains the TypedArray from the arguments, the
 * adapter and view holders read images from it, and onDestroy recycles it. A page-change callback
 * swaps the back, next and close buttons, and updateUI anchors the pager by orientation.
 * Dismissing records the tutorial state through TutorialUtils.
 */
package com.vallavio.android.flashcards.tutorial

import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.vallavio.android.flashcards.R
import com.vallavio.android.flashcards.util.TutorialUtils

class TutorialFragment : DialogFragment() {

    /**
     * Set only when arguments exist. Without them it stays uninitialized, and the first read in
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var list: TypedArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            list = resources.obtainTypedArray(bundle.getInt("arrayId"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After recycle the TypedArray must not be read again, so this runs last, once the views
        // are gone.
        list.recycle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches no longer dismiss the dialog; only the llClose button
        // does.
        isCancelable = false
        return inflater.inflate(R.layout.tutorial_dialog, container, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUI(newConfig.orientation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = TutorialAdapter(list)
        requireView().findViewById<ViewPager2>(R.id.viewPager).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Example with four entries: position 0 hides the back button but keeps its space,
            // position 3 removes next and shows close, and positions 1 and 2 show back and next.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<LinearLayout>(R.id.llLeft).visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llRight).visibility = if (position == (list.length() - 1)) View.GONE else View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llClose).visibility = if (position == (list.length() - 1)) View.VISIBLE else View.GONE
            }
        })

        // The empty configuration lambda leaves each tab without text, so the tabs serve only as
        // page dots.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.viewPagerIndicator), requireView().findViewById<ViewPager2>(R.id.viewPager)) { _, _ ->
        }.attach()

        requireView().findViewById<LinearLayout>(R.id.llLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ViewPager2 clamps the target into the valid page range, so stepping below page 0
                // stays on page 0.
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem - 1, true)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.llRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem + 1, true)
            }

        })

        requireView().findViewById<LinearLayout>(R.id.llClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        // Sets the initial state for page 0 here, before any page callback runs.
        requireView().findViewById<LinearLayout>(R.id.llLeft).visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.llClose).visibility = View.INVISIBLE

        // Applies the pager anchor once at start; onConfigurationChanged reapplies it when
        // orientation changes reach the fragment.
        updateUI(resources.configuration.orientation)
    }

    /**
     * Its own list property holds the same TypedArray as the fragment's and is used only for the
     * page count.
     */
    inner class TutorialAdapter(var list: TypedArray) : RecyclerView.Adapter<TutorialVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialVH {
            return TutorialVH(parent)
        }

        override fun getItemCount(): Int {
            return list.length()
        }

        override fun onBindViewHolder(holder: TutorialVH, position: Int) {
            holder.bind(position)
        }

    }

    inner class TutorialVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Inflates with the parent for layout params but does not attach, as RecyclerView
         * requires.
         */
        constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.tutorial_item, parent, false))

        /**
         * Reads the fragment's list, not the adapter's. It skips binding once the fragment has no
         * context. A missing resource yields -1.
         */
        fun bind(position: Int) {
            context?.let {
                itemView.findViewById<AppCompatImageView>(R.id.image).setImageResource(list.getResourceId(position, -1))
            }
        }

    }

    /**
     * State is saved before super.onDismiss so it is recorded however the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        TutorialUtils.setTutorialVisible(activity, false)
        TutorialUtils.setTutorialVersion(activity)
        super.onDismiss(dialog)
    }

    /**
     * In portrait the pager sits above R.id.dummy, in landscape above the indicator. Other
     * orientations and non-RelativeLayout params are left unchanged.
     */
    fun updateUI(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val params = requireView().findViewById<ViewPager2>(R.id.viewPager).layoutParams
            when (params) {
                is RelativeLayout.LayoutParams -> params.addRule(RelativeLayout.ABOVE, R.id.dummy)
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val params = requireView().findViewById<ViewPager2>(R.id.viewPager).layoutParams
            when (params) {
                is RelativeLayout.LayoutParams -> params.addRule(RelativeLayout.ABOVE, R.id.viewPagerIndicator)
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.TutorialTheme
    }

    companion object {
        @JvmStatic
        fun newInstance(arrayId: Int): TutorialFragment {
            val fragment = TutorialFragment()
            val args = Bundle()
            args.putInt("arrayId", arrayId)
            fragment.arguments = args
            return fragment
        }
    }
}
