/*
 * Small extensions: the app object from a view model, a short toast, and a connection's content
 * length.
 */
package com.pridetro.iewlnggriw.extension

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import com.pridetro.iewlnggriw.GvApplication
import java.net.URLConnection

val AndroidViewModel.gvApplication: GvApplication
    get() = getApplication()

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * -1 when the length is unknown.
 */
fun URLConnection.getResponseLength(): Long = contentLengthLong
