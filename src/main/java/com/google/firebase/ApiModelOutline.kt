/*
 * Wraps single calls on Material views and single platform constructors in static methods so that
 * Java code can call them as plain static calls on ApiModelOutline. Each method only forwards its
 * arguments unchanged and returns the platform result as is, without checks or state of its own.
 * The file-level suppression lets these signatures name types such as SnackbarBaseLayout that
 * Kotlin would otherwise reject as not visible or as exposed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.graphics.drawable.Drawable
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout

// Outlined calls to platform APIs that are newer than the minimum SDK level.
object ApiModelOutline {
    @JvmStatic
    fun getRootWindowInsets(layout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        // Null when the layout is not attached to a window, so callers must handle a missing
        // result.
        return layout.getRootWindowInsets()
    }

    @JvmStatic
    fun getForeground(layout: AppBarLayout): Drawable? {
        // Null when no foreground drawable has been set on the layout.
        return layout.getForeground()
    }

    @JvmStatic
    fun getAutofillId(layout: TextInputLayout): AutofillId? {
        return layout.getAutofillId()
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        // Builds a new exception on each call; the caller decides whether to throw it.
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        // Each call returns a separate loader with no providers added yet.
        return ResourcesLoader()
    }

    @JvmStatic
    fun setKeyboardNavigationCluster(layout: AppBarLayout, exclusive: Boolean) {
        layout.setKeyboardNavigationCluster(exclusive)
    }

    @JvmStatic
    fun setOutlineSpotShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineSpotShadowColor(color)
    }

    @JvmStatic
    fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        // Structure and flags are passed through untouched.
        layout.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    @JvmStatic
    fun setOutlineAmbientShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineAmbientShadowColor(color)
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(
        layout: TextInputLayout,
        structure: ViewStructure,
        flags: Int
    ) {
        // Like the non-virtual variant, this only forwards the call.
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
