/*
 * Declares a Dialog subclass built from a context, relying on the base Dialog's creation behavior.
 */
package com.pridetro.iewlnggriw.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

class SelectPMDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
