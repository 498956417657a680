/*
 * Base bottom sheet whose peek height and root view height both come from getPanelHeight.
 * onCreateDialog sets the peek height, and onCreateView inflates a shared panel layout at that
 * height. onViewCreated then clears the sheet container's background and places any view returned
 * by getExtraView into the panelContent frame. Subclasses supply their content by overriding
 * getExtraView, and the default adds nothing.
 */
package dorbevia.zililoader.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import dorbevia.zililoader.R
import dorbevia.zililoader.json.UiUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseDialogFragment : BottomSheetDialogFragment() {

    /**
     * Half the screen height plus 200; for a screen height of 2000 this returns 1200.
     */
    fun getPanelHeight(): Int {
        return  UiUtils.getScreenHeight() / 2 + 200
    }

    /**
     * The class's simple name is used as the fragment tag, and a null manager shows nothing.
     */
    fun show(manager: FragmentManager?) {
        try {
            if (manager != null) {
                super.show(manager, javaClass.simpleName)
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        // Only a BottomSheetDialog has a behavior to adjust; any other dialog is returned
        // unchanged.
        if (dialog is BottomSheetDialog) {
            val behavior = dialog.behavior
            behavior?.setPeekHeight(getPanelHeight())
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root=inflater.inflate(R.layout.dialog_layout_common_panel,container,false)
        // The fixed height matches the peek height, so the panel opens fully at its first resting
        // position.
        root.layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getPanelHeight())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent may be absent or may not be a View, hence the safe cast before its background
        // is made transparent.
        val parent = view.parent as? View
        parent?.setBackgroundColor(Color.TRANSPARENT)
        getExtraView()?.let{
            view.findViewById<FrameLayout>(R.id.panelContent)
                .addView(it,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    open fun getExtraView():View?{
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
