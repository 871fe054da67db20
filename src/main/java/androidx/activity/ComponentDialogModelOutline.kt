/*
 * Wraps single Android platform calls in a stateless singleton: it builds render nodes, builders
 * and an exception, reads a dialog's back-invocation dispatcher, writes fields on configuration
 * and window layout parameters, and casts plain objects to platform callback types. Each method
 * stands alone, with no shared state or required call order.
 */
package androidx.activity

import android.content.res.Configuration
import android.graphics.RenderNode
import android.media.ApplicationMediaCapabilities
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowManager
import android.view.inputmethod.EditorBoundsInfo
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogModelOutline {

    fun createRenderNode(str: String): RenderNode = RenderNode(str)

    fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    fun newMediaCapabilitiesBuilder() = ApplicationMediaCapabilities.Builder()

    fun newEditorBoundsInfoBuilder() = EditorBoundsInfo.Builder()

    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * A null configuration throws NullPointerException at the !! before colorMode is written.
     */
    fun setColorMode(configuration: Configuration?, colorMode: Int) {
        configuration!!.colorMode = colorMode
    }

    /**
     * An object that does not implement the listener interface makes the cast throw
     * ClassCastException instead of returning null.
     */
    fun toInsetsAnimationControlListener(o: Any) = o as WindowInsetsAnimationControlListener

    fun setLayoutInDisplayCutoutMode(
        layoutParams: WindowManager.LayoutParams?,
        layoutInDisplayCutoutMode: Int,
    ) {
        // A null layoutParams throws NullPointerException at the !! before any field is written.
        layoutParams!!.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    fun toOnBackInvokedCallback(o: Any) = o as OnBackInvokedCallback
}
